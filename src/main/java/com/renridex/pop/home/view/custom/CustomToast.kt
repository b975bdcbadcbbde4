/*
 * Inflates the toast layout and fills its text. When a ToastType is given, the text is that type's
 * string resource formatted with content; otherwise it is content itself. Either way the text is
 * parsed as HTML.
 */
package com.renridex.pop.home.view.custom

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.renridex.pop.R

class CustomToast(context: Context, toastType: ToastType?, val content: String) : LinearLayout(context) {
    init {
        LayoutInflater.from(context).inflate(R.layout.custom_toast, this, true)
        val toastMessageTextView = this.findViewById<TextView>(R.id.toastMessageTextView)
        // A null toastType gives null here, so the raw content is shown instead.
        val toastMessage = toastType?.let { context.getString(it.messageResId, this.content) }
        val toastMessageHtml = if (toastMessage != null) Html.fromHtml(toastMessage) else null
        toastMessageTextView.text = toastMessageHtml ?: Html.fromHtml(this.content)
    }
}
