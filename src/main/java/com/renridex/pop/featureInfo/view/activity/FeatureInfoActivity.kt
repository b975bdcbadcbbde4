/*
 * Shows an info screen for one feature, chosen by the EXTRA_FEATURE string. Its title, subtitle,
 * animation, button labels and beta badge all come from a FeatureViewModel built by
 * FeatureViewModelFactory. Close, enable and disable clicks go to the view model, and the screen
 * finishes with OK or CANCELED whenever enabledData emits. When the view model asks for the app
 * lock, AppLockActivity is started with request code 876. onActivityResult then reads the stored
 * lock mode and either enables app lock and the feature or cancels.
 */
package com.renridex.pop.featureInfo.view.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieAnimationView
import com.renridex.pop.R
import com.renridex.pop.appLock.view.activity.AppLockActivity
import com.renridex.pop.feature.switches.FeatureViewModel
import com.renridex.pop.feature.switches.FeatureViewModelFactory
import com.renridex.pop.view.activity.BaseActivity
import com.renridex.poplib.manager.Feature
import com.renridex.poplib.manager.LockMode
import com.renridex.poplib.manager.POPSharedPreferencesManager

class FeatureInfoActivity : BaseActivity() {
    private lateinit var viewModel: FeatureViewModel

    private fun initViews() {
        observeViewModel()
        setupClickListeners()
        applyStatusBarColor(BaseActivity.StatusBarColor.PALE_VIOLET)
    }

    private fun setupClickListeners() {
        findViewById<ImageView>(R.id.closeImageView).setOnClickListener {
            viewModel.cancelFeature()
        }
        findViewById<Button>(R.id.enableButton).setOnClickListener {
            viewModel.toggleFeature()
        }
        findViewById<Button>(R.id.disableButton).setOnClickListener {
            viewModel.disableFeature()
        }
    }

    private fun observeViewModel() {
        // LiveData hands each new observer its latest value, so these bindings also refill the
        // views after the activity is recreated.
        viewModel.titleRes.observe(this, {
            findViewById<TextView>(R.id.titleTextView).text = getString(it)
        })

        viewModel.subtitleRes.observe(this, {
            findViewById<TextView>(R.id.subtitleTextView).text = getString(it)
        })

        viewModel.animationRes.observe(this, {
            findViewById<LottieAnimationView>(R.id.animationView).setAnimation(it)
            findViewById<LottieAnimationView>(R.id.animationView).playAnimation()
        })

        // Only the labels change: in chat mode the same buttons still call toggleFeature and
        // disableFeature.
        viewModel.chatMode.observe(this, {
            if (it) {
                findViewById<Button>(R.id.enableButton).text = getString(R.string.feature_try_now)
                findViewById<Button>(R.id.disableButton).text = getString(R.string.feature_later)
            } else {
                findViewById<Button>(R.id.enableButton).text = getString(R.string.feature_enable)
                findViewById<Button>(R.id.disableButton).text = getString(R.string.feature_disable)
            }
        })

        viewModel.hasToggle.observe(this, {
            // GONE also frees the badge's layout space, unlike INVISIBLE.
            findViewById<ImageView>(R.id.betaImageView).visibility = if (it) View.VISIBLE else View.GONE
        })

        // Same closing contract as the other feature screens: true gives RESULT_OK, false
        // RESULT_CANCELED, and the screen always finishes.
        viewModel.enabledData.observe(this, {
            if (it) {
                setResult(Activity.RESULT_OK, intent)
            } else {
                setResult(Activity.RESULT_CANCELED, intent)
            }
            finish()
            overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
        })

        viewModel.appLockRequest.observe(this, {
            // This local intent shadows the activity's intent only inside the observer.
            val intent = Intent(
                    applicationContext,
                    AppLockActivity::class.java
                )
                intent.putExtra("APPLOCK_EXTRA_RESET", true)
                // 876 must stay equal to the request code checked in onActivityResult.
                startActivityForResult(intent, 876)
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The app lock is enabled, and the screen closes with RESULT_OK, only if its mode ended up
        // neither LATER nor DISABLED; otherwise the screen closes as cancelled.
        if (requestCode == 876) {
            // resultCode and data are not consulted; the persisted lock mode alone decides the
            // outcome.
            if (POPSharedPreferencesManager.appLockMode != LockMode.LATER && POPSharedPreferencesManager.appLockMode != LockMode.DISABLED) {
                viewModel.enableAppLock()
                viewModel.enableFeature()
            } else {
                viewModel.cancelFeature()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feature_info)
        // Without the extra nothing below runs, leaving viewModel uninitialized and no views bound
        // or listeners attached.
        intent.getStringExtra("EXTRA_FEATURE")?.let { featureInfo ->
            val feature = Feature.valueOf(featureInfo)
            val factory = FeatureViewModelFactory(feature, application)
            // ViewModelProvider keeps the same instance across configuration changes, so the
            // factory runs only when none exists yet.
            viewModel = ViewModelProvider(this, factory)[FeatureViewModel::class.java]
            initViews()
        }
    }

}
