/*
 * Shows a three-column grid of suggestion items that the user toggles, then opens the home screen
 * once the view model sends its close signal. onCreate sets the layout and obtains
 * SuggestionPickerViewModel before initViews, because the observers read viewModel. The item list,
 * selected count, loading state and close signal all arrive as LiveData. Item clicks and the
 * validate button go back to the model as toggleSelection and dismissAndSave calls.
 */
package com.renridex.pop.suggestionPicker.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.R
import com.renridex.pop.home.view.activity.HomeActivity
import com.renridex.pop.suggestion.picker.SuggestionItem
import com.renridex.pop.suggestion.viewmodel.SuggestionPickerViewModel
import com.renridex.pop.view.activity.BaseActivity
import org.jetbrains.anko.sdk21.coroutines.onClick
import eu.davidea.flexibleadapter.FlexibleAdapter

class SuggestionPickerActivity: BaseActivity(), FlexibleAdapter.OnItemClickListener {

    /**
     * Assigned in onCreate, so reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: SuggestionPickerViewModel

    // Back navigation is disabled on this screen.
    override fun onBackPressed() {}

    private fun navigateToHome() {
        startActivity(Intent(this, HomeActivity::class.java))
        // Finishing removes this screen from the back stack, so pressing back from home does not
        // return here.
        finishAfterTransition()
    }

    /**
     * Runs on every items emission, so each new list replaces the adapter and adds this activity
     * as its click listener again.
     */
    private fun setupRecyclerView(adapter: FlexibleAdapter<SuggestionItem>) {
        val layoutManager = GridLayoutManager(this, 3)
        val picker = findViewById<RecyclerView>( R.id.recyclerView)
        picker.layoutManager = layoutManager
        with(adapter) {
            addListener(this@SuggestionPickerActivity)
            setDisplayHeadersAtStartUp(true)
        }
        picker.adapter = adapter
    }

    private fun initViews() {
        applyStatusBarColor(BaseActivity.StatusBarColor.BROKEN_WHITE)
        observeViewModel()
        setupValidateButton()
    }

    private fun setupValidateButton() {
        val validateButton = findViewById<Button>(R.id.validateButton)
        validateButton.onClick {
            viewModel.dismissAndSave()
        }
    }

    private fun observeViewModel() {
        viewModel.items.observe(this, Observer {
            setupRecyclerView(it)
        })

        viewModel.selectedCount.observe(this, Observer {
            val totalSavedSizeTextView = findViewById<TextView>(R.id.totalSavedSizeTextView)
            // The count is shown with an MB suffix, so 12 becomes "12 MB".
            totalSavedSizeTextView.text = "$it MB"
        })

        viewModel.loading.observe(this, Observer(::setContentVisibility))

        viewModel.closeSignal.observe(this, Observer {
            navigateToHome()
        })
    }

    private fun setContentVisibility(show: Boolean) {
        // Content views are shown only while not loading: show true hides them and passes true to
        // setLoading.
        val z = !show
        findViewById<TextView>(R.id.titleTextView).visibility = if (z) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.subTitleTextView).visibility = if (z) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.totalSavedSizeTextView).visibility = if (z) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.validateButton).visibility = if (z) View.VISIBLE else View.GONE
        setLoading(R.color.main_purple, show)
    }

    override fun onItemClick(view: View?, position: Int): Boolean {
        // position is the adapter position and is passed straight to the view model.
        viewModel.toggleSelection(position)
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_suggestion_picker)
        // ViewModelProvider(this) returns the same model across configuration changes of this
        // activity.
        viewModel = ViewModelProvider(this).get(SuggestionPickerViewModel::class.java)
        initViews()
    }

}
