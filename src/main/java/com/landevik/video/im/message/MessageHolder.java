package com.landevik.video.im.message;

/**
 * Pairs a message with its peer's online status. The status starts empty and the message starts null.
 */
public class MessageHolder {
    public BaseMessage getMessage() { return message; }
    public void setMessage(BaseMessage message) { this.message = message; }
    private BaseMessage message;

    public void setStatus(String status) { this.status = status; }
    public String getStatus() {return status;}
    private String status = "";

    public MessageHolder() {}
}
