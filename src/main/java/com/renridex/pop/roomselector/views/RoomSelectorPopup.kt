/*
 * A popup that holds a RoomSelectorView as its content. createView must run before bindData or
 * bindLayoutObject. Until then roomSelectorView is null, and the safe calls quietly skip binding
 * the adapter and the listener.
 */
package com.renridex.pop.roomselector.views

import android.content.Context
import android.view.View
import com.renridex.pop.R
import com.renridex.pop.popup.BasePopup

class RoomSelectorPopup(context: Context) : BasePopup<RoomSelectorPopupObject>(context) {

    private var roomSelectorView: RoomSelectorView? = null

    override fun bindData(data: RoomSelectorPopupObject): BasePopup<RoomSelectorPopupObject> {
        bindLayoutObject(data)

        return this
    }

    fun createView(): BasePopup<RoomSelectorPopupObject> {
        roomSelectorView = RoomSelectorView(getContext())
        roomSelectorView?.run {
            // Measuring with UNSPECIFIED on both axes lets the view report the size of its content
            // before it becomes the popup content.
            measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            setContentView(this)
            // The this@RoomSelectorPopup label is needed because inside run, this means the view.
            // The background belongs on the popup.
            this@RoomSelectorPopup.setBackgroundDrawable(context.getDrawable(R.drawable.selector_popup_background))
        }

        return this
    }

    fun bindLayoutObject(layoutObject: RoomSelectorPopupObject): BasePopup<RoomSelectorPopupObject> {
        roomSelectorView?.bindAdapter(layoutObject.adapter)
        roomSelectorView?.registerListener(layoutObject.roomSelectorListener)
        return this
    }
}
