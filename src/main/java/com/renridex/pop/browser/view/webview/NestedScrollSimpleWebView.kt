/*
 * A plain WebView with vertical nested scrolling. Each NestedScrollingChild method forwards to the
 * NestedScrollHelper's childHelper, and touch interception and handling go through the helper with
 * the current content range. onTouchEvent still hands each event to WebView afterwards, so the
 * page keeps its normal touch handling.
 */
package com.renridex.pop.browser.view.webview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.WebView
import androidx.core.view.NestedScrollingChild
import androidx.core.view.NestedScrollingParent

/**
 * WebView with proper nested scrolling support
 */
class NestedScrollSimpleWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.webViewStyle
) : WebView(NestedScrollHelper.wrapContext(context), attrs, defStyleAttr), NestedScrollingChild, NestedScrollingParent {

    /**
     * A property initializer sees the constructor parameter, so the helper gets the unwrapped
     * context, not getContext().
     */
    private val helper = NestedScrollHelper(context, this)
    /**
     * Recomputed on every read, so each touch event uses the current content height.
     */
    private val scrollRange: Int
        get() = computeVerticalScrollRange()

    init {
        overScrollMode = OVER_SCROLL_NEVER
        // This setter goes through the override below to childHelper, which works only because
        // helper is declared above this init block.
        isNestedScrollingEnabled = true
    }

    override fun dispatchNestedFling(velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        return helper.childHelper.dispatchNestedFling(velocityX, velocityY, consumed)
    }

    override fun dispatchNestedPreFling(velocityX: Float, velocityY: Float): Boolean {
        return helper.childHelper.dispatchNestedPreFling(velocityX, velocityY)
    }

    override fun dispatchNestedPreScroll(dx: Int, dy: Int, consumed: IntArray?, offsetInWindow: IntArray?): Boolean {
        return helper.childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow)
    }

    override fun dispatchNestedScroll(
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        offsetInWindow: IntArray?
    ): Boolean {
        return helper.childHelper.dispatchNestedScroll(
            dxConsumed,
            dyConsumed,
            dxUnconsumed,
            dyUnconsumed,
            offsetInWindow
        )
    }

    override fun getNestedScrollAxes(): Int {
        // Always SCROLL_AXIS_NONE, taken from the helper.
        return helper.nestedScrollAxes
    }

    override fun hasNestedScrollingParent(): Boolean {
        return helper.childHelper.hasNestedScrollingParent()
    }

    override fun isNestedScrollingEnabled(): Boolean {
        return helper.childHelper.isNestedScrollingEnabled
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Returning true takes the rest of the gesture from the web view's children.
        return helper.handleInterceptTouch(ev, scrollRange)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        helper.handleTouchEvent(ev, scrollRange)
        // The helper only observes and dispatches; WebView's own result decides whether the event
        // counts as consumed.
        return super.onTouchEvent(ev)
    }

    override fun setNestedScrollingEnabled(enabled: Boolean) {
        helper.childHelper.setNestedScrollingEnabled(enabled)
    }

    override fun startNestedScroll(axes: Int): Boolean {
        return helper.childHelper.startNestedScroll(axes)
    }

    override fun stopNestedScroll() {
        helper.childHelper.stopNestedScroll()
    }


}
