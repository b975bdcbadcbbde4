/*
 * Turns gesture-detector callbacks into SwipeListener calls: flings become one of four swipe
 * directions, and long presses and single taps are passed on.
 */
package com.renridex.pop.utils

import android.view.GestureDetector
import android.view.MotionEvent

class SwipeGestureListener(private val listener: SwipeListener) : GestureDetector.SimpleOnGestureListener() {

    private val minDistance = 100 // Minimum distance for a swipe
    private val minVelocity = 100 // Minimum velocity for a swipe

    override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        val deltaY = e2.y - e1.y
        val deltaX = e2.x - e1.x
        val absDeltaX = Math.abs(deltaX)
        val absDeltaY = Math.abs(deltaY)

        // The larger displacement picks the axis, and a tie counts as vertical. The fling must
        // then exceed 100 in both distance and velocity on that axis: dx -150, dy 40 and velocityX
        // -800 call onSwipeLeft.
        if (absDeltaX > absDeltaY) {
            // Horizontal swipe gesture
            if (Math.abs(deltaX) > minDistance && Math.abs(velocityX) > minVelocity) {
                if (deltaX > 0) {
                    listener.onSwipeRight()
                } else {
                    listener.onSwipeLeft()
                }
                return true
            }
        } else {
            // Vertical swipe gesture
            if (Math.abs(deltaY) > minDistance && Math.abs(velocityY) > minVelocity) {
                if (deltaY > 0) {
                    listener.onSwipeDown()
                } else {
                    listener.onSwipeUp()
                }
                return true
            }
        }

        // A fling below either threshold is left unconsumed.
        return false
    }

    override fun onLongPress(e: MotionEvent) {
        listener.onLongPress()
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        listener.onSingleTap(e)
        // Every single tap is reported as consumed.
        return true
    }
}
