/*
 * Sets up a focusable, wrap-content, elevated PopupWindow for subclasses that fill it from data of
 * type T; bindData and the show methods return the popup so calls can be chained.
 */
package com.renridex.pop.popup

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

abstract class BasePopup<T>(private val context: Context) : PopupWindow(context) {
    init {
        setFocusable(true)
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        setElevation(10F)
    }

    abstract fun bindData(data: T): BasePopup<T>

    fun getContext(): Context {
        return context
    }

    fun dismissPopup() {
        dismiss()
    }


    fun showDropDown(anchor: View, xoff: Int, yoff: Int): BasePopup<T> {
        showAsDropDown(anchor, xoff, yoff)
        return this
    }

    /**
     * Wraps PopupWindow.showAtLocation only to return this for chaining.
     */
    fun showAtLocation2(parent: View, gravity: Int, x: Int, y: Int): BasePopup<T> {
        showAtLocation(parent, gravity, x, y)
        return this
    }
}
