/*
 * Runs a three-slide onboarding flow on top of AppIntro and then hands off to HomeActivity.
 * onCreate first makes the status bar light and styles the indicator, buttons and Done text. It
 * then adds the slides. Done and Skip both let the base class react first, then call
 * navigateToHome.
 */
package com.renridex.pop.introSlider.view.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.renridex.pop.R
import com.renridex.pop.home.view.activity.HomeActivity
import com.renridex.pop.slides.view.fragment.FirstIntroSlide
import com.renridex.pop.slides.view.fragment.SecondIntroSlide
import com.renridex.pop.slides.view.fragment.ThirdIntroSlide
import com.github.paolorotolo.appintro.AppIntro
import com.jaeger.library.StatusBarUtil

class IntroSliderActivity : AppIntro() {
    /**
     * Finishing after starting HomeActivity removes the intro from the back stack, so Back from
     * home leaves the app instead of reopening the slides.
     */
    private fun navigateToHome() {
        startActivity(Intent(this, HomeActivity::class.java))
        finishAfterTransition()
    }

    fun setStatusBarLight(light: Boolean) {
        val title: Int
        // Light status-bar icons need API 23; below it only the StatusBarUtil helpers run and
        // systemUiVisibility is left alone.
        if (Build.VERSION.SDK_INT >= 23) {
            // Picks the bar colour: light gives broken_white, dark gives main_purple.
            title = if (light) {
                R.color.broken_white
            } else {
                R.color.main_purple
            }
            StatusBarUtil.setColorNoTranslucent(this@IntroSliderActivity, ContextCompat.getColor(this@IntroSliderActivity, title))
            if (light) {
                // OR-ing sets only the light-status-bar bit, so icons draw dark on the pale bar
                // and other system UI flags stay as they were.
                this@IntroSliderActivity.window.decorView.systemUiVisibility = this@IntroSliderActivity.window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                // AND with the inverted flag clears just that bit, restoring light icons for the
                // purple bar.
                this@IntroSliderActivity.window.decorView.systemUiVisibility = this@IntroSliderActivity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        } else if (light) {
            // Below API 23 the light case uses setColor instead of setColorNoTranslucent, and icon
            // colour is not changed.
            StatusBarUtil.setColor(this@IntroSliderActivity, ContextCompat.getColor(this@IntroSliderActivity, R.color.broken_white))
        } else {
            StatusBarUtil.setColorNoTranslucent(this@IntroSliderActivity, ContextCompat.getColor(this@IntroSliderActivity, R.color.main_purple))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarLight(true)
        // Skip is turned off here, yet onSkipPressed still routes to home exactly like Done.
        this.skipButtonEnabled = false
        this.setIndicatorColor(ContextCompat.getColor(this.applicationContext, R.color.main_purple), ContextCompat.getColor(this.applicationContext, R.color.light_purple))
        this.setColorSkipButton(ContextCompat.getColor(this.applicationContext, R.color.main_purple))
        this.setNextArrowColor(ContextCompat.getColor(this.applicationContext, R.color.main_purple))
        this.setSeparatorColor(ContextCompat.getColor(this.applicationContext, R.color.broken_white))
        this.setDoneText("Done")
        this.setDoneTextTypeface(R.font.gilroy_bold)
        this.setColorDoneText(ContextCompat.getColor(this.applicationContext, R.color.main_purple))
        // The second setDoneText call wins, so the button reads "DONE".
        this.setDoneText("DONE")
        // Slides appear in the order they are added.
        this.addSlide(FirstIntroSlide())
        this.addSlide(SecondIntroSlide())
        this.addSlide(ThirdIntroSlide())
    }

    override fun onDonePressed(currentFragment: Fragment?) {
        super.onDonePressed(currentFragment)
        this.navigateToHome()
    }

    override fun onSkipPressed(currentFragment: Fragment?) {
        super.onSkipPressed(currentFragment)
        this.navigateToHome()
    }
}
