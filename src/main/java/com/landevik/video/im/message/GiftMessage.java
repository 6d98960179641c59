/*
 * Read-only name and icon of a gift; the body's code key has no field here.
 */
package com.landevik.video.im.message;

/** Body of a GIFT 1001 message. */
public class GiftMessage {

    private String name;
    private String icon;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
