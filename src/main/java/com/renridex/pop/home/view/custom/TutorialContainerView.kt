/*
 * Overlay that plays a Lottie tutorial animation at a given offset over a full-size background. It
 * starts hidden. showAnimation makes it visible and replaces any earlier animation view. Tapping
 * the background hides the overlay. Tapping the animation also hides it, and runs the supplied
 * action only once playback has passed 80 percent.
 */
package com.renridex.pop.home.view.custom

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.airbnb.lottie.LottieAnimationView
import com.renridex.pop.R
import com.renridex.pop.utils.dpToPx
import com.renridex.pop.utils.setMargins
import org.jetbrains.anko.sdk21.coroutines.onClick

class TutorialContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    /**
     * Reset to false by every showAnimation call and set by the update listener. The animation's
     * tap handler reads it.
     */
    private var animationCompleted = false
    /**
     * Holds the most recently added animation view, so a dismissal or the next showAnimation can
     * remove it.
     */
    var lottieAnimationView: LottieAnimationView? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.tutorial_container, this, true)
        this.setupDismissOnClick()
    }

    private fun setupDismissOnClick() {
        this.findViewById<RelativeLayout>(R.id.backgroundLayout).onClick {
            if (this@TutorialContainerView.lottieAnimationView as? LottieAnimationView != null) {
                this@TutorialContainerView.removeView(this@TutorialContainerView.lottieAnimationView)
            }

            this@TutorialContainerView.setVisibility(View.GONE)
        }
        // The overlay is hidden until showAnimation is called.
        this.setVisibility(View.GONE)
    }

    fun showAnimation(animationRes: Int, mainAction: () -> Unit, marginLeft: Float, marginTop: Float) {
        // With no context the call returns before the overlay becomes visible.
        val context = this.context ?: return
        this.setVisibility(View.VISIBLE)
        val lottieAnimationView = this.lottieAnimationView as? LottieAnimationView
        if (lottieAnimationView != null) {
            this.removeView(lottieAnimationView)
        }

        // Cleared so a tap on the new animation does not inherit completion from the previous one.
        this.animationCompleted = false
        val animationView = LottieAnimationView(context).apply {
            setAnimation(animationRes)
            // The 40 dp elevation draws the animation above its sibling views.
            this.elevation = dpToPx(context, 40f).toFloat()
            // Added at 250 by 350 dp; setMargins is called after addView.
            this@TutorialContainerView.addView(this, dpToPx(context, 250f), dpToPx(context, 350f))
            setMargins(marginLeft, marginTop)
            this@TutorialContainerView.lottieAnimationView = this
        }
        // The tap only triggers the main action once most of the animation has played
        animationView.addAnimatorUpdateListener(ValueAnimator.AnimatorUpdateListener { valueAnimation ->
            if (valueAnimation.animatedFraction > 0.8f) {
                // The listener never sets this back to false. For example, a tap at fraction 0.5
                // only dismisses, while a tap at 0.85 also runs mainAction.
                this@TutorialContainerView.animationCompleted = true
            }
        })
        // Each tap dismisses the overlay; mainAction runs only if animationCompleted is already
        // true.
        animationView.onClick {
            if (this@TutorialContainerView.lottieAnimationView != null) {
                this@TutorialContainerView.removeView(this@TutorialContainerView.lottieAnimationView)
            }
            this@TutorialContainerView.setVisibility(View.GONE)
            if (this@TutorialContainerView.animationCompleted) {
                mainAction()
            }
        }
        // Playback starts only after the update listener and tap handler are attached.
        animationView.playAnimation()
    }
}
