/*
 * Names the two tab placements, TOP and BOTTOM.
 */
package com.landevik.video.tabs;

public enum TabPosition {
   TOP,
   BOTTOM
}
