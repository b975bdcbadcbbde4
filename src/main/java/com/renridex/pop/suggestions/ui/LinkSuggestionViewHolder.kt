/*
 * Shows one link suggestion as a list row with its title, its domain and a background image loaded
 * with Glide, and a spinner that stays visible until the image loads or fails. The adapter builds
 * a holder through Factory.create and calls bind for each item shown. bind replaces the row and
 * share-button click handlers on every call, so a recycled holder only reports the item it last
 * showed. Both handlers pass the item's fields to the SuggestionCallback.
 */
package com.renridex.pop.suggestions.ui

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.R
import com.renridex.pop.suggestions.callback.SuggestionCallback
import com.renridex.pop.utils.dpToPx
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import org.jetbrains.anko.sdk21.coroutines.onClick

class LinkSuggestionViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val titleTextView: TextView = itemView.findViewById(R.id.titleTextView)
    private val domainTextView: TextView = itemView.findViewById(R.id.domainTextView)
    private val shareButton: ImageView = itemView.findViewById(R.id.suggestionShareButton)
    private val backgroundImageView: ImageView = itemView.findViewById(R.id.backgroundImageView)
    private val loaderProgressBar: ProgressBar = itemView.findViewById(R.id.loaderProgressBar)

    fun bind(item: LinkSuggestionItem, listener: SuggestionCallback) {
        // Returns before touching any view if no context is available.
        val context = itemView.context ?: return

        titleTextView.text = item.title
        domainTextView.text = item.domain
        // Shown on every bind because a recycled holder may still have it hidden from an earlier
        // load. The Glide listener below hides it again.
        loaderProgressBar.visibility = View.VISIBLE

        val glideRequest = Glide.with(itemView.context)
            .load(item.imageUrl)
            .apply(RequestOptions().override(context.dpToPx(157f) , context.dpToPx(157f)))
            .centerCrop()

        glideRequest.listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                loaderProgressBar.visibility = View.GONE
                // Returning true marks the failure as handled, so Glide skips the target's own
                // failure handling. Only the spinner is hidden.
                return true
            }

            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                loaderProgressBar.visibility = View.GONE
                // Returning false lets Glide go on to set the drawable into backgroundImageView.
                return false
            }
        })
        // into() starts the request after the listener is attached, so both callbacks can fire for
        // this load.
        glideRequest.into(backgroundImageView)

        // A row tap does nothing when the item has no url.
        itemView.onClick {
            item.url?.let { url ->
                listener.onSuggestionOpened(url, item.category, item.imageUrl)
            }
        }

        shareButton.onClick {
            // A missing url is passed as an empty string, so sharing still fires for url-less
            // items.
            listener.onSuggestionSelected(item.title, item.url ?: "", item.imageUrl, item.category)
        }
    }

    companion object Factory {
        /**
         * Inflates without attaching to parent, because RecyclerView adds the row itself.
         */
        fun create(parent: ViewGroup) : LinkSuggestionViewHolder {
            return LinkSuggestionViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_link_suggestion_item,
                    parent,
                    false
                )
            )
        }
    }
}
