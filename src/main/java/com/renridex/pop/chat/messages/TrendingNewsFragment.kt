/*
 * Shows trending suggestions in a single horizontal row, with a progress bar while the list is
 * empty. onCreate builds the view model and takes the parent fragment as the click listener.
 * onViewCreated shows the loader, creates the adapter and recycler, and then observes the view
 * model's live data, passing each event's suggestions to the adapter. An adapter data observer
 * recomputes the loader's visibility whenever items change, are inserted or are removed. Clicks go
 * to the listener with the suggestion's title, URL and image URL. setupRecyclerView must run
 * before observeSuggestions, because the adapter is lateinit.
 */
package com.renridex.pop.chat.messages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.R
import com.renridex.pop.capture.model.TrendingNewsViewModel
import com.renridex.pop.capture.model.TrendingNewsViewModelFactory
import com.renridex.pop.forward.SuggestionAdapter
import com.renridex.pop.forward.SuggestionClickListener
import com.renridex.pop.home.contract.SuggestionListener
import com.renridex.poplib.manager.POPSuggestionManager

/**
 * Shows the trending news suggestions.
 */
class TrendingNewsFragment : Fragment(), SuggestionClickListener {
    private lateinit var adapter: SuggestionAdapter
    lateinit var viewModel: TrendingNewsViewModel

    /**
     * Only the parent fragment is taken as the listener, and the activity is never used; when it
     * is null, clicks are dropped.
     */
    private var listener: SuggestionListener? = null

    private fun updateLoaderVisibility() {
        if (!isAdded) return

        val loader = requireView().findViewById<ProgressBar>(R.id.loaderProgressBar)
        val recycler = requireView().findViewById<RecyclerView>(R.id.webSiteRecyclerView)
        // This is null when no adapter is attached. Then 0 items makes the loader visible, while 5
        // items or null hide it.
        val adapterItemCount = recycler.adapter?.itemCount

        // The loader shows only while the attached adapter is empty
        loader.visibility = if (adapterItemCount == 0) View.VISIBLE else View.GONE
    }

    private fun setupRecyclerView() {
        adapter = SuggestionAdapter(this)

        // A span count of 1 with horizontal orientation gives one row that scrolls sideways.
        val mLayoutManager = GridLayoutManager(requireContext(), 1, GridLayoutManager.HORIZONTAL, false)

        requireView().findViewById<RecyclerView>(R.id.webSiteRecyclerView).apply {
            setHasFixedSize(true)
            layoutManager = mLayoutManager
            // The qualifier is needed because, inside apply, a bare adapter would refer to the
            // RecyclerView's own property.
            adapter = this@TrendingNewsFragment.adapter
        }

        // This sets the loader from the current count right away, because the observer below only
        // reacts to later changes.
        updateLoaderVisibility()

        // Item range changes are not handled, since they do not alter the count that decides the
        // loader.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                updateLoaderVisibility()
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                super.onItemRangeInserted(positionStart, itemCount)
                updateLoaderVisibility()
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                super.onItemRangeRemoved(positionStart, itemCount)
                updateLoaderVisibility()
            }
        })
    }

    override fun onSuggestionClicked(suggestion: POPSuggestionManager.Suggestion) {
        listener?.onSuggestionSelected(suggestion.title, suggestion.url, suggestion.imageUrl)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val context = this.activity
        context?.let {
            val viewModelFactory = TrendingNewsViewModelFactory(context.application)
            viewModel = ViewModelProvider(this, viewModelFactory).get(TrendingNewsViewModel::class.java)
        }

        // Unlike ChatHeaderFragment, this does not fall back to the activity.
        listener = parentFragment as? SuggestionListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bottom_sheet_welcome_trending_news, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The loader is shown unconditionally first; setupRecyclerView then recomputes it from the
        // adapter's count.
        showLoader()
        setupRecyclerView()
        onPostViewSetup()
        observeSuggestions()
    }

    fun onPostViewSetup() {
        //no-op
    }

    fun observeSuggestions() {
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so a
        // recreated view does not stack duplicate observers.
        viewModel.getSuggestionsLiveData2().observe(viewLifecycleOwner, object : Observer<POPSuggestionManager.LoadSuggestionDataEvent> {
            override fun onChanged(t: POPSuggestionManager.LoadSuggestionDataEvent) {
                adapter.setSuggestions(t.suggestions)
            }
        })
    }

    fun showLoader() {
        requireView().findViewById<ProgressBar>(R.id.loaderProgressBar).visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
