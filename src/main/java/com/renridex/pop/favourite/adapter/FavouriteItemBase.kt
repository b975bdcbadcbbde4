package com.renridex.pop.favourite.adapter

import android.view.View

/**
 * Shared parent of the add, tabs and favourite items and their holders.
 */
abstract class FavouriteItemBase:h.a.b.h.a<FavouriteItemBase.FavouriteItemHolder>() {
    open class FavouriteItemHolder(view: View, adapter: h.a.b.b<*>):
        h.a.c.b(view,adapter)
}
