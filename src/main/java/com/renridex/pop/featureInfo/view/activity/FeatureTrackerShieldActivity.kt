/*
 * Presents the tracker shield feature screen, laid out and driven like the ad blocker screen but
 * backed by ShieldViewModel and the shield texts and animation. Clicks go to the view model. When
 * it reports the shield disabled, enabling first shows the performance-warning dialog and logs the
 * answer with the second analytics flag false. The enabledData observer sets OK or CANCELED and
 * finishes the screen.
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
import com.renridex.pop.feature.switches.ShieldViewModel
import com.renridex.pop.view.activity.BaseActivity
import com.renridex.poplib.manager.POPAnalyticsManager
import java.util.Locale

class FeatureTrackerShieldActivity : BaseActivity() {
    private lateinit var viewModel: ShieldViewModel

    private fun initViews() {
        bindTexts()
        setupAnimation()
        observeResult()
        setupClickListeners()
        applyStatusBarColor(BaseActivity.StatusBarColor.PALE_VIOLET)
    }

    private fun setupAnimation() {
        // Sets the shield animation before starting playback on the same view.
        findViewById<LottieAnimationView>(R.id.animationView).setAnimation(R.raw.feature_shield)
        findViewById<LottieAnimationView>(R.id.animationView).playAnimation()
    }

    private fun setupClickListeners() {
        findViewById<ImageView>(R.id.closeImageView).setOnClickListener {
            viewModel.cancelShield();
        }
        findViewById<Button>(R.id.enableButton).setOnClickListener {
            // Confirmation is asked only while the shield is disabled; declining logs the answer
            // and changes nothing.
            if (viewModel.isShieldDisabled() ) {
                showAlert(
                    getString(R.string.adblock_content_2),
                    getString(R.string.yes).uppercase(Locale.getDefault()),
                    {
                        POPAnalyticsManager.getInstance(this).sendPerformanceWarningPopup(true, false)
                        viewModel.enableShield()
                    },
                    getString(R.string.no_thanks).uppercase(Locale.getDefault()),
                    {
                        POPAnalyticsManager.getInstance(this).sendPerformanceWarningPopup(false, false)
                    }
                )
            } else {
                viewModel.enableShield()
            }
        }
        findViewById<Button>(R.id.disableButton).setOnClickListener {
            viewModel.disableShield();
        }
    }

    private fun observeResult() {
        // Every emission ends the screen, returning the launching intent with RESULT_OK for true
        // and RESULT_CANCELED for false.
        viewModel.enabledData.observe(this, {
            if (it) {
                setResult(Activity.RESULT_OK, intent)
            } else {
                setResult(Activity.RESULT_CANCELED, intent)
            }
            finish()
            // Placed after finish so the custom exit animations apply to this close.
            overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
        })
    }

    private fun bindTexts() {
        findViewById<Button>(R.id.enableButton).text = getString(R.string.feature_enable)
        findViewById<Button>(R.id.disableButton).text = getString(R.string.feature_disable)
        findViewById<TextView>(R.id.titleTextView).text = getString(R.string.feature_shield_title)
        findViewById<TextView>(R.id.subtitleTextView).text = getString(R.string.feature_shield_subtitle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feature_info)
        // No factory is passed, so ShieldViewModel is built by the provider's default factory; it
        // must exist before initViews uses it.
        viewModel = ViewModelProvider(this)[ShieldViewModel::class.java]
        initViews()
    }


}
