/*
 * Contract for asking a host to play a tutorial animation at a given x, y position with a
 * callback.
 */
package com.renridex.pop.home.view.custom

interface CustomViewCallback {
    fun showTutorial(animationRes: Int, callback: () -> Unit, x: Float, y: Float)
}
