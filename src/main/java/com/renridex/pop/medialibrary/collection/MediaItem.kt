package com.renridex.pop.medialibrary.collection

import android.view.View

/**
 * In the subclasses shown, viewType is 2 for header rows and 1 for link rows.
 */
abstract class MediaItem(mediaItemType: MediaItemType, val viewType: Int) : h.a.b.h.a<MediaItem.MediaItemViewHolder>() {

    open class MediaItemViewHolder(view: View, adapter: h.a.b.b<*>) : h.a.c.b(view, adapter)
}
