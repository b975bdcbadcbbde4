// Stands in for EmoticonGIFKeyboard's Android 8 emoticon pack (com.kevalpatel2106:emoticonpack-android8),
// which no registry here serves: its emoji pictures are not here, so no emoji has an icon and
// emoji show as their unicode text.
package com.kevalpatel2106.emoticonpack.android8;

import com.kevalpatel2106.emoticongifkeyboard.emoticons.EmoticonProvider;

public class Android8EmoticonProvider implements EmoticonProvider {
    private Android8EmoticonProvider() {
    }

    public static Android8EmoticonProvider create() {
        return new Android8EmoticonProvider();
    }

    /** -1: no icon. */
    @Override
    public int getIcon(String unicode) {
        return -1;
    }

    @Override
    public boolean hasEmoticonIcon(String unicode) {
        return false;
    }
}
