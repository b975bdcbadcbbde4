package com.renridex.pop.browser.view.webview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.renridex.poplib.manager.POPAdBlockManager
import org.adblockplus.libadblockplus.android.webview.AdblockWebView
import androidx.core.view.NestedScrollingChild
import androidx.core.view.NestedScrollingParent

/**
 * WebView and Ad block with proper nested scrolling support
 */
class NestedScrollAdBlockWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.webViewStyle
) : AdblockWebView(NestedScrollHelper.wrapContext(context), attrs, defStyleAttr), NestedScrollingChild, NestedScrollingParent {

    /**
     * The helper gets the unwrapped context, while the superclass gets the wrapped one.
     */
    private val helper = NestedScrollHelper(context, this)
    /**
     * Must be initialized before the init block below, which reads it.
     */
    private val adBlockManager = POPAdBlockManager.getInstance(context)
    /**
     * Recomputed on every access, so each touch event sees the current content height.
     */
    private val scrollRange: Int
        get() = computeVerticalScrollRange()


  


    init {
        // The ad block provider and site key configuration are applied once, at construction.
        setProvider(adBlockManager.provider())
        setSiteKeysConfiguration(adBlockManager.siteKeyConfiguration())
        overScrollMode = OVER_SCROLL_NEVER
        // The setter is overridden to use helper, so helper must be initialized above this block;
        // initializers run top to bottom.
        isNestedScrollingEnabled = true
    }

    /**
     * Dispatch a fling to a nested scrolling parent.
     * @param velocityX Horizontal fling velocity in pixels per second
     * @param velocityY Vertical fling velocity in pixels per second
     * @param consumed true if the child consumed the fling, false otherwise
     * @return true if the nested scrolling parent consumed or otherwise reacted to the fling
     */
    override fun dispatchNestedFling(velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        return helper.childHelper.dispatchNestedFling(velocityX, velocityY, consumed)
    }

    /**
     * Dispatch a fling to a nested scrolling parent before it is processed by this view.
     * @param velocityX Horizontal fling velocity in pixels per second
     * @param velocityY Vertical fling velocity in pixels per second
     * @return true if the nested scrolling parent consumed or otherwise reacted to the fling
     */
    override fun dispatchNestedPreFling(velocityX: Float, velocityY: Float): Boolean {
        return helper.childHelper.dispatchNestedPreFling(velocityX, velocityY)
    }

    /**
     * Dispatch one step of a nested scroll in progress before this view consumes any portion of it.
     * @param dx Horizontal distance in pixels to consume before the nested scrolling parent has a chance to react
     * @param dy Vertical distance in pixels to consume before the nested scrolling parent has a chance to react
     * @param consumed An output int array of size 2
     * @param offsetInWindow A two-element array which will receive the output offset in window coordinates.
     * @return true if the nested scrolling parent consumed some or all of the scroll delta before the child view consumed it.
     */
    override fun dispatchNestedPreScroll(dx: Int, dy: Int, consumed: IntArray?, offsetInWindow: IntArray?): Boolean {
        return helper.childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow)
    }

    /**
     * Dispatch one step in progress, that has already been consumed, to the nested scrolling parent.
     * @param dxConsumed Horizontal distance in pixels consumed by this view during this scroll step
     * @param dyConsumed Vertical distance in pixels consumed by this view during this scroll step
     * @param dxUnconsumed Horizontal scroll distance in pixels that this view was unable to consume
     * @param dyUnconsumed Vertical scroll distance in pixels that this view was unable to consume
     * @param offsetInWindow A two-element array which will receive the output offset in window coordinates.
     * @return true if the applied scroll was accepted by the nested scrolling parent.
     */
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

    /**
     * @return the nested scroll axes of this view, which are always none
     */
    override fun getNestedScrollAxes(): Int {
        return helper.nestedScrollAxes
    }

    /**
     * Returns true if this view has a nested scrolling parent.
     * The presence of a nested scrolling parent indicates that this view has initiated
     * a nested scroll and it was accepted by an ancestor view further up the view hierarchy.
     * @return whether this view has a nested scrolling parent
     */
    override fun hasNestedScrollingParent(): Boolean {
        return helper.childHelper.hasNestedScrollingParent()
    }

    /**
     * @return true if nested scrolling is enabled for this view
     */
    override fun isNestedScrollingEnabled(): Boolean {
        return helper.childHelper.isNestedScrollingEnabled
    }


    /**
     * Returns true once the helper has claimed a vertical drag, after which this view receives the
     * move events.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return helper.handleInterceptTouch(ev, scrollRange)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // The helper sees each event before the ad block web view handles it; the superclass
        // result is what gets returned.
        helper.handleTouchEvent(ev, scrollRange)
        return super.onTouchEvent(ev)
    }

    /**
     * Enable or disable nested scrolling for this view.
     * If this property is set to true the view will be permitted to initiate nested scrolling operations with a compatible
     * parent view in the current hierarchy. If this view does not implement nested scrolling this will have no effect.
     * Disabling nested scrolling while a nested scroll is in progress has the effect of
     * [stopNestedScroll] being called.
     * @param enabled true to enable nested scrolling, false to disable
     */
    override fun setNestedScrollingEnabled(enabled: Boolean) {
        helper.childHelper.setNestedScrollingEnabled(enabled)
    }


    /**
     * Begin a nestable scroll operation along the given axes.
     * A view starting a nested scroll denotes its intent to pass scroll events to a cooperating ancestor of the view
     * hierarchy; the choice of a cooperating ancestor is left to the discretion of the initiating view.
     * Views may initiate a nested scroll operation without a cooperating parent, but should not assume that a nested scroll
     * operation is cooperatively supported. Developers implementing unusual nesting behaviors should stop a scroll in
     * progress when they find side-effects resulting from its previous behavior.
     * Staring a new nested scroll while a previous scroll is in progress has the effect of
     * [stopNestedScroll] being called first. Developers implementing unusual nesting cases should
     * take care to finish a previous scroll first.
     * @param axes flags of the axes to scroll along
     * @return true if a cooperating parent was found and nested scrolling has been enabled for the current gesture
     */
    override fun startNestedScroll(axes: Int): Boolean {
        return helper.childHelper.startNestedScroll(axes)
    }

    /**
     * Forwards to the same childHelper.stopNestedScroll() that the helper calls when a touch ends.
     */
    override fun stopNestedScroll() {
        return helper.childHelper.stopNestedScroll()
    }

}
