// Stands in for EmoticonGIFKeyboard's Gif (com.kevalpatel2106:emoticongifkeyboard): one GIF, by
// its URL.
package com.kevalpatel2106.emoticongifkeyboard.gifs;

public class Gif {
    private final String gifUrl;

    public Gif(String gifUrl) {
        this.gifUrl = gifUrl;
    }

    public String getGifUrl() {
        return gifUrl;
    }
}
