/*
 * Feeds a RecyclerView a mixed list of link suggestions and load-more rows, and delegates every
 * tap to one SuggestionCallback. The list changes only through submitItems, which diffs the old
 * list against the new one before replacing it. getItemViewType maps each item's class to a view
 * type, and onCreateViewHolder maps that type back to a holder. onBindViewHolder then checks the
 * holder and item classes before binding.
 */
package com.renridex.pop.suggestions.ui

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.suggestions.callback.SuggestionCallback

class SuggestionAdapter(
    private val listener: SuggestionCallback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These two values must stay in step between getItemViewType and onCreateViewHolder.
     */
    private val suggestionViewType: Int = 0
    private val loadMoreViewType: Int = 1

    /**
     * Owned by the adapter and replaced in place, so a caller's list is never kept.
     */
    private val items: ArrayList<SuggestionItem> = ArrayList()

    inner class SuggestionDiffCallback(
        private val oldList: List<SuggestionItem>,
        private val newList: List<SuggestionItem>
    ) : DiffUtil.Callback() {

        override fun getNewListSize(): Int {
            return newList.size
        }

        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun areItemsTheSame(
            oldItemPosition: Int,
            newItemPosition: Int
        ): Boolean {
            // The bounds checks make an out-of-range position count as different rather than
            // throw.
            return oldItemPosition < oldListSize &&
                    newItemPosition < newListSize &&
                    oldList[oldItemPosition].uniqueKey() == newList[newItemPosition].uniqueKey()
        }

        override fun areContentsTheSame(
            oldItemPosition: Int,
            newItemPosition: Int
        ): Boolean {
            return oldItemPosition < oldListSize &&
                    newItemPosition < newListSize &&
                    oldList[oldItemPosition].contentKey() == newList[newItemPosition].contentKey()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // If the holder and item classes don't match, the row is silently left unbound.
        when (holder) {
            is LinkSuggestionViewHolder -> {
                (item as? LinkSuggestionItem)?.let { holder.bind(it, listener) }
            }
            is LoadMoreViewHolder -> {
                (item as? LoadMoreItem)?.let { holder.bind(it, listener) }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            suggestionViewType -> LinkSuggestionViewHolder.create(parent)
            loadMoreViewType -> LoadMoreViewHolder.create(parent)
            else -> throw ClassCastException("Unknown viewType $viewType")
        }
    }

    /**
     * Example: old [A, LoadMore(false)] and new [A, B, LoadMore(true)]. A matches by key, while
     * the load-more keys differ, so one row is removed and B plus a new load-more row are
     * inserted.
     */
    fun submitItems(newItems: List<SuggestionItem>) {
        // The diff is computed against the current items before they are cleared, on the calling
        // thread.
        with(DiffUtil.calculateDiff(SuggestionDiffCallback(items, newItems))) {
            items.clear()
            items.addAll(newItems)
            // Dispatched only after items holds the new list, so the callbacks that follow read
            // the updated data.
            dispatchUpdatesTo(this@SuggestionAdapter)
        }
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is LinkSuggestionItem -> suggestionViewType
            is LoadMoreItem -> loadMoreViewType
            else -> throw ClassCastException("Unknown item view type")
        }
    }
}
