/*
 * Presents the ad blocker feature screen in the shared feature-info layout, with fixed texts and
 * animation, and reports the user's decision to the caller as an activity result. Close, enable
 * and disable clicks go to AdblockerViewModel. If the view model reports the blocker disabled,
 * enabling first shows a performance-warning dialog and sends the answer to analytics. The screen
 * finishes itself from the enabledData observer, so the view model must exist before initViews
 * registers it.
 */
package com.renridex.pop.featureInfo.view.activity

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieAnimationView
import com.renridex.pop.R
import com.renridex.pop.feature.switches.AdblockerViewModel
import com.renridex.pop.view.activity.BaseActivity
import com.renridex.poplib.manager.POPAnalyticsManager
import java.util.Locale

class FeatureAdBlockerActivity : BaseActivity() {
    private lateinit var viewModel: AdblockerViewModel

    private fun initViews() {
        bindTexts()
        setupAnimation()
        observeResult()
        setupClickListeners()
        applyStatusBarColor(BaseActivity.StatusBarColor.PALE_VIOLET)
    }

    private fun setupAnimation() {
        // Loads the adblocker animation into the view before starting playback; both calls look up
        // the same view.
        findViewById<LottieAnimationView>(R.id.animationView).setAnimation(R.raw.feature_adblocker)
        findViewById<LottieAnimationView>(R.id.animationView).playAnimation()
    }

    private fun setupClickListeners() {
        findViewById<ImageView>(R.id.closeImageView).setOnClickListener {
            viewModel.cancelAdblocker()
        }
        findViewById<Button>(R.id.enableButton).setOnClickListener {
            if (viewModel.isAdblockerDisabled()) {
                // Enabling waits for confirmation here; choosing no only logs the answer and
                // leaves the screen open with nothing changed.
                showAlert(
                    getString(R.string.adblock_content_2),
                    getString(R.string.yes).uppercase(Locale.getDefault()),
                    {
                        // The second analytics flag is true on this screen and false on the
                        // tracker shield screen.
                        POPAnalyticsManager.getInstance(this).sendPerformanceWarningPopup(true, true)
                        viewModel.enableAdblocker()
                    },
                    getString(R.string.no_thanks).uppercase(Locale.getDefault()),
                    {
                        POPAnalyticsManager.getInstance(this).sendPerformanceWarningPopup(false, true)
                    }
                )
            } else {
                viewModel.enableAdblocker()
            }
        }
        findViewById<Button>(R.id.disableButton).setOnClickListener {
            viewModel.disableAdblocker()
        }
    }

    private fun observeResult() {
        // Any emission closes the screen: true returns RESULT_OK, false RESULT_CANCELED, each
        // carrying the launching intent back as result data.
        viewModel.enabledData.observe(this, {
            if (it) {
                setResult(Activity.RESULT_OK, intent)
            } else {
                setResult(Activity.RESULT_CANCELED, intent)
            }
            finish()
            // Must come after finish so the stay and slide_out_bottom animations replace this
            // close's default transition.
            overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
        })
    }

    private fun bindTexts() {
        findViewById<Button>(R.id.enableButton).text = getString(R.string.feature_enable)
        findViewById<Button>(R.id.disableButton).text = getString(R.string.feature_disable)
        findViewById<TextView>(R.id.titleTextView).text = getString(R.string.feature_adblocker_title)
        findViewById<TextView>(R.id.subtitleTextView).text = getString(R.string.feature_adblocker_subtitle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feature_info)
        // Created before initViews, since every listener and observer there reads the lateinit
        // viewModel.
        viewModel = ViewModelProvider(this)[AdblockerViewModel::class.java]
        initViews()
    }
}
