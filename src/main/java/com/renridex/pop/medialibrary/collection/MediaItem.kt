/*
 * Common base for rows of the media library adapter, holding an integer viewType (1 for links, 2
 * for headers) and a shared view holder base class.
 */
package com.renridex.pop.medialibrary.collection

import android.view.View
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.viewholders.FlexibleViewHolder

abstract class MediaItem(mediaItemType: MediaItemType, val viewType: Int) : AbstractFlexibleItem<MediaItem.MediaItemViewHolder>() {

    open class MediaItemViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter)
}
