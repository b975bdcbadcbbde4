package com.renridex.pop.download.item

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.renridex.pop.R
import com.renridex.pop.download.view.custom.DownloadProgressLayout

/**
 * Finds each child view of a download row once by id, so DownloadItem can set text, visibility and
 * listeners without repeating the lookups. All seven lookups run in the constructor, so the view
 * passed in must already contain every one of these ids.
 */
class DownloadItemViews(view: View) {
    val clickableLayout: LinearLayout = view.findViewById(R.id.downloadFileClickableLayout)
    val progressLayout: DownloadProgressLayout = view.findViewById(R.id.downloadProgressLayout)
    val title: TextView = view.findViewById(R.id.downloadFileTitle)
    val optionMenu: ImageView = view.findViewById(R.id.downloadOptionMenu)
    val date: TextView = view.findViewById(R.id.downloadFileDate)
    val service: TextView = view.findViewById(R.id.downloadFileService)
    val weight: TextView = view.findViewById(R.id.downloadFileWeight)
}
