/*
 * Callbacks from SwipeGestureListener for four swipe directions, a long press and a single tap.
 */
package com.renridex.pop.utils

import android.view.MotionEvent

interface SwipeListener {
    fun onSwipeUp()
    fun onSwipeDown()
    fun onSingleTap(event: MotionEvent)
    fun onSwipeRight()
    fun onSwipeLeft()
    fun onLongPress()
}
