/*
 * Renders the load-more row as either a tappable text or a spinner, depending on whether a load is
 * running. Tapping the text calls the SuggestionCallback's onRefresh.
 */
package com.renridex.pop.suggestions.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.R
import com.renridex.pop.suggestions.callback.SuggestionCallback
import org.jetbrains.anko.sdk21.coroutines.onClick

class LoadMoreViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val loadMoreTextView: TextView = itemView.findViewById(R.id.loadMoreTextView)
    private val loaderProgressBar: ProgressBar = itemView.findViewById(R.id.loaderProgressBar)

    fun bind(item: LoadMoreItem, listener: SuggestionCallback) {
        // The text and the spinner are exclusive: isLoading true shows only the spinner, and false
        // shows only the text.
        loadMoreTextView.visibility = if (!item.isLoading) View.VISIBLE else View.GONE
        loaderProgressBar.visibility = if (!item.isLoading) View.GONE else View.VISIBLE

        // The handler stays attached while loading, but the text is GONE then, so it can't be
        // tapped.
        loadMoreTextView.onClick {
            listener.onRefresh()
        }
    }

    companion object Factory {
        /**
         * Inflates detached, because RecyclerView attaches the row itself.
         */
        fun create(parent: ViewGroup) : LoadMoreViewHolder {
            return LoadMoreViewHolder(LayoutInflater.from(parent.context).inflate(
                    R.layout.item_link_suggestion_load_more, parent, false))
        }
    }
}
