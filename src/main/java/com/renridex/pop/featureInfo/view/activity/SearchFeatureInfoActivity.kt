/*
 * Shows a screen where the user picks one of four search providers for a feature named in the
 * launching intent, then returns the choice to the caller as an activity result. onCreate reads
 * the feature, builds a SearchViewModel for it, and only then wires observers and click listeners,
 * because both use the lateinit viewModel. Clicks only forward to the view model, and its LiveData
 * streams drive the screen. Each provider event highlights its row and shows the done button,
 * while providerIdData closes the screen.
 */
package com.renridex.pop.featureInfo.view.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.lifecycle.ViewModelProvider
import com.renridex.pop.R
import com.renridex.pop.feature.switches.SearchViewModel
import com.renridex.pop.feature.switches.SearchViewModelFactory
import com.renridex.pop.view.activity.BaseActivity
import com.renridex.pop.view.activity.BaseActivity.StatusBarColor
import com.renridex.poplib.manager.Feature

class SearchFeatureInfoActivity : BaseActivity() {

    /**
     * Assigned in onCreate before setUp runs; when the extra is missing, onCreate returns early
     * and setUp is skipped, so the uninitialized property is never read.
     */
    private lateinit var viewModel: SearchViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_feature_info)
        // If the extra is absent, the layout stays on screen with no listeners, no observers and
        // no result set.
        val featureName = intent.getStringExtra("EXTRA_FEATURE") ?: return
        // valueOf needs the exact name of a Feature constant; any other string throws
        // IllegalArgumentException and aborts onCreate.
        val feature = Feature.valueOf(featureName)

        // ViewModelProvider scoped to this activity returns the same view model instance across
        // configuration changes, so the factory's feature and application are only used when it is
        // first created.
        viewModel = ViewModelProvider(this, SearchViewModelFactory(feature, application))[SearchViewModel::class.java]
        setUp()
    }

    private fun setUp() {
        observeState()
        bindClickListeners()
        applyStatusBarColor(StatusBarColor.LAVENDER)
    }

    /**
     * Listeners change no views themselves; the visual update arrives through the matching
     * observer in observeState.
     */
    private fun bindClickListeners() {
        findViewById<ImageView>(R.id.closeImageView).setOnClickListener {
            viewModel.cancelSearch()
        }

        findViewById<RelativeLayout>(R.id.duckDuckGoLayout).setOnClickListener {
            viewModel.selectDuckDuckGo()
        }

        findViewById<RelativeLayout>(R.id.googleLayout).setOnClickListener {
            viewModel.selectGoogle()
        }

        findViewById<RelativeLayout>(R.id.bingLayout).setOnClickListener {
            viewModel.selectBing()
        }

        findViewById<RelativeLayout>(R.id.qwantLayout).setOnClickListener {
            viewModel.selectQwant()
        }

        // Tapping done does not close the screen directly; the screen finishes only when the view
        // model then emits on providerIdData.
        findViewById<Button>(R.id.doneButton).setOnClickListener {
            viewModel.enableSearch()
        }
    }

    private fun observeState() {
        // Returns the chosen provider to the caller, or cancels when none was chosen
        viewModel.providerIdData.observe(this) { providerId ->
            if (providerId != null) {
                // The launching intent is reused as the result data, so the caller gets back
                // EXTRA_FEATURE along with the selected provider id.
                intent.putExtra("EXTRA_SELECTED_SEARCH_PROVIDER", providerId)
                setResult(RESULT_OK, intent)
            } else {
                setResult(RESULT_CANCELED, intent)
            }

            // finish runs on every emission, null or not, and the following call replaces the
            // default exit animation with a slide toward the bottom.
            finish()
            overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
        }

        // The emitted value is ignored, and only the emission matters. This row gets the pale
        // lavender background and a visible check mark, while the other three are reset to dusk
        // and hidden, so only one row looks selected at a time.
        viewModel.duckDuckGoEventData.observe(this) {
            findViewById<RelativeLayout>(R.id.duckDuckGoLayout).setBackgroundResource(R.drawable.btn_pale_lavender_rounded_44)
            findViewById<RelativeLayout>(R.id.googleLayout).setBackgroundResource(R.drawable.btn_dusk_rounded_44)
            findViewById<RelativeLayout>(R.id.bingLayout).setBackgroundResource(R.drawable.btn_dusk_rounded_44)
            findViewById<RelativeLayout>(R.id.qwantLayout).setBackgroundResource(R.drawable.btn_dusk_rounded_44)
            findViewById<ImageView>(R.id.duckDuckGoCheckMarkImageView).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.googleCheckMarkImageView).visibility = View.GONE
            findViewById<ImageView>(R.id.bingCheckMarkImageView).visibility = View.GONE
            findViewById<ImageView>(R.id.qwantCheckMarkImageView).visibility = View.GONE
            // Nothing in this activity hides the done button again, so it stays visible once any
            // provider has been picked.
            findViewById<Button>(R.id.doneButton).visibility = View.VISIBLE
        }

        // Same pattern as the DuckDuckGo observer, with Google as the highlighted row.
        viewModel.googleEventData.observe(this) {
            findViewById<RelativeLayout>(R.id.duckDuckGoLayout).setBackgroundResource(R.drawable.btn_dusk_rounded_44)
            findViewById<RelativeLayout>(R.id.googleLayout).setBackgroundResource(R.drawable.btn_pale_lavender_rounded_44)
            findViewById<RelativeLayout>(R.id.bingLayout).setBackgroundResource(R.drawable.btn_dusk_rounded_44)
            findViewById<RelativeLayout>(R.id.qwantLayout).setBackgroundResource(R.drawable.btn_dusk_rounded_44)
            findViewById<ImageView>(R.id.duckDuckGoCheckMarkImageView).visibility = View.GONE
            findViewById<ImageView>(R.id.googleCheckMarkImageView).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.bingCheckMarkImageView).visibility = View.GONE
            findViewById<ImageView>(R.id.qwantCheckMarkImageView).visibility = View.GONE
            findViewById<Button>(R.id.doneButton).visibility = View.VISIBLE
        }

        // Same pattern, with Bing as the highlighted row.
        viewModel.bingEventData.observe(this) {
            findViewById<RelativeLayout>(R.id.duckDuckGoLayout).setBackgroundResource(R.drawable.btn_dusk_rounded_44)
            findViewById<RelativeLayout>(R.id.googleLayout).setBackgroundResource(R.drawable.btn_dusk_rounded_44)
            findViewById<RelativeLayout>(R.id.bingLayout).setBackgroundResource(R.drawable.btn_pale_lavender_rounded_44)
            findViewById<RelativeLayout>(R.id.qwantLayout).setBackgroundResource(R.drawable.btn_dusk_rounded_44)
            findViewById<ImageView>(R.id.duckDuckGoCheckMarkImageView).visibility = View.GONE
            findViewById<ImageView>(R.id.googleCheckMarkImageView).visibility = View.GONE
            findViewById<ImageView>(R.id.bingCheckMarkImageView).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.qwantCheckMarkImageView).visibility = View.GONE
            findViewById<Button>(R.id.doneButton).visibility = View.VISIBLE
        }

        // Same pattern, with Qwant as the highlighted row.
        viewModel.qwantEventData.observe(this) {
            findViewById<RelativeLayout>(R.id.duckDuckGoLayout).setBackgroundResource(R.drawable.btn_dusk_rounded_44)
            findViewById<RelativeLayout>(R.id.googleLayout).setBackgroundResource(R.drawable.btn_dusk_rounded_44)
            findViewById<RelativeLayout>(R.id.bingLayout).setBackgroundResource(R.drawable.btn_dusk_rounded_44)
            findViewById<RelativeLayout>(R.id.qwantLayout).setBackgroundResource(R.drawable.btn_pale_lavender_rounded_44)
            findViewById<ImageView>(R.id.duckDuckGoCheckMarkImageView).visibility = View.GONE
            findViewById<ImageView>(R.id.googleCheckMarkImageView).visibility = View.GONE
            findViewById<ImageView>(R.id.bingCheckMarkImageView).visibility = View.GONE
            findViewById<ImageView>(R.id.qwantCheckMarkImageView).visibility = View.VISIBLE
            findViewById<Button>(R.id.doneButton).visibility = View.VISIBLE
        }
    }
}
