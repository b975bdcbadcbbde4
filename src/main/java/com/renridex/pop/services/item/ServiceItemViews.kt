/*
 * Looks up the three views of one service row once, so each bind can reuse them without searching
 * the layout again.
 */
package com.renridex.pop.services.item

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.renridex.pop.R

class ServiceItemViews(
    view: View
) {
    val nameView: TextView
    val iconView: ImageView
    val backgroundView: ImageView

    init {
        nameView = view.findViewById(R.id.nameTextView)
        iconView = view.findViewById(R.id.iconImageView)
        backgroundView = view.findViewById(R.id.backgroundImageView)
    }
}
