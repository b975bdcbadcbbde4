/*
 * Text field that takes picks from the emoticon and GIF keyboard and content committed by the
 * system keyboard. Emoji are appended with the cursor placed after them, and backspace is replayed
 * as a delete key event. GIFs and committed images go to emojiGifListener as a URL or URI with a
 * media type; nothing happens while the listener is unset.
 */
package com.renridex.pop.utils

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.inputmethod.EditorInfoCompat
import androidx.core.view.inputmethod.InputConnectionCompat
import com.kevalpatel2106.emoticongifkeyboard.emoticons.Emoticon
import com.kevalpatel2106.emoticongifkeyboard.emoticons.EmoticonSelectListener
import com.kevalpatel2106.emoticongifkeyboard.gifs.Gif
import com.kevalpatel2106.emoticongifkeyboard.gifs.GifSelectListener

class EmojiGifCustomEditText(val ctx: Context, val attributes: AttributeSet) : AppCompatEditText(ctx, attributes),
    EmoticonSelectListener, GifSelectListener {

    var emojiGifListener: FileSelectionListener? = null

    /**
     * Length of the last appended emoji's unicode, 0 when the emoticon was null, and -1 until one
     * is chosen.
     */
    var lastUnicodeLength = -1

    /**
     * Called when emoji has been selected
     *
     * @param emoticon selected emoji
     */
    override fun onEmoticonSelected(emoticon: Emoticon?) {
        text?.let {
            setText("$it${emoticon?.unicode}")
            lastUnicodeLength = emoticon?.unicode?.length ?: 0
            // The old length plus the appended length puts the cursor at the end: 5 characters
            // plus a 2-character emoji gives position 7.
            setSelection(it.length+lastUnicodeLength)
        }
    }

    /**
     * Called when backspace has been pressed
     */
    override fun onBackSpace() {
        // Only a key-down event is sent, through a new connection built by the override below.
        onCreateInputConnection(EditorInfo()).sendKeyEvent(
            KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)
        )
    }

    /**
     * Called when gif has been selected
     *
     * @param gif selected gif
     */
    override fun onGifSelected(gif: Gif) {
        emojiGifListener?.onFileSelected(gif.gifUrl, MediaType2.GIF)
    }

    override fun onCreateInputConnection(editorInfo: EditorInfo): InputConnection {
        val ic = super.onCreateInputConnection(editorInfo)
        // accept gif and png content committed by the keyboard
        EditorInfoCompat.setContentMimeTypes(editorInfo, arrayOf("image/gif", "image/png"))

        val callback = InputConnectionCompat.OnCommitContentListener { inputContentInfo, flags, _ ->
            val lacksPermission = flags and InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION != 0
            // When the keyboard grants read-URI permission on API 25 and above, the permission is
            // requested first; a failure rejects the content by returning false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && lacksPermission) {
                try {
                    inputContentInfo.requestPermission()
                } catch (e: Exception) {
                    return@OnCommitContentListener false
                }
            }

            // The type comes from the URI text alone: any URI containing ".gif" is reported as
            // GIF, every other as PNG.
            if(inputContentInfo.contentUri.toString().contains(".gif")) {
                emojiGifListener?.onFileSelected(inputContentInfo.contentUri.toString(), MediaType2.GIF)
            } else {
                emojiGifListener?.onFileSelected(inputContentInfo.contentUri.toString(), MediaType2.PNG)
            }

            true // return true if succeeded
        }
        return InputConnectionCompat.createWrapper(ic, editorInfo, callback)
    }
}
