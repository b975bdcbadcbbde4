/*
 * Shows website suggestions in a RecyclerView, where each row has a title, a domain and a
 * background image loaded by Glide. setSuggestions replaces the backing list and uses
 * SuggestionDiffCallback to send out only the changes. onBindViewHolder reads from that list,
 * shows the progress bar and starts the image load, and ImageLoadListener hides the bar when the
 * load ends either way. Row clicks go to the SuggestionClickListener passed to the constructor.
 */
package com.renridex.pop.forward

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.R
import com.renridex.pop.utils.dpToPx
import com.renridex.poplib.manager.POPSuggestionManager.Suggestion
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import org.jetbrains.anko.sdk21.coroutines.onClick

class SuggestionAdapter(val listener: SuggestionClickListener) :
    RecyclerView.Adapter<SuggestionAdapter.SuggestionViewHolder>() {
    /**
     * Only setSuggestions changes this list, so the adapter positions stay in step with the
     * updates it sends out.
     */
    private val webSites = ArrayList<Suggestion>()

    class SuggestionViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.item_website, parent, false)) {
        val titleView: TextView = itemView.findViewById(R.id.titleTextView)
        val domainView: TextView = itemView.findViewById(R.id.domainTextView)
        val backgroundImageView: ImageView = itemView.findViewById(R.id.backgroundImageView)
        val loaderProgressBar: ProgressBar = itemView.findViewById(R.id.loaderProgressBar)
    }

    override fun onBindViewHolder(holder: SuggestionViewHolder, position: Int) {
        val context = holder.itemView.context
        val suggestion = webSites[position]

        holder.titleView.text = suggestion.title
        holder.domainView.text = suggestion.domain

        // The spinner is shown on every bind because a recycled row may have hidden it when its
        // previous image finished loading.
        holder.loaderProgressBar.visibility = ProgressBar.VISIBLE
        // The image is requested at 157 by 113 dp converted to pixels, so Glide decodes it at that
        // size and not at the source's full size.
        val requestBuilder = Glide.with(context)
                .load(suggestion.imageUrl)
                .apply(
                        RequestOptions()
                                .override(context.dpToPx(157f), context.dpToPx(113f))
                )

        requestBuilder.listener(
                ImageLoadListener(holder)
        )

        requestBuilder.into(holder.backgroundImageView)

        // Each bind replaces the click handler, so a recycled row reports its current suggestion
        // and not the one it showed before.
        holder.itemView.onClick {
            listener.onSuggestionClicked(suggestion)
        }
    }

    /**
     * Keeps a reference to the holder to hide its spinner. If the holder is rebound before a load
     * ends, the callback still acts on that same holder.
     */
    class ImageLoadListener(private val holder: SuggestionViewHolder) :
            RequestListener<Drawable> {
        override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
        ): Boolean {
            holder.loaderProgressBar.visibility = ProgressBar.GONE
            // Consume the failure so the target is not notified
            return true
        }

        override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
        ): Boolean {
            holder.loaderProgressBar.visibility = ProgressBar.GONE
            // Returning false lets Glide set the drawable into the ImageView as usual.
            return false
        }
    }

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): SuggestionViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return SuggestionViewHolder(inflater, parent)
    }

    override fun getItemCount(): Int {
        return webSites.size
    }

    fun setSuggestions(newWebSites: List<Suggestion>) {
        // The diff is computed against the old contents before they are cleared. Computing it
        // afterwards would compare the new list with itself and report no changes.
        val diffResult: DiffUtil.DiffResult =
            DiffUtil.calculateDiff(SuggestionDiffCallback(webSites, newWebSites))
        webSites.clear()
        webSites.addAll(newWebSites)
        diffResult.dispatchUpdatesTo(this)
    }

    class SuggestionDiffCallback(
        private val oldList: List<Suggestion>,
        private val newList: List<Suggestion>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Rows are matched by url, so a suggestion that keeps its url but changes its title
            // counts as the same item and is rebound instead of being removed and inserted.
            return if (oldItemPosition < getOldListSize() && newItemPosition < getNewListSize()) {
                oldList[oldItemPosition].url == newList[newItemPosition].url
            } else false
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // domain is not compared, so a change to the domain alone is not reported as a content
            // change.
            return oldList[oldItemPosition].title == newList[newItemPosition].title &&
                    oldList[oldItemPosition].imageUrl == newList[newItemPosition].imageUrl
        }
    }
}
