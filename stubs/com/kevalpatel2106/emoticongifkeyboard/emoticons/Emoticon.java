// Stands in for EmoticonGIFKeyboard's Emoticon (com.kevalpatel2106:emoticongifkeyboard), which no
// registry here serves: one emoji, by its unicode text.
package com.kevalpatel2106.emoticongifkeyboard.emoticons;

public class Emoticon {
    private final String unicode;

    public Emoticon(String unicode) {
        this.unicode = unicode;
    }

    public String getUnicode() {
        return unicode;
    }
}
