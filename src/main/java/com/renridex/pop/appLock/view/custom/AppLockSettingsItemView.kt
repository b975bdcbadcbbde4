/*
 * Custom row for an app-lock settings list that inflates its item layout into itself at
 * construction. Callers then set its title and whether it is the selected row. Each setter looks
 * up its child views by id on every call rather than caching them.
 */
package com.renridex.pop.appLock.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.renridex.pop.R

class AppLockSettingsItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(
            com.renridex.pop.R.layout.activity_finger_print_settings_item,
            this,
            true
        )
    }

    /**
     * A selected row gets the highlighted background and shows the check image. An unselected row
     * clears the background to null and sets the check to GONE, so it takes no layout space.
     */
    fun setCurrent(isCurrent: Boolean) {
        if (isCurrent) {
            findViewById<LinearLayout>(R.id.appLockSettingsItemRootLayout).background = ContextCompat.getDrawable(context, com.renridex.pop.R.drawable.background_applock_settings_layout_selected)
            findViewById<ImageView>(R.id.appLockSettingsItemCheckImage).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.appLockSettingsItemRootLayout).background = null
            findViewById<ImageView>(R.id.appLockSettingsItemCheckImage).visibility = View.GONE
        }
    }

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.appLockSettingsItemTitle).text = title
    }

}
