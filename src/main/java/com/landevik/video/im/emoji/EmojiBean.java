/*
 * Holds one emoji as an id plus a Unicode code point, and turns that code point into displayable
 * text on demand.
 */
package com.landevik.video.im.emoji;

public class EmojiBean {
    private int id;
    private int unicodeInt;


    public static String codePointToString(int codePoint) {
        // Character.toChars returns one char below 0x10000 and a surrogate pair of two chars above
        // it; an invalid code point throws IllegalArgumentException.
        return new String(Character.toChars(codePoint));
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEmoji() {
        // An unset unicodeInt is 0, which yields a one-char string.
        return codePointToString(unicodeInt);
    }

    public void setUnicodeInt(int unicodeInt) {
        this.unicodeInt = unicodeInt;
    }


    @Override
    public String toString() {
        return "EmojiBean{" +
                "id=" + id +
                ", unicodeInt=" + unicodeInt +
                '}';
    }
}
