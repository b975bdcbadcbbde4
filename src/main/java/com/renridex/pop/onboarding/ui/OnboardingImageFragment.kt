/*
 * Shows one onboarding step image and moves the host activity to its next page when the image is
 * tapped. newInstance stores the drawable id in the fragment's arguments. After onCreateView
 * inflates the layout, onViewCreated calls setUpViews, which reads the id back and attaches the
 * tap handler. Both steps call requireView, so they must run after the view exists.
 */
package com.renridex.pop.onboarding.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.renridex.pop.R
import com.renridex.pop.onboarding.view.activity.OnboardingStepsActivity
import org.jetbrains.anko.sdk21.coroutines.onClick

/**
 * Bundle key shared by newInstance and showStepImage.
 */
private const val ARG_RESOURCE_ID = "resourceId"

class OnboardingImageFragment : Fragment() {

    private fun setUpViews() {
        showStepImage()
        setUpClickListener()
    }

    private fun showStepImage(){
        // Falls back to the step-1 drawable both when there are no arguments and when the key is
        // missing.
        val resourceId = arguments?.getInt(ARG_RESOURCE_ID, R.drawable.ic_onboarding_step_1) ?: R.drawable.ic_onboarding_step_1
        requireView().findViewById<ImageView>(R.id.onBoardingStepImageView).setImageResource(resourceId)
    }

    private fun setUpClickListener(){
        // The tap casts the host to OnboardingStepsActivity, so this fragment must live in that
        // activity.
        requireView().findViewById<ImageView>(R.id.onBoardingStepImageView).onClick {
            (activity as OnboardingStepsActivity).goToNextPage()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.fragment_onboarding_step_image, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        /**
         * The id is kept in arguments rather than in a field, so it is still there when the system
         * recreates the fragment.
         */
        @JvmStatic fun newInstance(resourceId: Int) : OnboardingImageFragment {
            val bundle = Bundle()
            bundle.putInt(ARG_RESOURCE_ID, resourceId)
            return OnboardingImageFragment().apply { arguments = bundle }
        }
    }

}
