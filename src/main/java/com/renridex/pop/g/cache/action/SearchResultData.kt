package com.renridex.pop.g.cache.action

import android.content.DialogInterface
import android.view.MotionEvent
import android.view.View
import com.google.android.material.appbar.AppBarLayout

class SearchResultData {

    /**
     * Returns true for every event, so views underneath never receive touches.
     */
    class ConsumeTouchListener : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean = true
    }

    /**
     * Stops the app bar from being collapsed or expanded by dragging it.
     */
    class NoDragBehavior : AppBarLayout.Behavior.DragCallback() {
        override fun canDrag(appBarLayout: AppBarLayout) = false
    }

    private object DismissDialogListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) = di.dismiss()
    }

    /**
     * cancel(), unlike dismiss(), also triggers the dialog's OnCancelListener.
     */
    private object CancelDialogListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) = di.cancel()
    }

    private object ClosePromptListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) = di.cancel()
    }
}
