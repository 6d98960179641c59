package com.landevik.video.im.message;

/**
 * Pairs a message with a display title. The title starts empty and the message starts null.
 */
public class MessageHolder {
    public BaseMessage getMessage() { return message; }
    public void setMessage(BaseMessage message) { this.message = message; }
    private BaseMessage message;

    public void setTitle(String title) { this.title = title; }
    public String getTitle() {return title;}
    // The title holds the peer's online status (ConversationUtils.applyUserStatus).
    public String getStatus() { return title; }
    private String title = "";

    public MessageHolder() {}
}
