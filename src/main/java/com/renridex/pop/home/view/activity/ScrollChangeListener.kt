/*
 * Adapts a Kotlin lambda to NestedScrollView's scroll listener, passing the view and the new and
 * old scroll offsets through unchanged.
 */
package com.renridex.pop.home.view.activity

import androidx.core.widget.NestedScrollView

class ScrollChangeListener(private val callback: (NestedScrollView, Int, Int, Int, Int) -> Unit) : NestedScrollView.OnScrollChangeListener {
    override fun onScrollChange(view: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        this.callback?.invoke(view, scrollX, scrollY, oldScrollX, oldScrollY)
    }
}
