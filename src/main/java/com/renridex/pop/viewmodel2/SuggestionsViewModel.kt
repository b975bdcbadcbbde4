package com.renridex.pop.viewmodel2

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renridex.pop.suggestions.ui.LinkSuggestionItem
import com.renridex.pop.suggestions.ui.LoadMoreItem
import com.renridex.pop.suggestions.ui.SuggestionItem
import com.renridex.pop.utils.toSingleEvent
import com.renridex.poplib.manager.POPSuggestionManager
import com.renridex.poplib.manager.POPTutorialManager
import java.util.UUID

/**
 * items is a plain list rather than LiveData. Observers watch refreshSignal and then read items.
 */
class SuggestionsViewModel(application: Application)  : AndroidViewModel(application) {

    // LiveData signaling that the suggestions should be loaded or refreshed
    val loadEvent = MutableLiveData<POPSuggestionManager.LoadSuggestionDataEvent>()

    // Holds the list of suggestions displayed in the UI
    val items = ArrayList<SuggestionItem>()

    // LiveData to track whether the "Edit Interests" tutorial should be shown
    val showEditInterests = MutableLiveData(POPTutorialManager.getInstance(application).shouldShowEditInterests())

    // LiveData to trigger a pulse/refresh signal in UI components
    private val _refreshSignal = MutableLiveData<Unit>()
    /**
     * Carries no data; each emission means items has been rebuilt.
     */
    val refreshSignal: LiveData<Unit> = _refreshSignal.toSingleEvent()

    // Whether any suggestion category is selected
    val loading = MutableLiveData<Boolean>()

    // Reference to POPTutorialManager for managing tutorials
    private val tutorialManager = POPTutorialManager.getInstance(getApplication())

    // Reference to POPSuggestionManager for managing suggestions
    private val suggestionManager = POPSuggestionManager.getInstance(getApplication())

    // Unique identifier for the current suggestion request
    private var requestId = UUID.randomUUID().toString()

    // Tracks the key representing the currently selected categories
    private var categoriesKey = suggestionManager.getSelectedCategoriesKey()

    /**
     * Initializers and init blocks run in declaration order, so this block must stay below
     * requestId and suggestionManager, which loadSuggestions reads.
     */
    init {
        // Load suggestions as soon as the ViewModel is initialized
        loadSuggestions()
    }

    /**
     * Loads suggestions by posting a LoadSuggestionDataEvent.
     * If a loading operation is already in progress, it does not start a new one.
     */
    private fun loadSuggestions() {
        // If categories are selected, show loading state, otherwise do not
        loading.value = suggestionManager.getSelectedCategories().isNotEmpty()

        // Avoid redundant requests if a load is already in progress
        if (loadEvent.value?.isLoading == true)
            // loading is assigned before this guard, so it updates even when no new request is
            // sent. With no categories selected, loading is false but the request is still made.
            return

        // Request suggestions from POPSuggestionManager
        suggestionManager.loadAllSuggestions(loadEvent, requestId)
    }

    /**
     * Determines if the item at the given position is a LinkSuggestionItem.
     * @param position The position of the item in the list.
     * @return True if the item is a LinkSuggestionItem, false otherwise.
     */
    fun isAdItem(position: Int): Boolean {
        // The size check returns false for positions past the end. The trailing LoadMoreItem also
        // gives false.
        return position < items.size && items[position] is LinkSuggestionItem
    }

    /**
     * Reloads suggestions.
     */
    fun reload() {
        // Subject to the same in-progress guard, so a reload during a running load does nothing.
        loadSuggestions()
    }

    /**
     * Updates the suggestion list with new data.
     * @param isLoading Indicates whether more suggestions are being loaded.
     * @param suggestionsList The new list of suggestions to be displayed.
     */
    fun updateSuggestions(isLoading: Boolean, suggestionsList: List<POPSuggestionManager.Suggestion>) {
        // The list is rebuilt in full. It always ends with exactly one LoadMoreItem, even for an
        // empty input. For example, 3 suggestions give 4 items, with LoadMoreItem at index 3.
        items.clear()  // Remove old items

        // Add processed suggestions to the list
        suggestionsList.forEach { suggestion ->
            items += LinkSuggestionItem(
                suggestion.title,
                suggestion.url,
                suggestion.domain,
                suggestion.imageUrl,
                suggestion.category
            )
        }

        // Add a "Load More" item at the end of the list
        items += LoadMoreItem(isLoading)

        // Trigger UI refresh
        _refreshSignal.value = Unit
    }

    /**
     * Handles category changes by resetting the request and reloading suggestions if necessary.
     */
    fun onCategoriesChanged() {
        val selectedCategoriesKey = suggestionManager.getSelectedCategoriesKey()
        // Runs only when the category key differs, so repeated calls with the same selection keep
        // the current request.
        if (categoriesKey != selectedCategoriesKey) {
            categoriesKey = selectedCategoriesKey
            // A fresh id tags the new request so it can be told apart from the old one. Replacing
            // loadEvent with a not-loading event clears the isLoading guard in loadSuggestions,
            // which would otherwise skip this load while the old one runs.
            requestId = UUID.randomUUID().toString()

            // Reset load event with an empty list before loading new data
            loadEvent.value = POPSuggestionManager.LoadSuggestionDataEvent(false, listOf(), requestId)

            // Reload suggestions with the updated categories
            loadSuggestions()
        }
    }

    /**
     * Refreshes the "Edit Interests" tutorial state based on tutorial manager settings.
     */
    fun refreshEditInterests() {
        showEditInterests.value = POPTutorialManager.getInstance(getApplication()).shouldShowEditInterests()
    }

    /**
     * Consumes the "Edit Interests" tutorial and disables it.
     * @return True if the tutorial was consumed, false otherwise.
     */
    fun consumeEditInterests(): Boolean {
        // Returns true only the first time. After disableEditInterests, later calls return false.
        return if (tutorialManager.shouldShowEditInterests()) {
            tutorialManager.disableEditInterests()
            showEditInterests.value = false
            true
        } else {
            false
        }
    }
}
