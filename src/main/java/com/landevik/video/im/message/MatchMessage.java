/*
 * Holds one nickname, read-only; it starts null and has no setter.
 */
package com.landevik.video.im.message;

/** Body of a MATCH 2001/2002 message. */
public class MatchMessage {

    private String nickname;

    public String getNickname() {
        return nickname;
    }
}
