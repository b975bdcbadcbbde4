/*
 * Looks up the five child views of a bookmark row once, so each bind reuses these references
 * instead of searching the layout again.
 */
package com.renridex.pop.r.history

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.renridex.pop.R

class BookmarkViews(view: View) {
    val titleLayout: LinearLayout = view.findViewById(R.id.bookmarkTitleLayout)
    val title: TextView = view.findViewById(R.id.bookmarkTitle)
    val serviceName: TextView = view.findViewById(R.id.bookmarkServiceName)
    val icon: ImageView = view.findViewById(R.id.bookmarkIcon)
    val optionMenu: ImageView = view.findViewById(R.id.bookmarkOptionMenu)
}
