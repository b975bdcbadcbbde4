/*
 * Shows a chat maintenance notice during onboarding and records through POPVariationManager that
 * it was shown. Its only button moves on to either the onboarding steps or the home screen,
 * depending on shouldShowIntro, and clears the task so this screen cannot be returned to. Back
 * presses are ignored, so the button is the only way forward.
 */
package com.renridex.pop.onboarding.view.activity

import android.content.Intent
import android.os.Bundle
import com.renridex.pop.R
import com.renridex.pop.home.view.activity.HomeActivity
import com.renridex.pop.view.activity.BaseActivity
import com.renridex.pop.view.activity.BaseActivity.StatusBarColor
import com.renridex.poplib.manager.POPVariationManager
import kotlinx.android.synthetic.main.activity_onboarding_chat_maintenance.*
import org.jetbrains.anko.sdk21.coroutines.onClick

class OnboardingMaintenanceActivity : BaseActivity()  {
    private fun navigateNext() {
        val intent =
            if (POPVariationManager.getInstance(application).shouldShowIntro()) {
                Intent(this, OnboardingStepsActivity::class.java)
            } else {
                Intent(this, HomeActivity::class.java)
            }
        // Clearing the task drops this activity and anything beneath it, so back from the next
        // screen does not return here.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finishAfterTransition()
    }

    private fun setupViews() {
        setupMainButton()
        applyBrokenWhiteBackground()
    }

    private fun setupMainButton() {
        mainButton.onClick { navigateNext() }
    }

    private fun applyBrokenWhiteBackground() {
        applyStatusBarColor(StatusBarColor.BROKEN_WHITE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding_chat_maintenance)
        setupViews()
        // Called on every onCreate, including recreation after a configuration change, after the
        // layout and button are set up.
        POPVariationManager.getInstance(this).didShowChatMaintenance()
    }

    // Back navigation is disabled on this screen.
    override fun onBackPressed() {}
}
