/*
 * Builds the rows of a spinner of service tabs from a list of MultiTabsDropdownItem. getView draws
 * the closed spinner's selected row centred, with the indicator and larger text, while
 * getDropDownView draws list rows without centring, with a service icon. Both go through
 * createItemView, which reuses convertView when it is given and otherwise inflates layoutResource.
 */
package com.renridex.pop.multiTabs.view

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.renridex.pop.R
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPServiceIconManager

class MultiTabsDropdownAdapter(
    context: android.content.Context,
    private val layoutResource: Int,
    private val multiTabsItem: ArrayList<com.renridex.pop.multiTabs.view.MultiTabsDropdownItem>) : ArrayAdapter<com.renridex.pop.multiTabs.view.MultiTabsDropdownItem>(context, layoutResource, multiTabsItem) {

    private fun createItemView(position: Int, convertView: View?, parent: ViewGroup?, isSelectedItem: Boolean): View {
        // The cast needs layoutResource to have a LinearLayout root, since gravity is set on it
        // below.
        val view: LinearLayout = convertView as LinearLayout? ?: LayoutInflater.from(context).inflate(layoutResource, parent, false) as LinearLayout

        // x) Get locate variables
        val title = view.findViewById<TextView>(R.id.multiTabsDropdownItemTitle)
        val icon = view.findViewById<ImageView>(R.id.multiTabsDropdownItemIcon)
        val indicator = view.findViewById<ImageView>(R.id.multiTabsDropdownItemIndicator)

        // x) Initialize content
        title.text = multiTabsItem[position].serviceTitle
        // Both branches set gravity, indicator visibility and text size, because a reused view
        // keeps whatever the previous row set.
        if(isSelectedItem) {
            view.gravity = Gravity.CENTER
            icon.visibility = View.GONE
            indicator.visibility = View.VISIBLE
            title.textSize = DEFAULT_SELECTED_FONTSIZE
        } else {
            view.gravity = Gravity.NO_GRAVITY
            title.textSize = DEFAULT_NORMAL_FONTSIZE
            indicator.visibility = View.GONE
            // The first entry never shows an icon.
            if (position != 0) {
                icon.visibility = View.VISIBLE
                // The icon is looked up by service id and URL and is set when the callback
                // delivers the bitmap.
                POPServiceIconManager.getInstance(context).getIconById(
                    multiTabsItem[position].serviceId, multiTabsItem[position].serviceUrl, true, POPRealmManager.realm) {
                        icon.setImageBitmap(it)
                    }
            } else {
                icon.visibility = View.GONE
            }
        }
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return createItemView(position, convertView, parent, false)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return createItemView(position, convertView, parent, true)
    }

    companion object {
        /**
         * Text sizes in sp, the unit TextView.textSize uses, for the closed spinner and the list
         * rows.
         */
        private const val DEFAULT_SELECTED_FONTSIZE = 16f
        private const val DEFAULT_NORMAL_FONTSIZE = 14f
    }
}
