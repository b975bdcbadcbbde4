/*
 * Holds the card container, screenshot, rounded frame and card views of one tab row, looked up
 * once from the item layout so BrowserTabItem can restyle them on each bind.
 */
package com.renridex.pop.tabs.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import com.renridex.pop.R
import io.github.florent37.shapeofview.shapes.RoundRectView

class TabViews(view: View) {
    val cardContainer: RelativeLayout = view.findViewById(R.id.cardContainerLayout)
    val backgroundImage: ImageView = view.findViewById(R.id.backgroundImageView)

    init {
        val closeImage: ImageView = view.findViewById(R.id.closeImageView)
    }

    val roundRect: RoundRectView = view.findViewById(R.id.roundRectView)
    val cardView: CardView = view.findViewById(R.id.cardView)
}
