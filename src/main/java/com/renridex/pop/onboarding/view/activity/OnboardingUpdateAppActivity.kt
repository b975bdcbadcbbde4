/*
 * Holds the user on an update screen until the view model's update event fires, then ends the
 * task's activities and restarts onboarding at the steps pager. The main button only calls
 * showUpdate, and the observer drives the navigation. Back presses are ignored.
 */
package com.renridex.pop.onboarding.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.renridex.pop.R
import com.renridex.pop.onboarding.UpdateViewModel
import com.renridex.pop.view.activity.BaseActivity
import kotlinx.android.synthetic.main.activity_onboarding_update_app.*
import org.jetbrains.anko.sdk21.coroutines.onClick

class OnboardingUpdateAppActivity : BaseActivity() {
    private lateinit var viewModel: UpdateViewModel

    private fun navigateToSteps() {
        // finishAffinity closes this activity and any activities of the same affinity below it
        // before the steps screen starts. RESULT_CANCELED is the result returned.
        setResult(Activity.RESULT_CANCELED)
        finishAffinity()
        val intent = Intent(this, OnboardingStepsActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_left_fade, R.anim.slide_out_left_fade)
    }
    private fun setupViews() {
        observeViewModel()
        bindMainButton()
        setupWindow()
    }

    private fun bindMainButton() {
        mainButton.onClick { viewModel.showUpdate() }
    }

    private fun observeViewModel() {
        viewModel.update.observe(this, Observer { navigateToSteps() })
    }
    private fun setupWindow() {
        applyStatusBarColor(BaseActivity.StatusBarColor.BROKEN_WHITE)
    }
    override fun onBackPressed() {
        // Back navigation is disabled on this screen
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding_update_app)
        viewModel = ViewModelProvider(this).get(UpdateViewModel::class.java)
        // Runs before setupViews, so the defaults are applied before the update observer is
        // registered.
        viewModel.applyUpdateDefaults()
        setupViews()
    }

}
