/*
 * A ViewPager whose two touch hooks both return false, so it never intercepts or consumes touches:
 * swiping cannot change pages, and touches still reach its child views.
 */
package com.renridex.pop.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class NoScrollViewPager(context: Context, attrs: AttributeSet) :
    ViewPager(context, attrs) {

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return false // bloquea el swipe
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false // tampoco maneja el touch
    }
}
