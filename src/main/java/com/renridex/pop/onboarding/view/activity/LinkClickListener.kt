/*
 * Reports the URL of the link under a finger lift to the subclass's onLinkClicked, and leaves
 * every other touch action to LinkMovementMethod.
 */
package com.renridex.pop.onboarding.view.activity

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

abstract class LinkClickListener : LinkMovementMethod() {
    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        if (event.action != MotionEvent.ACTION_UP)
            return super.onTouchEvent(widget, buffer, event)
        var x = event.x.toInt()
        var y = event.y.toInt()
        // Shifts view coordinates into layout space. For example, a tap at x=50 with 10px left
        // padding and no scroll lands at layout x=40.
        x -= widget.totalPaddingLeft
        y -= widget.totalPaddingTop
        x += widget.scrollX
        y += widget.scrollY
        val layout = widget.layout
        val line = layout.getLineForVertical(y)
        val offset = layout.getOffsetForHorizontal(line, x.toFloat())
        val link = buffer.getSpans(offset, offset, URLSpan::class.java)
        if (link.isNotEmpty()) onLinkClicked(link[0].url)
        // Up events are consumed even when no link was under the finger.
        return true
    }

    abstract fun onLinkClicked(url: String)
}
