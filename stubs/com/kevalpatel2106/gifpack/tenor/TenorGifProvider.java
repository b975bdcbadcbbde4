// Stands in for EmoticonGIFKeyboard's Tenor GIF pack (com.kevalpatel2106:gifpack-tenor), which no
// registry here serves: the app gives it only a placeholder API key, so it answers with no GIFs.
package com.kevalpatel2106.gifpack.tenor;

import android.content.Context;

import com.kevalpatel2106.emoticongifkeyboard.gifs.Gif;
import com.kevalpatel2106.emoticongifkeyboard.gifs.GifProviderProtocol;

import java.util.Collections;
import java.util.List;

public class TenorGifProvider implements GifProviderProtocol {
    private TenorGifProvider() {
    }

    public static TenorGifProvider create(Context context, String apiKey) {
        return new TenorGifProvider();
    }

    @Override
    public List<Gif> getTrendingGifs(int limit) {
        return Collections.emptyList();
    }
}
