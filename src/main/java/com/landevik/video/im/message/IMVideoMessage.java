/*
 * Plain mutable holder: both fields start null, and the setters store any value as given with no
 * checks, so readers must handle null or empty URLs.
 */
package com.landevik.video.im.message;

/** Body of a SEDUCE 7001 message: the video URL and its cover image. */
public class IMVideoMessage {

    private String content;
    private String image;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
