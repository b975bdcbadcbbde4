// Stands in for EmoticonGIFKeyboard's GifProviderProtocol (com.kevalpatel2106:emoticongifkeyboard):
// where the GIF page gets its GIFs.
package com.kevalpatel2106.emoticongifkeyboard.gifs;

import java.util.List;

public interface GifProviderProtocol {
    List<Gif> getTrendingGifs(int limit);
}
