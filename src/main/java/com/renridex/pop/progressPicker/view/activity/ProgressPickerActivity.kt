/*
 * Shows a three-column grid of items from WebappSetupViewModel that the user toggles and then
 * confirms. The activity only passes input along: item clicks call toggleItem, and the confirm,
 * close and start buttons all call confirmSelection. LiveData observers drive the grid, progress
 * bar, subtitle and button visibility. When refreshEvent fires, the activity opens HomeActivity
 * and finishes itself.
 */
package com.renridex.pop.progressPicker.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.renridex.pop.R
import com.renridex.pop.home.view.activity.HomeActivity
import com.renridex.pop.servicepicker.ServicePickerItem
import com.renridex.pop.setup.viewmodel.WebappSetupViewModel
import com.renridex.pop.view.activity.BaseActivity
import kotlinx.android.synthetic.main.activity_progress_picker.*
import org.jetbrains.anko.sdk21.coroutines.onClick
import eu.davidea.flexibleadapter.FlexibleAdapter

class ProgressPickerActivity : BaseActivity(), FlexibleAdapter.OnItemClickListener {

    lateinit var viewModel : WebappSetupViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_progress_picker)
        // Must be assigned before setupViews, because the observers and click handlers read this
        // lateinit field and would throw if it were still unset.
        viewModel = ViewModelProvider(this).get(WebappSetupViewModel::class.java)
        setupViews()
    }

    private fun navigateToHome() {
        val homeIntent = Intent(this, HomeActivity::class.java)
        startActivity(homeIntent)
        finishAfterTransition()
    }

    private fun setupRecyclerView(viewAdapter: FlexibleAdapter<ServicePickerItem>) {
        val viewManager = GridLayoutManager(this, 3)

        recyclerView.apply {
            layoutManager = viewManager
        }

        viewAdapter.apply {
            // Hands over this activity, which implements FlexibleAdapter.OnItemClickListener; its onItemClick below toggles the item at the
            // given position.
            addListener(this@ProgressPickerActivity)
            setDisplayHeadersAtStartUp(true)
        }

        // Runs on every items emission, so each new adapter gets the grid layout manager and this
        // click listener before being attached.
        recyclerView.adapter = viewAdapter
    }

    private fun setupViews() {
        applyStatusBarColor(BaseActivity.StatusBarColor.BROKEN_WHITE)
        observeViewModel()
        bindClickListeners()
        // The container is shown unconditionally; its child views are then shown or hidden by the
        // loading and canAddMore observers.
        progressLinearLayout.visibility = View.VISIBLE
    }

    private fun bindClickListeners() {
        button_confirm_progress_picker.setOnClickListener {
            viewModel.confirmSelection()
        }

        closeButton.onClick {
            viewModel.confirmSelection()
        }

        startButton.onClick {
            viewModel.confirmSelection()
        }
    }

    private fun observeViewModel() {
        // items emits a whole FlexibleAdapter rather than a list, so each value replaces the
        // grid's adapter outright.
        viewModel.items.observe(this, Observer { viewAdapter -> // view adapter
            setupRecyclerView(viewAdapter)
        })

        viewModel.loading.observe(this, Observer {
            applyProgressState(it)
        })

        viewModel.refreshEvent.observe(this, Observer {
            navigateToHome()
        })

        viewModel.progress.observe(this, Observer {
            pickerProgressBar.progress = it
        })

        viewModel.message.observe(this, Observer {
            progressSubTitleTextView.text = it
        })

        // Shares pickerProgressBar, progressSubTitleTextView and startButton with
        // applyProgressState, so whichever observer runs last decides their visibility.
        viewModel.canAddMore.observe(this, Observer {
            if(it) {
                pickerProgressBar.visibility = View.VISIBLE
                progressSubTitleTextView.visibility = View.VISIBLE

                startButton.visibility = View.GONE
            }
            else {
                pickerProgressBar.visibility = View.GONE
                progressSubTitleTextView.visibility = View.GONE

                startButton.visibility = View.VISIBLE
            }
        })
    }

    /**
     * For example, loading=false shows all five views, including startButton even if
     * canAddMore=true had hidden it. loading=true hides them and passes true to setLoading.
     */
    private fun applyProgressState(loading: Boolean) {
        val doneLoading = !loading
        progressTitleTextView.visibility = if (doneLoading) View.VISIBLE else View.GONE
        pickerProgressBar.visibility = if (doneLoading) View.VISIBLE else View.GONE
        progressSubTitleTextView.visibility = if (doneLoading) View.VISIBLE else View.GONE
        recyclerView.visibility = if (doneLoading) View.VISIBLE else View.GONE
        startButton.visibility = if (doneLoading) View.VISIBLE else View.GONE
        setLoading(R.color.main_purple, loading)
    }

    override fun onItemClick(view: View?, position: Int): Boolean {
        viewModel.toggleItem(position)
        return true
    }

    /**
     * Skipping the super call means the system back action does nothing on this screen.
     */
    override fun onBackPressed() {
        // Disable user backpress
    }
}
