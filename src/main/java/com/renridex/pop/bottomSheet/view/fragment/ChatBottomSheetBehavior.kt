package com.renridex.pop.bottomSheet.view.fragment

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * A BottomSheetBehavior whose drags start only on the drag view; with no drag view the sheet
 * cannot be dragged. Set on bottomSheetLayout in fragment_bottom_sheet.
 */
class ChatBottomSheetBehavior<V : View>(context: Context, attrs: AttributeSet?) : BottomSheetBehavior<V>(context, attrs) {

    private var dragView: View? = null
    private var dragAllowed = false

    fun setDragView(view: View?) {
        dragView = view
    }

    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            val view = dragView
            dragAllowed = view != null && view.isShown &&
                parent.isPointInChildBounds(view, event.x.toInt(), event.y.toInt())
        }
        return dragAllowed && super.onInterceptTouchEvent(parent, child, event)
    }

    override fun onTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean {
        return dragAllowed && super.onTouchEvent(parent, child, event)
    }

    /**
     * A scrolling list inside the sheet scrolls itself and never drags the sheet.
     */
    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout, child: V, directTargetChild: View, target: View, axes: Int, type: Int
    ): Boolean = false
}
