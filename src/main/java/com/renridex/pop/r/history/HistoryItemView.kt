/*
 * Finds the six child views of a history row by id, once per row, so HistoryItem can fill them on
 * each bind. Each property is non-null, so a missing id fails when the object is built.
 */
package com.renridex.pop.r.history

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.renridex.pop.R

class HistoryItemView(view: View) {
  val titleLayout: LinearLayout = view.findViewById(R.id.historyTitleLayout)
  val title: TextView = view.findViewById(R.id.historyTitle)
  val serviceName: TextView = view.findViewById(R.id.historyServiceName)
  val deleteButton: ImageView = view.findViewById(R.id.historyDeleteItem)
  val icon: ImageView = view.findViewById(R.id.historyIcon)
  val dayTitle: TextView = view.findViewById(R.id.historyDayTitle)
}
