/*
 * Implements vertical nested scrolling for a WebView: the owning view forwards
 * onInterceptTouchEvent and onTouchEvent here together with its vertical scroll range, and
 * forwards its NestedScrollingChild calls to childHelper. Touch events drive a drag state (down,
 * move past touch slop, up or cancel) that offers each scroll step to the nested parent before and
 * after the view and records pointer velocity. On release it either dispatches a fling or springs
 * the scroll back into range with overScroller. lastMotionY, activePointerId, isBeingDragged,
 * nestedOffsetY and the velocity tracker are shared by the intercept and touch paths.
 */
package com.renridex.pop.browser.view.webview

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.webkit.WebView
import kotlin.math.abs
import kotlin.math.max
import androidx.core.view.MotionEventCompat
import androidx.core.view.NestedScrollingChildHelper
import androidx.core.view.VelocityTrackerCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.ScrollerCompat

/**
 * Util class for handling nested scrolling on webviews
 */
@SuppressLint("RestrictedApi")
class NestedScrollHelper(context: Context, private val webView : WebView) {

    /**
     * Below API 24 the web view is given a new configuration context created from the passed context.
     * Called with the context handed to the super constructor of the web views.
     */
    companion object Companion {
        fun wrapContext(context: Context): Context {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return context.createConfigurationContext(Configuration())
            }

            return context
        }

        /**
         * Means no pointer is tracked; up and cancel set it, and the intercept move path checks it
         * before reading coordinates.
         */
        private const val INVALID_POINTER_ID = -1

