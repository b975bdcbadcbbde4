/*
 * Abstract listener with no-op start and repeat callbacks, leaving onAnimationEnd to subclasses.
 */
package com.renridex.pop.utils

import android.view.animation.Animation

abstract class EmptyAnimationListener : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {

    }

    override fun onAnimationRepeat(animation: Animation?) {

    }
}
