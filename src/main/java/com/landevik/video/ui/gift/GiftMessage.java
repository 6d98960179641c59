/*
 * Plain holder for one banner line, filled field by field by create. GiftLogView matches lines by
 * senderId and code and shows comboCount after an "x".
 */
package com.landevik.video.ui.gift;

/**
 * One line of the in-call gift banner: which gift, from whom, and how many in a row.
 */
public class GiftMessage {
    public int code;
    public String name;
    public String icon;
    /**
     * In lines made by GiftLogView.show(GiftItem), 0 is the local user.
     */
    public long senderId;
    public String senderAvatar;
    public String senderName;
    public int comboCount;

    public static GiftMessage create(int code, String name, String icon, long senderId,
                                     String senderAvatar, String senderName, int comboCount) {
        GiftMessage message = new GiftMessage();
        message.code = code;
        message.name = name;
        message.icon = icon;
        message.senderId = senderId;
        message.senderAvatar = senderAvatar;
        message.senderName = senderName;
        message.comboCount = comboCount;
        return message;
    }
}
