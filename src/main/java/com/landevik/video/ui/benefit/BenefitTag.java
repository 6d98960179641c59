/*
 * Empty class whose Class object keys FloatTag's dismiss registration.
 */
package com.landevik.video.ui.benefit;

public class BenefitTag {

}