        private const val SCROLL_AXIS_NONE = 0
        /**
         * Same value as the AndroidX vertical axis flag passed to startNestedScroll on each DOWN.
         */
        private const val SCROLL_AXIS_VERTICAL = 2

    }


    /**
     * Y of the active pointer at the last processed event, corrected by window offsets reported by
     * the nested parent.
     */
    private var lastMotionY: Int = 0
    private var isBeingDragged: Boolean = false
    private var velocityTracker : VelocityTracker? = null
    private var activePointerId = INVALID_POINTER_ID

    /**
     * Density-scaled thresholds, read once from ViewConfiguration in init.
     */
    private val minimumFlingVelocity : Int
    private val maximumFlingVelocity : Int
    private val touchSlop : Int

    /**
     * Public so the web view can route its NestedScrollingChild overrides to the same helper the
     * touch handling uses.
     */
    val childHelper = NestedScrollingChildHelper(webView)

    /**
     * Reused output arrays (index 1 holds Y) for parent-consumed distance and window offset, so
     * move events allocate nothing.
     */
    private val scrollConsumed = IntArray(2)
    private val scrollOffset = IntArray(2)


    /**
     * Always SCROLL_AXIS_NONE, so the axis test in handleInterceptTouch always passes and only
     * touch slop decides.
     */
    val nestedScrollAxes: Int
        get() = SCROLL_AXIS_NONE

    /**
     * A DOWN that arrives while this is still running starts the gesture already in the dragging
     * state.
     */
    private val overScroller = ScrollerCompat.create(context, null)
    /**
     * Total Y offset applied to tracked events in the current gesture; reset on DOWN and when
     * interception starts a drag.
     */
    private var nestedOffsetY : Int  = 0

    init {
        val vc = ViewConfiguration.get(context)
        this.touchSlop = vc.scaledTouchSlop
        this.minimumFlingVelocity = vc.scaledMinimumFlingVelocity
        this.maximumFlingVelocity = vc.scaledMaximumFlingVelocity
    }

    private fun flingOverscroll(velocityY: Int) {
        // Does nothing when the web view has no child view.
        val activeChild = if ((webView.childCount > 0)) webView.getChildAt(0) else null
        if (activeChild != null) {
            val measuredScrollerY = webView.height - webView.paddingBottom - webView.paddingTop
            val scrollDeltaY = activeChild.height
            // Example: height 1000, no padding, child height 3000 gives maxY 2000 and an
            // overscroll allowance of 500.
            overScroller.fling(webView.scrollX, webView.scrollY, 0, velocityY,
                0, 0, 0, max(0, scrollDeltaY - measuredScrollerY),
                0, measuredScrollerY / 2)
            ViewCompat.postInvalidateOnAnimation(webView)
        }
    }

    /**
     * Dispatches a fling of [delta] to the nested scrolling parent and, if the parent did not
     * consume it and [scrollerWebView] can still scroll within [deltaY], flings the web view itself
     */
    private fun handleScrollDelta(delta: Int, scrollerWebView: View, deltaY: Int)  {
        val scrollX = scrollerWebView.scrollY
        val scrollRange = deltaY
        // Example: scrollY 0 and delta -300 gives false; scrollY 0, delta 300, range 1000 gives
        // true.
        val canFling = (scrollX > 0 || delta > 0) && (scrollX < scrollRange || delta < 0)
        // The parent gets the fling first; only if it declines is the fling reported with canFling
        // and run here.
        if (!childHelper.dispatchNestedPreFling(0f, delta.toFloat())) {
            childHelper.dispatchNestedFling(0f, delta.toFloat(), canFling)
            if (canFling) {
                flingOverscroll(delta)
            }
        }
    }

    /**
     * Clears old samples for a new gesture, unlike ensureVelocityTracker, which keeps them.
     */
    private fun initVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain()
        } else {
            velocityTracker!!.clear()
        }
    }

    private fun ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain()
        }
    }

    private fun onSecondaryPointerUp(ev: MotionEvent) {
        // Example: an action of 0x0106 (pointer up at index 1) masks to 0x0100, which shifts down
        // to index 1.
        val pointerIndex = ev.action and MotionEvent.ACTION_POINTER_INDEX_MASK shr MotionEvent.ACTION_POINTER_INDEX_SHIFT
        val pointerId = ev.getPointerId(pointerIndex)
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new active pointer and adjust
            // accordingly.
            val newPointerIndex = if (pointerIndex == 0) 1 else 0
            lastMotionY = ev.getY(newPointerIndex).toInt()
            activePointerId = ev.getPointerId(newPointerIndex)
            velocityTracker?.clear()
        }
    }

    private fun recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker?.recycle()
            // Set to null so the next init or ensure call obtains a fresh tracker; the !! uses
            // rely on that.
            velocityTracker = null
        }
    }

    private fun endTouch() {
        isBeingDragged = false
        recycleVelocityTracker()
        childHelper.stopNestedScroll()
    }

    /**
     * Handle the provided touch event
     *
     * Call this during [View.onInterceptTouchEvent]
     */
    fun handleInterceptTouch(ev: MotionEvent, deltaY: Int) : Boolean {


        // Once dragging, every move is intercepted without re-checking slop.
        if (ev.action == MotionEvent.ACTION_MOVE && isBeingDragged) {
            return true
        }

        when (ev.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                lastMotionY = ev.y.toInt()
                activePointerId = ev.getPointerId(0)
                initVelocityTracker()
                velocityTracker!!.addMovement(ev)
                overScroller.computeScrollOffset()
                // Advancing the scroller first tells whether a fling is still running, so touching
                // a moving page is intercepted at once.
                isBeingDragged = !overScroller.isFinished
                childHelper.startNestedScroll(SCROLL_AXIS_VERTICAL)
            }


            MotionEvent.ACTION_MOVE -> {
                val activePointerId = activePointerId
                if (activePointerId == INVALID_POINTER_ID) {
                    // No tracked pointer, so the current drag state is returned unchanged.
                    return isBeingDragged
                }
                val pointerIndex    = ev.findPointerIndex(activePointerId)
                if (pointerIndex == -1) {
                }else {
                    val y = ev.getY(pointerIndex).toInt()
                    val yDiff = abs(y - lastMotionY)
                    // Interception starts only when the finger moves more than touchSlop from
                    // lastMotionY.
                    if (yDiff > touchSlop && (nestedScrollAxes and SCROLL_AXIS_VERTICAL == 0 )) {
                        isBeingDragged = true
                        lastMotionY = y
                        ensureVelocityTracker()
                        velocityTracker!!.addMovement(ev)
                        nestedOffsetY = 0
                        val parent = webView.parent
                        // Stops ancestors from intercepting the rest of this gesture.
                        parent?.requestDisallowInterceptTouchEvent(true)
                    }
                }
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                isBeingDragged = false
                activePointerId = INVALID_POINTER_ID
                recycleVelocityTracker()
                // Min and max Y are 0 and the scroll range passed in; the scroller returns true
                // only when scrollY lies outside them.
                if (overScroller.springBack(webView.scrollX, webView.scrollY, 0, 0, 0, deltaY)) {
                    ViewCompat.postInvalidateOnAnimation(webView)
                }
                childHelper.stopNestedScroll()
            }

            MotionEvent.ACTION_POINTER_UP -> onSecondaryPointerUp(ev)
        }

        return isBeingDragged
    }

    /**
     * Handle the provided touch event
     *
     * Call this during [WebView.onTouchEvent]
     */
    fun handleTouchEvent(ev: MotionEvent, deltaY: Int) {
        ensureVelocityTracker()

        // A copy is tracked so its location can be shifted without altering the event that goes to
        // the web view.
        val trackedEvent = MotionEvent.obtain(ev)

        when (MotionEventCompat.getActionMasked(ev)) {
            MotionEvent.ACTION_DOWN -> {
                nestedOffsetY = 0
            }
        }

        // Undoes window movement caused by the parent, so velocity reflects the finger alone.
        trackedEvent.offsetLocation(0f, nestedOffsetY.toFloat())

        when (ev.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                isBeingDragged = !overScroller.isFinished
                if (isBeingDragged) {
                    val parent = webView.parent
                    parent?.requestDisallowInterceptTouchEvent(true)
                }

                if (!overScroller.isFinished) {
                    overScroller.abortAnimation()
                }

                lastMotionY = ev.y.toInt()
                activePointerId = ev.getPointerId(0)
                childHelper.startNestedScroll(SCROLL_AXIS_VERTICAL)
            }

            MotionEvent.ACTION_MOVE -> {
                val activePointerIndex = ev.findPointerIndex(activePointerId)
                if (activePointerIndex == -1) {
                } else{
                    val y = ev.getY(activePointerIndex).toInt()
                    // This local shadows the deltaY parameter; positive means the finger moved up,
                    // e.g. lastMotionY 500 and y 480 give 20.
                    var deltaY = lastMotionY - y
                    // Lets the parent consume part of the step first; only the rest is left for
                    // this view.
                    if (childHelper.dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                        deltaY -= scrollConsumed[1]
                        trackedEvent.offsetLocation(0f, scrollOffset[1].toFloat())
                        nestedOffsetY += scrollOffset[1]
                    }

                    if (!isBeingDragged && abs(deltaY) > touchSlop) {
                        val parent = webView.parent
                        parent?.requestDisallowInterceptTouchEvent(true)
                        isBeingDragged = true
                        if (deltaY > 0) {
                            // Removing the slop avoids a jump at drag start: with touchSlop 8, a
                            // delta of 20 becomes 12 and -20 becomes -12.
                            deltaY -= touchSlop
                        } else {
                            deltaY += touchSlop
                        }
                    }
                    if (isBeingDragged) {
                        lastMotionY = y - scrollOffset[1]
                        val oldY = webView.scrollY
                        val scrolledDeltaY = webView.scrollY - oldY
                        // Reports the unconsumed remainder to the parent, which may scroll itself
                        // and return a new window offset.
                        if (childHelper.dispatchNestedScroll(0, scrolledDeltaY, 0, deltaY - scrolledDeltaY, scrollOffset)) {
                            lastMotionY -= scrollOffset[1]
                            trackedEvent.offsetLocation(0f, scrollOffset[1].toFloat())
                            nestedOffsetY += scrollOffset[1]
                        }
                    }
                }
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                val index = MotionEventCompat.getActionIndex(ev)
                lastMotionY = ev.getY(index).toInt()
                activePointerId = ev.getPointerId(index)
            }

            MotionEvent.ACTION_POINTER_UP -> {
                onSecondaryPointerUp(ev)
                // Re-reads the Y of whichever pointer is active after the hand-over.
                lastMotionY = ev.getY(ev.findPointerIndex(activePointerId)).toInt()
            }

            MotionEvent.ACTION_UP -> {
                if (isBeingDragged) {
                    val velocityTracker = this.velocityTracker

                    // Units of 1000 give pixels per second, capped at maximumFlingVelocity.
                    velocityTracker!!.computeCurrentVelocity(1000, maximumFlingVelocity.toFloat())
                    val initialVelocity = VelocityTrackerCompat.getYVelocity(velocityTracker, activePointerId).toInt()
                    if (abs(initialVelocity) > minimumFlingVelocity) {
                        // The velocity is negated because an upward finger movement has negative
                        // velocity but should scroll content down; deltaY here is the range
                        // parameter.
                        handleScrollDelta(-initialVelocity, webView, deltaY)
                    } else if (overScroller.springBack(webView.scrollX, webView.scrollY, 0, 0, 0, deltaY)) {
                        ViewCompat.postInvalidateOnAnimation(webView)
                    }
                }
                activePointerId = INVALID_POINTER_ID
                endTouch()
            }

            MotionEvent.ACTION_CANCEL -> {
                // Springs back only when a drag was active and the web view has a child.
                if (isBeingDragged && webView.childCount > 0) {
                    if (overScroller.springBack(webView.scrollX, webView.scrollY, 0, 0, 0, deltaY)) {
                        ViewCompat.postInvalidateOnAnimation(webView)
                    }
                }
                activePointerId = INVALID_POINTER_ID
                endTouch()
            }
        }

        // After UP or CANCEL, endTouch has already released the tracker, so that final event is
        // not recorded.
        velocityTracker?.addMovement(trackedEvent)
        // The copy from MotionEvent.obtain has to be recycled once it has been used.
        trackedEvent.recycle()

    }

}
