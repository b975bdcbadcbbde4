/*
 * Shows the home search bar: a search field, an incognito icon, a clear-tabs icon and a
 * search-provider dropdown, all driven by a HomeSearchViewModel shared with the host activity.
 * onCreate gets the view model from the activity's ViewModelProvider and keeps the activity as a
 * HomeSearchListener when it implements that interface. onViewCreated then binds the click
 * handlers, subscribes to the view model's LiveData and calls refresh, so onCreate must have set
 * viewModel first. The adapter, selected provider id, title and tab count flow from the view model
 * into the dropdown, a toast and the clear icon. Dropdown picks go back through setSearchProvider
 * and onProviderChanged, and confirming the clear dialog clears cookies before calling
 * onClearTabs.
 */
package com.renridex.pop.addcontact2

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.renridex.pop.R
import com.renridex.pop.searchprovider.SearchProviderAdapter
import com.renridex.pop.searchprovider.SearchProviderItem
import com.renridex.pop.feature.tabs.HomeSearchViewModel
import com.renridex.pop.home.view.custom.ToastType
import com.renridex.pop.utils.dpToPx
import com.renridex.pop.view.activity.BaseActivity
import com.renridex.pop.view.base.BaseFragment
import com.renridex.poplib.manager.POPAuthManager
import com.renridex.poplib.model.SearchProviders
import com.google.firebase.perf.FirebasePerformance
import kotlinx.android.synthetic.main.fragment_home_search.*
import org.jetbrains.anko.sdk21.coroutines.onClick

class HomeSearchFragment : BaseFragment(), AdapterView.OnItemSelectedListener {

    private var listener: HomeSearchListener? = null

    lateinit var viewModel: HomeSearchViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        // The trace times super.onCreate plus the view model and listener lookup, and stops right
        // after them.
        val trace = FirebasePerformance.startTrace("onCreate|HomeSearchFragment")

        super.onCreate(savedInstanceState)
        // The view model is scoped to the activity, so other fragments of that activity get the
        // same instance; listener stays null when the activity is not a HomeSearchListener, and
        // each listener call below then does nothing.
        activity?.let { activity ->
            viewModel = ViewModelProvider(activity).get(HomeSearchViewModel::class.java)
            listener = activity as? HomeSearchListener
        }
        trace.stop()

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_home_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupFragment()
        // By this point setupFragment has attached every observer to viewLifecycleOwner.
        viewModel.refresh()
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        parent?.let {
            // The cast throws if the dropdown's adapter holds anything other than
            // SearchProviderItem.
            val searchItem = it.getItemAtPosition(position) as SearchProviderItem
            viewModel.setSearchProvider(searchItem.searchProvider.id)
            listener?.onProviderChanged()
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    private fun observeViewModel() {
        // Returns without registering any observer when the fragment has no activity.
        val activity = activity ?: return
        // These observers follow this fragment's view lifecycle.
        viewModel.providerAdapterLiveData.observe(viewLifecycleOwner, Observer { adapter ->
            populateProviderDropdown(adapter)
        })

        // The view model gives the provider's id; the dropdown lists the providers in their
        // declaration order, so the id's index there is its position.
        viewModel.selectedProviderId.observe(viewLifecycleOwner, Observer { providerId ->
            setProviderSelection(SearchProviders.values().indexOfFirst { it.id == providerId })
        })

        viewModel.selectedTitle.observe(viewLifecycleOwner, Observer { s ->
            notifySearchEngineChanged(s)
        })

        // A missing count also shows the clear button
        viewModel.tabCount.observe(viewLifecycleOwner, Observer { i ->
            setClearButtonVisible(i != 0)
        })

    }

    private fun notifySearchEngineChanged(searchEngine: String) {
        // Throws when the host is not a BaseActivity or the fragment is detached.
        val activity = activity as BaseActivity
        // The title is shown in a custom toast; 120 dp is converted to pixels with the activity's
        // density before being passed.
        activity.showCustomToast(
            ToastType.SEARCH_ENGINE_UPDATED,
            searchEngine,
            activity.dpToPx(120f),
            0
        )
    }

    /**
     * Each new adapter from the view model replaces the dropdown's items.
     */
    private fun populateProviderDropdown(adapter: SearchProviderAdapter) {
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        favouriteSearchProviderDropdown.apply {
            this.adapter = adapter
        }
    }

    /**
     * currentSelection is -1 when no SearchProviders entry has the observed id.
     */
    private fun setProviderSelection(currentSelection: Int) {
        favouriteSearchProviderDropdown
            .apply {
                setSelection(currentSelection)
            }
    }

    private fun setClearButtonVisible(hasTabs: Boolean) {
        // A count of 0 hides the icon with GONE, so it takes no layout space.
        if (hasTabs) {
            searchBarClearImageView.visibility = View.VISIBLE
        } else {
            searchBarClearImageView.visibility = View.GONE
        }
    }

    private fun setupFragment() {
        bindClickListeners()
        observeViewModel()
    }

    private fun bindClickListeners() {
        searchBarEditText
            .onClick {
                listener?.onSearchClicked()
            }

        searchBarIncognitoImageView
            .onClick {
                showIncognitoDialog()
            }

        searchBarClearImageView
            .onClick {
                showClearTabsDialog()
            }

        // The fragment itself handles selections, routing them to onItemSelected.
        favouriteSearchProviderDropdown
            .apply {
                onItemSelectedListener = this@HomeSearchFragment
            }
    }

    private fun showClearTabsDialog() {
        val activity = activity ?: return

        AlertDialog.Builder(activity)
            .apply {
                setMessage(getString(R.string.clear_tabs))
                // Only the Yes button clears cookies through POPAuthManager, and it does so before
                // the listener is told.
                setPositiveButton(R.string.yes) { _, _ ->
                    POPAuthManager
                        .getInstance(activity)
                        .clearCookies()

                    listener?.onClearTabs()
                }
                // No cancels the dialog through the shared NegativeCancelListener.
                setNegativeButton(R.string.no, NegativeCancelListener)
            }
            .show()
    }

    private fun showIncognitoDialog() {
        val activity = activity ?: return
        AlertDialog.Builder(activity)
            .apply {
                setMessage(getString(R.string.home_search_incognito_popup))
                // The single OK button only cancels the dialog.
                setPositiveButton(R.string.ok, PositiveCancelListener)
            }
            .show()
    }

    override fun onBackPressed(): Boolean {
        return true
    }
}
