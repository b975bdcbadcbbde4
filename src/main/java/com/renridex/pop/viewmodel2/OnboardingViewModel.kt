package com.renridex.pop.viewmodel2

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renridex.pop.utils.toSingleEvent
import com.renridex.poplib.manager.Feature
import com.renridex.poplib.manager.POPFeatureManager
import com.renridex.poplib.manager.POPSharedPreferencesManager
import com.renridex.poplib.manager.POPSuggestionManager

/**
 *   OnboardingViewModel: Manages onboarding logic
 *
 *   This ViewModel manages **onboarding logic**, including:
 *   - Loading available suggestion categories
 *   - Managing user-selected categories
 *   - Enforcing selection rules (e.g., at least one category must be selected)
 *   - Saving user preferences through `POPSharedPreferencesManager`
 *   - Enabling necessary features after onboarding completion
 *
 * Responsibilities:
 * - **Load available categories**
 *   - Reads the suggestion categories from `POPSuggestionManager.SuggestionCategory`
 *   - Transforms them into string representations for UI binding
 *   - Updates LiveData to notify observers when categories are available
 *
 * - **Manage selected categories**
 *   - Allows users to toggle category selection (`toggleCategory`)
 *   - Enforces a rule: **At least one category must be selected** (`canContinue`)
 *   - Keeps track of selected category indices in `selectedCategories`
 *
 * - **Save user preferences**
 *   - Stores the selected categories through `POPSharedPreferencesManager` (`saveSelection`)
 *   - Resets suggestion manager state by calling `resetSuggestions()`
 *
 * - **Trigger post-onboarding actions**
 *   - Enables the news feature (`POPFeatureManager.enableFeature`)
 *
 **/
class OnboardingViewModel(application: Application) : AndroidViewModel(application) {
    // LiveData exposing the available category names
    private val _categoryNames = MutableLiveData<List<String>>()
    val categoryNames: LiveData<List<String>> = _categoryNames.toSingleEvent()
    
    // LiveData tracking indices of selected categories
    private val _selectedIndices = MutableLiveData<List<Int>>()
    val selectedIndices: LiveData<List<Int>> = _selectedIndices.toSingleEvent()

    // LiveData determining if "Continue" button should be enabled
    val canContinue = MutableLiveData<Boolean>()
    
    // Reference to POPSuggestionManager (singleton)
    private val suggestionManager = POPSuggestionManager.getInstance(getApplication())

    // List of available suggestion categories
    private val categories = POPSuggestionManager.SuggestionCategory.values()
    
    // Mutable list to store indices of selected categories
    private val selectedCategories = mutableListOf<Int>()

    /**
     * Toggles category selection on or off for a given index.
     * @param index The index of the category to toggle.
     */
    fun toggleCategory(index: Int) {
        if (selectedCategories.contains(index)) {
            // On a MutableList<Int> this removes the value, not the element at that position, so
            // it undoes the matching add.
            selectedCategories.remove(index)
        } else {
            // New indices are appended, so the list keeps the order of selection, and
            // saveSelection stores names in that order.
            selectedCategories.add(index)
        }

        // Update UI to reflect the new selection state
        _selectedIndices.value = (selectedCategories)

        // Enforce the rule: User must select at least one category before continuing
        canContinue.value = (selectedCategories.isNotEmpty())
    }

    /**
     * Loads the available suggestion categories and updates the UI.
     * Also initializes the user's previously selected categories.
     */
    fun loadCategories() {
        // Fetch available suggestion categories and convert them to string names
        _categoryNames.value = ( categories.map { it.toString() })

        // Load previously selected categories from `POPSuggestionManager`. The list is cleared
        // first, so a screen recreated on the same view model does not add them twice.
        selectedCategories.clear()
        suggestionManager.getSelectedCategories().forEach { category ->
            val index = categories.indexOfFirst { it == category }
            // indexOfFirst gives -1 for a stored category that is not in the current enum, and
            // such entries are dropped.
            if (index != -1) {
                selectedCategories.add(index)
            }
        }

        // Update UI with loaded selections
        _selectedIndices.value = (selectedCategories)
        // With no stored selection, Continue starts disabled until toggleCategory adds one.
        canContinue.value = (selectedCategories.isNotEmpty())
    }

    /**
     * Saves the selected categories to persistent storage and updates the system.
     * Also enables necessary features post-onboarding.
     */
    fun saveSelection() {
        // Convert selected category indices into category names
        val categoryNames = selectedCategories.map { categories[it].toString() }
        // The names stored are enum toString values, mapped back through categories. canContinue
        // only informs the UI, so an empty selection can still be saved here.
        POPSharedPreferencesManager.selectedOnboardingCategories = categoryNames

        // Reset suggestion manager to apply new category selections
        suggestionManager.resetSuggestions()
        
        // Enable the news feature after onboarding completion
        val featureManager = POPFeatureManager.getInstance(getApplication())
        // This runs only after the preferences write and the suggestion reset.
        featureManager.enableFeature(Feature.NEWS)
    }
}
