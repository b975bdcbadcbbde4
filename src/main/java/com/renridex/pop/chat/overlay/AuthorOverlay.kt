/*
 * Inflates the chat_overlay_author layout into itself and exposes two operations on it: starting
 * an animation on the author container, and filling in the author's name and text color. Both go
 * through getCachedView, which remembers each child view it finds by id so that repeated calls
 * reuse the same view.
 */
package com.renridex.pop.chat.overlay

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.renridex.pop.R
import com.renridex.poplib.helpers.UserRoomColor

class AuthorOverlay(context: Context) : RelativeLayout(context, null, 0) {

    private var viewCache: HashMap<Int, View?>? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.chat_overlay_author, this, true)
    }

    fun animateAuthorLayout(animation: Animation) {
        val layout = getCachedView(R.id.authorLinearLayout) as LinearLayout
        layout.startAnimation(animation)
    }

    /**
     * A null color falls back to R.color.main_purple. Otherwise color.color is treated as a color
     * resource id and resolved through ContextCompat against this view's context.
     */
    fun setAuthor(author: String?, color: UserRoomColor?) {
        // Rellenar cuadrito con texto
        val id = R.id.authorTextView
        (getCachedView(id) as TextView).text = author

        // Color texto
        if (color != null) {
            (getCachedView(id) as TextView).setTextColor(ContextCompat.getColor(context, color.color))
        } else {
            (getCachedView(id) as TextView).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.main_purple
                )
            )
        }
    }

    /**
     * The map is created on the first call. A stored view is returned directly. A miss, or a
     * stored null, runs findViewById again and stores the result, so an id missing from the layout
     * is searched on every call.
     */
    fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
}
