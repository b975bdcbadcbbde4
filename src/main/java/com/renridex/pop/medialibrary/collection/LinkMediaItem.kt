/*
 * Builds one row of the media library list for a shared link, showing the service name, an
 * optional page title and a preview image keyed by povImageUid. The view model builds one item per
 * session. The adapter calls createViewHolder to wrap the link layout, then bindViewHolder fills
 * it through the cached LinkViews. filter decides whether the item stays visible during a search.
 */
package com.renridex.pop.medialibrary.collection

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.renridex.pop.R
import com.renridex.poplib.helpers.ImageLoader
import java.util.Date
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFilterable
import eu.davidea.flexibleadapter.items.IFlexible

class LinkMediaItem(val sessionUid: String,
                    private val loadImages: Boolean,
                    private val serviceName: String,
                    private var povImageUid: String,
                    private val url: String,
                    val ctime: Date,
                    private val pageTitle: String?
) : MediaItem(MediaItemType.LINK, 1), IFilterable<String> {


    init {
        setDraggable(true)
        setEnabled(true)
        setSelectable(false)
        setHidden(false)
        setSwipeable(false)
    }

    fun bindLink(view: LinkViews) {
        if(pageTitle == null) {
            view.titleView.visibility = View.GONE
        } else {
            view.titleView.text = pageTitle
            view.titleView.visibility = View.VISIBLE
        }

        view.serviceView.text = serviceName
        // The image view's tag remembers which uid it last loaded, so rebinding a recycled view to
        // the same item skips a repeat load. When loadImages is false no load starts and the view
        // keeps whatever it showed before.
        if(loadImages && (view.imageView.tag == null || view.imageView.tag != povImageUid)) {
            view.imageView.tag = povImageUid
            ImageLoader.load(povImageUid).into(view.imageView)
        }
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: MediaItem.MediaItemViewHolder, position: Int, payloads: List<Any>) {
        if(holder is LinkViewHolder) {
            bindLink(holder.views)
        }
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): MediaItem.MediaItemViewHolder {
        return LinkViewHolder(view, adapter)
    }

    /**
     * Case-insensitive substring match on service name, URL or page title, and a null title never
     * matches. For example, constraint "news" matches service "News Daily" even when there is no
     * title.
     */
    override fun filter(constraint: String): Boolean {
        return(serviceName.contains(constraint, true) ||
                url.contains(constraint, true) ||
                pageTitle?.contains(constraint, true) == true)
    }

    /**
     * Two link items are equal when they carry the same session uid, whatever their other fields
     * hold.
     */
    override fun equals(other: Any?): Boolean {
        return if(other is LinkMediaItem)
            sessionUid == other.sessionUid
        else
            false
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_medialibrary_link
    }

//region Embedded Classes
    class LinkViews(view: View) {
        val serviceView: TextView = view.findViewById(R.id.linkMediaItemServiceTextView)
        val titleView: TextView = view.findViewById(R.id.linkMediaItemTitle)
        val imageView: ImageView = view.findViewById(R.id.linkMediaImageView)
    }

    inner class LinkViewHolder(view: View, adapter: FlexibleAdapter<*>): MediaItem.MediaItemViewHolder(view, adapter) {
        val views = LinkViews(view)
    }
//endregion
}
