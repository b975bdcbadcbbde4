// Stands in for EmoticonGIFKeyboard's keyboard fragment (com.kevalpatel2106:emoticongifkeyboard),
// which no registry here serves: a grid of emoji (shown as text) with a backspace key, and the
// GIFs its provider answers with, shown in the container it was made for, which open and close
// show and hide.
package com.kevalpatel2106.emoticongifkeyboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.kevalpatel2106.emoticongifkeyboard.emoticons.Emoticon;
import com.kevalpatel2106.emoticongifkeyboard.emoticons.EmoticonProvider;
import com.kevalpatel2106.emoticongifkeyboard.emoticons.EmoticonSelectListener;
import com.kevalpatel2106.emoticongifkeyboard.gifs.Gif;
import com.kevalpatel2106.emoticongifkeyboard.gifs.GifProviderProtocol;
import com.kevalpatel2106.emoticongifkeyboard.gifs.GifSelectListener;

/**
 * getNewInstance only stores the container and both configs on a new fragment. onCreateView then
 * builds one scrolling column: an eight-column grid of the sixteen emoji keys plus backspace, then
 * a URL text row for each GIF the provider returns when asked for 20 trending ones. A tap reaches
 * the matching listener only when that listener is set. open, close and isOpen act on the
 * container's visibility alone, not on the fragment's own view.
 */
public class EmoticonGIFKeyboardFragment extends Fragment {
    private static final String[] EMOTICONS = {
            "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0A", "\uD83D\uDE0D", "\uD83D\uDE18", "\uD83D\uDE0E",
            "\uD83E\uDD14", "\uD83D\uDE22", "\uD83D\uDE21", "\uD83D\uDC4D", "\uD83D\uDC4E", "\uD83D\uDC4F",
            "\uD83D\uDE4F", "\u2764\uFE0F", "\uD83D\uDD25", "\uD83C\uDF89"};

    public static class EmoticonConfig {
        EmoticonProvider provider;
        EmoticonSelectListener listener;

        public EmoticonConfig setEmoticonProvider(EmoticonProvider provider) {
            this.provider = provider;
            return this;
        }

        public EmoticonConfig setEmoticonSelectListener(EmoticonSelectListener listener) {
            this.listener = listener;
            return this;
        }
    }

    public static class GIFConfig {
        final GifProviderProtocol provider;
        GifSelectListener listener;

        public GIFConfig(GifProviderProtocol provider) {
            this.provider = provider;
        }

        public GIFConfig setGifSelectListener(GifSelectListener listener) {
            this.listener = listener;
            return this;
        }
    }

    private View container;
    private EmoticonConfig emoticonConfig;
    private GIFConfig gifConfig;

    public static EmoticonGIFKeyboardFragment getNewInstance(View container, EmoticonConfig emoticonConfig, GIFConfig gifConfig) {
        EmoticonGIFKeyboardFragment fragment = new EmoticonGIFKeyboardFragment();
        fragment.container = container;
        fragment.emoticonConfig = emoticonConfig;
        fragment.gifConfig = gifConfig;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        GridLayout grid = new GridLayout(inflater.getContext());
        grid.setColumnCount(8);
        for (final String unicode : EMOTICONS) {
            TextView key = new TextView(inflater.getContext());
            key.setText(unicode);
            key.setTextSize(24);
            key.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (emoticonConfig != null && emoticonConfig.listener != null)
                        emoticonConfig.listener.onEmoticonSelected(new Emoticon(unicode));
                }
            });
            grid.addView(key);
        }
        TextView backspace = new TextView(inflater.getContext());
        backspace.setText("\u232B");
        backspace.setTextSize(24);
        backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emoticonConfig != null && emoticonConfig.listener != null) emoticonConfig.listener.onBackSpace();
            }
        });
        grid.addView(backspace);
        layout.addView(grid);
        if (gifConfig != null && gifConfig.provider != null) {
            for (final Gif gif : gifConfig.provider.getTrendingGifs(20)) {
                TextView item = new TextView(inflater.getContext());
                item.setText(gif.getGifUrl());
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (gifConfig.listener != null) gifConfig.listener.onGifSelected(gif);
                    }
                });
                layout.addView(item);
            }
        }
        ScrollView scroll = new ScrollView(inflater.getContext());
        scroll.addView(layout);
        return scroll;
    }

    public void open() {
        if (container != null) container.setVisibility(View.VISIBLE);
    }

    public void close() {
        if (container != null) container.setVisibility(View.GONE);
    }

    public boolean isOpen() {
        return container != null && container.getVisibility() == View.VISIBLE;
    }
}
