// Stands in for EmoticonGIFKeyboard's EmoticonSelectListener (com.kevalpatel2106:emoticongifkeyboard).
package com.kevalpatel2106.emoticongifkeyboard.emoticons;

public interface EmoticonSelectListener {
    void onEmoticonSelected(Emoticon emoticon);

    void onBackSpace();
}
