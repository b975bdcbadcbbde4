/*
 * Shows link suggestions in a two-column grid backed by a SuggestionsViewModel that is scoped to
 * the host activity. onCreate takes the view model and an optional SuggestionFeedListener from the
 * activity, so both must be resolved before onViewCreated calls setupViews. LiveData observers
 * pass load events into the view model and resubmit its items to the adapter on each refresh
 * signal, while adapter data changes toggle the loader. Suggestion clicks, edit-interest taps and
 * refreshes send analytics events or forward work to the listener.
 */
package com.renridex.pop.links.suggestion.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.R
import com.renridex.pop.suggestions.ui.SuggestionAdapter
import com.renridex.pop.suggestions.callback.SuggestionCallback
import com.renridex.pop.suggestions.callback.SuggestionFeedListener
import com.renridex.pop.viewmodel2.SuggestionsViewModel
import com.renridex.pop.utils.dpToPx
import com.renridex.pop.view.base.BaseFragment
import com.renridex.poplib.manager.POPAnalyticsManager
import com.renridex.poplib.manager.POPSuggestionManager
import androidx.core.view.isVisible
import kotlinx.android.synthetic.main.fragment_links_suggestion.*
import org.jetbrains.anko.sdk21.coroutines.onClick

class LinksSuggestionFragment : BaseFragment(), SuggestionCallback {
    lateinit var viewModel: SuggestionsViewModel
    private var feedListener: SuggestionFeedListener? = null
    private lateinit var linkSuggestionAdapter: SuggestionAdapter

    /**
     * Locks on the fragment instance so two submissions of viewModel.items cannot run at once.
     */
    @Synchronized
    private fun submitItemsToAdapter() {
        linkSuggestionAdapter.submitItems(viewModel.items)
    }

    private fun updateLoaderVisibility() {
        // Skips the update while the fragment is not attached, since the adapter observer can
        // still fire then.
        if (!isAdded) return
        // A null adapter gives a null itemCount, which is not 0, so the loader is hidden in that
        // case too.
        loaderProgressBar.visibility = if (recyclerView.adapter?.itemCount == 0) View.VISIBLE else View.GONE
    }

    private fun showEditInterestsTooltip() {
        val context = context ?: return
        // Pixel size of the tutorial container, used to place it to the left of the icon and above
        // it.
        val tooltipContainerHeight = context.dpToPx(350f)
        val tooltipContainerWidth = context.dpToPx(250f)
        // The callback given to showTutorial re-enters this method, so each later call asks
        // consumeEditInterests again and falls back to a reload once it returns false.
        if (viewModel.consumeEditInterests()) {
            val pos = IntArray(2)
            tooltipEditInterestsImageView.getLocationOnScreen(pos)
            // Keep the tooltip on screen when there is no room for it above the icon
            val tooltipY: Int = if (pos[1] - tooltipContainerHeight < 0) {
                // For example, with the icon at y=200 px and a 350 px container, 200-350 is
                // negative, so the tooltip sits at 200-30=170 at density 1.
                pos[1] - context.dpToPx(30f)
            } else {
                // For example, with the icon at y=600 px, the tooltip sits at 600-350+30=280, so
                // its bottom overlaps the icon by 30dp.
                pos[1] - tooltipContainerHeight + context.dpToPx(30f)
            }
            // The x value puts the container's right edge 30dp past the icon's left edge.
            feedListener?.showTutorial(R.raw.edit_interests, { showEditInterestsTooltip() },
                pos[0].toFloat() - tooltipContainerWidth.toFloat() + context.dpToPx(30f),
                tooltipY.toFloat()
            )
        } else {
            feedListener?.onReloadRequested()
        }
    }

    private fun setupViews() {
        val gridLayoutManager = GridLayoutManager(context, 2)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Ad items take one of the two columns, so two ads share a row, and every other
                // item fills a whole row.
                return if (viewModel.isAdItem(position)) 1 else 2
            }
        }
        linkSuggestionAdapter = SuggestionAdapter(this)
        recyclerView.layoutManager = gridLayoutManager
        recyclerView.adapter = linkSuggestionAdapter
        // Lets an enclosing scrolling parent handle the scrolling instead of this list.
        recyclerView.isNestedScrollingEnabled = false
        updateLoaderVisibility()
        // Re-checks the loader on every full change, insert or removal, so the spinner shows
        // exactly while the adapter is empty.
        linkSuggestionAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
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
        editTextView.onClick { showEditInterestsTooltip() }
        tooltipEditInterestsImageView.onClick { showEditInterestsTooltip() }
        observeViewModel()
    }

    private fun observeViewModel() {
        viewModel.showEditInterests.observe(viewLifecycleOwner, Observer { show: Boolean ->
            tooltipEditInterestsImageView.visibility = if (show) View.VISIBLE else View.GONE
        })
        viewModel.loading.observe(viewLifecycleOwner, Observer { isLoading: Boolean ->
            view?.let { it.isVisible = isLoading }
        })
        // Only hands the event to the view model; the adapter is fed solely by the refreshSignal
        // observer.
        viewModel.loadEvent.observe(
            viewLifecycleOwner
        ) { event: POPSuggestionManager.LoadSuggestionDataEvent ->
            viewModel.updateSuggestions(
                event.isLoading,
                event.suggestions
            )

        }
        viewModel.refreshSignal.observe(viewLifecycleOwner, Observer { submitItemsToAdapter() })
    }

    /**
     * Records a share event with the category name before passing the link to the listener.
     */
    override fun onSuggestionSelected(message: String, url: String, imageUrl: String?, category: POPSuggestionManager.SuggestionCategory) {
        context?.let { POPAnalyticsManager.getInstance(it).sendHomeLinksShare(category.categoryName, url) }
        feedListener?.onLinkOpened(message, url, imageUrl)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If there is no activity, viewModel stays uninitialized and any later access throws. If
        // the activity does not implement SuggestionFeedListener, feedListener is null and every
        // listener call becomes a no-op.
        activity?.let {
            val viewModelProvider = ViewModelProvider(it)
            viewModel = viewModelProvider.get(SuggestionsViewModel::class.java)
            feedListener = it as? SuggestionFeedListener
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_links_suggestion, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    /**
     * Records an open event, then reports feedback for the URL and thumbnail.
     */
    override fun onSuggestionOpened(url: String, category: POPSuggestionManager.SuggestionCategory, thumbUrl: String?) {
        context?.let { POPAnalyticsManager.getInstance(it).sendHomeLinksOpen(category.categoryName, url) }
        feedListener?.onFeedbackSent(url, thumbUrl)
    }

    override fun onBackPressed(): Boolean {
        // Returning false leaves back handling to the caller.
        return false
    }

    override fun onRefresh() {
        // Logs a load-more event before asking the view model to reload.
        context?.let { POPAnalyticsManager.getInstance(it).sendHomeLinksLoadMoreEvent() }
        viewModel.reload()
    }
}
