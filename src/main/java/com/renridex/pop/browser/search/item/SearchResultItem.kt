/*
 * Row of the browser search results that works in one of two modes, fixed by its constructor: a
 * text suggestion with an optional search icon, or a horizontal nested list of web apps. In
 * web-app mode the row attaches the supplied FlexibleAdapter to its nested RecyclerView at bind
 * time. It also registers itself as that adapter's click listener, so taps inside the list come
 * back to onItemClick. There they are dispatched to the SearchItemSelectionListener according to
 * the tapped item's searchMode. Both modes share one layout, whose two sections are switched by
 * visibility.
 */
package com.renridex.pop.browser.search.item

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.R
import com.renridex.pop.browser.SearchTabViewModel
import com.renridex.pop.browser.callback.SearchItemSelectionListener
import com.renridex.pop.model.SuggestionItem
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractSectionableItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

class SearchResultItem: AbstractSectionableItem<SearchResultItem.ViewHolder, HeaderItem>, FlexibleAdapter.OnItemClickListener {

    /**
     * Set only by the suggestion constructor; it stays null for web-app rows.
     */
    var model: SuggestionItem? = null
        private set

    /**
     * Assigned by both constructors before any bind, and used to build the nested layout manager.
     */
    private lateinit var context: Context

    /**
     * Fixed by the constructor; it selects which section of the layout bindViewHolder shows.
     */
    private var showWebApps = false
    private var adapter: FlexibleAdapter<BaseSearchItem>? = null
    private var listener: SearchItemSelectionListener? = null

    /**
     * Suggestion mode: adapter and listener stay null, so taps reach no listener and onItemClick just
     * returns true.
     */
    constructor(suggestionModel: SuggestionItem, headerModel: HeaderItem,
                context: Context): super(headerModel) {
        setDraggable(false)
        setEnabled(true)
        setSelectable(false)
        setHidden(false)
        setSwipeable(false)

        this.model = suggestionModel
        this.context = context
        this.showWebApps = false
    }

    /**
     * Web-app mode: model stays null; taps in the nested list are routed through onItemClick to the
     * listener.
     */
    constructor(adapter: FlexibleAdapter<BaseSearchItem>,
                context: Context, listener: SearchItemSelectionListener): super(null) {
        setDraggable(false)
        setEnabled(true)
        setSelectable(false)
        setHidden(false)
        setSwipeable(false)

        this.adapter = adapter
        this.context = context
        this.showWebApps = true
        this.listener = listener
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): ViewHolder {
        return ViewHolder(view, adapter)
    }

    // Shows either a text suggestion or a horizontal list of web apps
    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>,
                   holder: ViewHolder,
                   position: Int,
                   payloads: List<Any>) {
        if (!showWebApps) {
            holder.searchTextLayout.visibility = View.VISIBLE
            holder.searchWebAppsLayout.visibility = View.GONE
            model?.let { suggestionItem ->
                holder.suggestionText.text = suggestionItem.displayedValue
                // The icon appears only for a suggestion marked selected; others use GONE so the
                // icon takes no space.
                holder.searchIcon.visibility = if (suggestionItem.selected) View.VISIBLE else View.GONE
            }
        } else {
            holder.searchTextLayout.visibility = View.GONE
            holder.searchWebAppsLayout.visibility = View.VISIBLE
            this.adapter?.let { webappsAdapter ->
                val layoutManager = LinearLayoutManager(
                    context,
                    LinearLayoutManager.HORIZONTAL,
                    false
                )
                // A new horizontal, non-reversed LinearLayoutManager is attached on every bind.
                holder.searchWebAppsRecyclerView.layoutManager = layoutManager
                holder.searchWebAppsRecyclerView.adapter = webappsAdapter
                // This registration is what makes taps in the nested list reach onItemClick.
                webappsAdapter.addListener(this)
            }
        }
    }

    fun isShowingWebApps(): Boolean {
        return showWebApps
    }

    override fun onItemClick(view: View?, position: Int): Boolean {
        adapter?.let {
            // A position with no item leaves the let block without calling the listener, but the
            // click still counts as handled.
            val item = it.getItem(position) ?: return@let
            // Each cast assumes the item's class matches its searchMode. A PageResultItem under
            // FRIENDS is reported as removed, not selected.
            when (item.searchMode) {
                SearchTabViewModel.SearchMode.FRIENDS -> {
                    listener?.onPageRemoved(item as PageResultItem)
                }
                SearchTabViewModel.SearchMode.CHAT -> {
                    listener?.onChatSelected(item as ChatResultItem)
                }
                SearchTabViewModel.SearchMode.PAGE -> {
                    listener?.onPageSelected(item as PageResultItem)
                }
                SearchTabViewModel.SearchMode.SERVICE -> {
                    listener?.onServiceSelected(item as WebAppSearchItem)
                }
            }
        }

        // Returns true whether or not a listener was called.
        return true
    }

    override fun getLayoutRes(): Int = R.layout.item_browser_search_result

    /**
     * Never equal to anything, itself included, so equality-based list lookups such as indexOf or
     * contains never match a row.
     */
    override fun equals(other: Any?): Boolean = false

    /**
     * Looks up the views of both sections of item_browser_search_result once per holder, so all
     * five ids must exist in that layout.
     */
    inner class ViewHolder(view: View,
                           adapter: FlexibleAdapter<*>): FlexibleViewHolder(view, adapter) {

        val searchTextLayout: LinearLayout = view.findViewById(R.id.searchTextLayout)
        val searchWebAppsLayout: LinearLayout = view.findViewById(R.id.searchWebAppsLayout)
        val searchWebAppsRecyclerView: RecyclerView = view.findViewById(R.id.searchWebAppsRecyclerView)
        val searchIcon: ImageView = view.findViewById(R.id.imageViewSearchIcon)
        val suggestionText: TextView = view.findViewById(R.id.textViewSuggestion)

    }

}
