/*
 * Looks up the four child views of a service picker row once, so binding code can reuse them
 * without repeated findViewById calls.
 */
package com.renridex.pop.servicepicker

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.renridex.pop.R

class ServiceItemViews(view: View) {
    val backgroundView: ImageView = view.findViewById(R.id.backgroundImageView)
    val iconView: ImageView = view.findViewById(R.id.iconImageView)
    val nameView: TextView = view.findViewById(R.id.nameTextView)
    val selectView: ImageView = view.findViewById(R.id.selectImageView)
}
