/*
 * A plain data object that MessageBeanDao maps column by column. Each field lines up with one
 * MESSAGE_BEAN column, so adding or changing a field needs matching changes in the DAO's
 * Properties, createTable, bindValues and readEntity.
 */
package com.landevik.video.greendao;

/**
 * A message kept on the device (table MESSAGE_BEAN, see MessageBeanDao). targetId is the peer id
 * followed by "_" and the own user id; sendState holds the conversation's pin flag.
 */
public class MessageBean {

    /**
     * Null until the row is inserted; MessageBeanDao then writes the new row id back here.
     */
    private Long id;
    private String targetId;
    /**
     * send and read are stored as 0 or 1 and read back as true for any non-zero value.
     */
    private boolean send;
    /**
     * receivedTime and sentTime are stored as raw longs with no unit conversion.
     */
    private long receivedTime;
    private long sentTime;
    private boolean sendState;
    private boolean read;
    private String messageType;
    private String content;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public boolean isSend() {
        return send;
    }

    public void setSend(boolean send) {
        this.send = send;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public boolean isSendState() {
        return sendState;
    }

    public void setSendState(boolean sendState) {
        this.sendState = sendState;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
