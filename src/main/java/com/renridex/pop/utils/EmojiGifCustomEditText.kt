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

class EmojiGifCustomEditText(val ctx: Context, val attributes: AttributeSet) : AppCompatEditText(ctx, attributes),
    g.g.a.h.c, g.g.a.i.c {

    var emojiGifListener: EmojiGifListener? = null

    /**
     * -1 until the first emoji is inserted, then the char length of the last inserted emoji, or 0
     * when the emoticon is null.
     */
    var lastUnicodeLength = -1

    /**
     * Called when emoji has been selected
     *
     * @param emoticon selected emoji
     */
    override fun a(emoticon: g.g.a.h.a?) {
        text?.let {
            // Appends the emoji at the end of the current text, never at the cursor.
            setText("$it${emoticon?.a()}")
            lastUnicodeLength = emoticon?.a()?.length ?: 0
            // Cursor goes right after the emoji. Length counts UTF-16 units, so "hi" plus a
            // surrogate-pair emoji gives 2 + 2 = 4.
            setSelection(it.length+lastUnicodeLength)
        }
    }

    /**
     * Called when backspace has been pressed
     */
    override fun b() {
        // Only a DEL key-down is sent, through a new input connection, so it deletes like a key
        // press.
        onCreateInputConnection(EditorInfo()).sendKeyEvent(
            KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)
        )
    }

    /**
     * Called when gif has been selected
     *
     * @param gif selected gif
     */
    override fun c(gif: g.g.a.i.a) {
        emojiGifListener?.onFileSelected(gif.a(), EmojiGifType.GIF)
    }

    override fun onCreateInputConnection(editorInfo: EditorInfo): InputConnection {
        val ic = super.onCreateInputConnection(editorInfo)
        // accept gif and png content committed by the keyboard
        EditorInfoCompat.setContentMimeTypes(editorInfo, arrayOf("image/gif", "image/png"))

        val callback = InputConnectionCompat.OnCommitContentListener { inputContentInfo, flags, _ ->
            val lacksPermission = flags and InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION != 0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && lacksPermission) {
                try {
                    inputContentInfo.b()
                } catch (e: Exception) {
                    // If this throws, the content is rejected and no listener is told.
                    return@c false
                }
            }

            // Type is guessed from ".gif" in the URI text; anything else, whatever its real type,
            // is reported as PNG.
            if(inputContentInfo.a().toString().contains(".gif")) {
                emojiGifListener?.onFileSelected(inputContentInfo.a().toString(), EmojiGifType.GIF)
            } else {
                emojiGifListener?.onFileSelected(inputContentInfo.a().toString(), EmojiGifType.PNG)
            }

            true // return true if succeeded
        }
        return InputConnectionCompat.createWrapper(ic, editorInfo, callback)
    }
}
