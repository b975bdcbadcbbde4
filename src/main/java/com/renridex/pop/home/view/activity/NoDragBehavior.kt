/*
 * Drag callback for AppBarLayout that refuses every drag, so the bar cannot be dragged directly.
 */
package com.renridex.pop.home.view.activity

import com.google.android.material.appbar.AppBarLayout

class NoDragBehavior internal constructor() : AppBarLayout.Behavior.DragCallback() {
    override fun canDrag(appBarLayout: AppBarLayout): Boolean {
        return false
    }
}
