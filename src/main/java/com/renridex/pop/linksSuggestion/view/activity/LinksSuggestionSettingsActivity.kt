/*
 * Shows ten fixed category buttons for link suggestions and keeps their labels, highlight state
 * and the validate button in step with OnboardingViewModel. onCreate asks the view model to load
 * categories, then registers observers, click listeners and the button list. The observers relabel
 * buttons from the category names, restyle them from the selected indices and toggle the validate
 * button from canContinue. A tapped button's tag is read as its index and toggled in the view
 * model. Closing returns RESULT_CANCELED without saving; validating saves the selection and
 * returns RESULT_OK.
 */
package com.renridex.pop.linksSuggestion.view.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.renridex.pop.R
import com.renridex.pop.view.activity.BaseActivity
import com.renridex.pop.viewmodel2.OnboardingViewModel
import kotlinx.android.synthetic.main.activity_links_suggestion_settings.*
import org.jetbrains.anko.sdk21.coroutines.onClick

class LinksSuggestionSettingsActivity : BaseActivity() {

    /**
     * Stays null until setupButtonGroup runs, so until then the ?. calls below do nothing.
     */
    private var buttons: List<Button>? = null
    private lateinit var viewModel: OnboardingViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_links_suggestion_settings)
        viewModel = ViewModelProvider(this)[OnboardingViewModel::class.java]
        this.viewModel.loadCategories()
        initialize()
    }

    /* Set button labels */
    private fun setButtonLabels(categoriesList: List<String>) {
        // Name i labels the button at position i, so the names must come in the same order as the
        // buttons list; for example "TECHNOLOGY" becomes "Technology".
        categoriesList.forEachIndexed { i, s ->
            buttons?.get(i)?.text = s.lowercase().replaceFirstChar { it.uppercase() }
        }
    }

    /* Set button states based on selected indices */
    private fun setButtonStates(selectedButtonsIndexes : List<Int>){
        // Each button is restyled on every update: with indices [0, 3], technology and planet turn
        // red with white text and all others turn translucent white with purple text.
        buttons?.forEachIndexed { i, view ->
            when(i){
                in selectedButtonsIndexes -> {
                    view.background = getDrawable(R.drawable.btn_red_rounded_24)
                    view.setTextColor(ContextCompat.getColor(this, R.color.white))
                }
                !in selectedButtonsIndexes -> {
                    view.background = getDrawable(R.drawable.btn_white_alpha_50_rounded_24)
                    view.setTextColor(ContextCompat.getColor(this, R.color.main_purple))
                }
            }
        }
    }

    /* Initialize the activity */
    private fun initialize() {
        // Observers can be registered before the buttons exist because LiveData only delivers
        // values once the activity is started, after onCreate has filled the list.
        setupObservers()
        setupClickListeners()
        setupButtonGroup()
    }

    /* Setup click listeners for the activity */
    private fun setupClickListeners() {
        closeImageView.onClick {
            /* Close without saving preferences */
            setResult(RESULT_CANCELED, intent)
            finish()
        }
        validateButton.onClick {
            /* Save selection and close */
            viewModel.saveSelection()
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    /* Setup observers for ViewModel data */
    private fun setupObservers() {
        viewModel.categoryNames.observe(this) { categoriesList ->
            setButtonLabels(categoriesList)
        }
        viewModel.selectedIndices.observe(this) { selectedButtonsIndexes ->
            setButtonStates(selectedButtonsIndexes)
        }
        viewModel.canContinue.observe(this) { canContinue ->
            validateButton.visibility = if (canContinue) View.VISIBLE else View.GONE
        }
    }

    /* Setup the button group */
    private fun setupButtonGroup(){
        applyStatusBarColor(StatusBarColor.LAVENDER)
        buttons = listOf(
            btn_links_suggestion_settings_technology,
            btn_links_suggestion_settings_business,
            btn_links_suggestion_settings_culture,
            btn_links_suggestion_settings_planet,
            btn_links_suggestion_settings_health,
            btn_links_suggestion_settings_money,
            btn_links_suggestion_settings_sport,
            btn_links_suggestion_settings_travel,
            btn_links_suggestion_settings_security,
            btn_links_suggestion_settings_religions
        )
    }

    /* Custom finish activity animation */
    @Suppress("DEPRECATION")
    override fun finish() {
        super.finish()
        // Runs after super.finish() so the screen below stays put while this one slides out
        // downward.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
    }

    /* Handle button click events */
    fun onButtonClicked(view: View) {
        // The tag must parse as an Int that matches the button's position in the buttons list, or
        // toInt() throws.
        view.tag.toString().toInt().let { viewModel.toggleCategory(it) }
    }

}
