/*
 * Looks up the background, icon, name and delete views of one favourite row once, so each bind
 * does not repeat the findViewById calls.
 */
package com.renridex.pop.favourite.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.renridex.pop.R

class FavouriteViews(view:View){

    val backgroundImage: ImageView = view.findViewById(R.id.backgroundImageView)
    val iconImage: ImageView = view.findViewById(R.id.iconImageView)
    val nameText: TextView = view.findViewById(R.id.nameTextView)
    var deleteButton: ImageView = view.findViewById(R.id.roomDeleteImageView)
}
