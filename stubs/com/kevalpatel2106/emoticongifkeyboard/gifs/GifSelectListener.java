// Stands in for EmoticonGIFKeyboard's GifSelectListener (com.kevalpatel2106:emoticongifkeyboard).
package com.kevalpatel2106.emoticongifkeyboard.gifs;

public interface GifSelectListener {
    void onGifSelected(Gif gif);
}
