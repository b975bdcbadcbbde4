/*
 * Final onboarding page, showing terms text with two links and a confirm button. onViewCreated
 * calls setUpTermsText. That method renders the string resource as HTML with two URLs filled in
 * and sends link taps to openLegalDocument. It then wires the confirm button to finish onboarding
 * through the host's view model. Opening a document first logs an analytics event, then starts
 * LegalDocumentActivity with the URL as an intent extra.
 */
package com.renridex.pop.onboarding.ui

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.renridex.pop.R
import com.renridex.pop.legalDocument.view.activity.LegalDocumentActivity
import com.renridex.pop.onboarding.view.activity.LinkClickListener
import com.renridex.pop.onboarding.view.activity.OnboardingStepsActivity
import com.renridex.poplib.manager.POPAnalyticsManager
import org.jetbrains.anko.sdk21.coroutines.onClick

class OnboardingWelcomeFragment(): Fragment() {

    private fun openLegalDocument(url: String) {
        POPAnalyticsManager.getInstance(requireContext()).sendOnBoardingOpenLegalDocumentEvent()
        val intent = Intent(activity, LegalDocumentActivity::class.java)
        // The extra key is a plain string, so the receiving activity must read it under exactly
        // this name.
        intent.putExtra("EXTRA_LEGAL_DOCUMENT_URL", url)
        startActivity(intent)
        // Runs right after startActivity, so the new screen slides in from the top while this one
        // stays in place.
        activity?.overridePendingTransition(R.anim.slide_in_top, R.anim.stay)
    }

    private fun setUpTermsText() {
        // The two URLs fill the format arguments of term_of_use in the order given. Html.fromHtml
        // then turns the result into styled text.
        requireView().findViewById<TextView>(R.id.termOfUseTextView).text = Html.fromHtml(getString(R.string.term_of_use, "https://legal.example/privacy/", "https://legal.example/terms/"))
        // Link taps reach openLegalDocument through onLinkClicked.
        requireView().findViewById<TextView>(R.id.termOfUseTextView).movementMethod = object : LinkClickListener() {
            override fun onLinkClicked(url : String) {
                openLegalDocument(url)
            }
        }
        // The confirm button is wired only after the terms text and link handling are in place.
        setUpConfirmButton()
    }

    private fun setUpConfirmButton() {
        // If the host is not OnboardingStepsActivity, a tap does nothing.
        requireView().findViewById<Button>(R.id.confirmationButton).onClick {
            (activity as? OnboardingStepsActivity)?.viewModel?.finishOnboarding()
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.fragment_onboarding_step_welcome, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpTermsText()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
