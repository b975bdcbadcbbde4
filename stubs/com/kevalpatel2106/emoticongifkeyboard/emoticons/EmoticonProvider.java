// Stands in for EmoticonGIFKeyboard's EmoticonProvider (com.kevalpatel2106:emoticongifkeyboard):
// the icon set an emoji is drawn with.
package com.kevalpatel2106.emoticongifkeyboard.emoticons;

public interface EmoticonProvider {
    int getIcon(String unicode);

    boolean hasEmoticonIcon(String unicode);
}
