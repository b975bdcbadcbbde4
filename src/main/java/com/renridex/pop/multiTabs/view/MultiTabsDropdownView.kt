/*
 * Wraps a Spinner inflated from fragment_multi_tabs_dropdown. setItems installs a
 * MultiTabsDropdownAdapter, and selectTab moves the selection to the given position.
 */
package com.renridex.pop.multiTabs.view

import android.widget.FrameLayout
import com.renridex.pop.R
import kotlinx.android.synthetic.main.fragment_multi_tabs_dropdown.view.*

// Spinner dropdown whose items have a "selected" and a "normal" state, both drawn by MultiTabsDropdownAdapter.
class MultiTabsDropdownView @JvmOverloads constructor(context: android.content.Context, attrs: android.util.AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.fragment_multi_tabs_dropdown, this)
    }

    // The synthetic view is read only after init has inflated the layout, because initialisers and
    // init blocks run in source order.
    private val spinner = tabsSpinner

    fun setItems(newAdapter: com.renridex.pop.multiTabs.view.MultiTabsDropdownAdapter) {
        // The adapter's own getDropDownView still inflates its layoutResource, so this resource
        // does not decide how rows look.
        newAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.setAdapter(newAdapter);
    }

    fun selectTab(position: Int) {
        spinner.setSelection(position)
    }
}
