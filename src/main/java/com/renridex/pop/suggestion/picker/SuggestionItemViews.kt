/*
 * Looks up the four views of one suggestion row once, so each bind reuses these references instead
 * of searching the row again.
 */
package com.renridex.pop.suggestion.picker

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.renridex.pop.R

class SuggestionItemViews (view: View) {
    val iconView: ImageView = view.findViewById(R.id.iconImageView)
    val background: ImageView = view.findViewById(R.id.backgroundImageView)
    val selectView: ImageView = view.findViewById(R.id.selectImageView)
    val nameView: TextView = view.findViewById(R.id.nameTextView)
}
