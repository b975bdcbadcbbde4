/*
 * Three onboarding slide fragments share one layout: each subclass only passes a drawable id, and
 * IntroSlide sets it on the layout's image view once the view exists.
 */
package com.renridex.pop.slides.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.renridex.pop.R

/**
 * A slide of IntroSliderActivity: one of the intro step images, as on the onboarding steps.
 */
abstract class IntroSlide(private val imageResId: Int) : Fragment(R.layout.fragment_onboarding_step_image) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The image view must be in fragment_onboarding_step_image, the layout given to Fragment's
        // constructor.
        view.findViewById<ImageView>(R.id.onBoardingStepImageView).setImageResource(imageResId)
    }
}

class FirstIntroSlide : IntroSlide(R.drawable.onboarding_step_one)

class SecondIntroSlide : IntroSlide(R.drawable.onboarding_step_two)

class ThirdIntroSlide : IntroSlide(R.drawable.onboarding_step_three)
