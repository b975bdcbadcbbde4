package com.renridex.pop.utils

import android.text.Spannable
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

/**
 * This movement method will help us to manage what to do when a URL link was clicked
 */
abstract class LinkClickMovementMethod : LinkMovementMethod() {

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val action = event.action

        // Only the finger lift is intercepted. Down and move events fall through to the default
        // handling.
        if (action == MotionEvent.ACTION_UP) {
            var x = event.x.toInt()
            var y = event.y.toInt()

            // Converts view coordinates into layout coordinates: first remove the padding, then
            // add the scroll offset.
            x -= widget.totalPaddingLeft
            y -= widget.totalPaddingTop

            x += widget.scrollX
            y += widget.scrollY

            val layout = widget.layout
            val line: Int = layout.getLineForVertical(y)
            val off: Int = layout.getOffsetForHorizontal(line, x.toFloat())

            // An empty range at the touched offset finds the spans covering that character. With
            // several, only the first is used.
            val link = buffer.getSpans(off, off, URLSpan::class.java)
            if (link.isNotEmpty()) {
                val clickedUrl = link[0]
                val clickedUrlUrl = clickedUrl.url
                val spanText = widget.text as Spanned
                val spanTextStart = spanText.getSpanStart(clickedUrl)
                val spanTextEnd = spanText.getSpanEnd(clickedUrl)
                var clickedUrlText: String? = null
                // getSpanStart/getSpanEnd return -1 for a span not attached to the widget's text,
                // so urlText then stays null.
                if (spanTextStart != -1 && spanTextEnd != -1) {
                    clickedUrlText = spanText.subSequence(spanTextStart, spanTextEnd).toString()
                }
                // Returning true consumes the touch, so the default click never opens the URL
                // itself.
                onLinkClicked(widget, clickedUrlUrl, clickedUrlText)
                return true
            }
        }
        return super.onTouchEvent(widget, buffer, event)
    }

    /**
     * Method called when a URL link was clicked
     * @param widget [TextView] that the link belongs to
     * @param url URL that has been clicked
     * @param urlText URL text
     */
    protected abstract fun onLinkClicked(widget: TextView, url: String, urlText: String?)
}
