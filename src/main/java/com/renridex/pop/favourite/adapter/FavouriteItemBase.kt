/*
 * Common base for favourites list items, fixing their holder type to an open FlexibleViewHolder
 * subclass that each item extends with its own view lookups.
 */
package com.renridex.pop.favourite.adapter

import android.view.View
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.viewholders.FlexibleViewHolder

abstract class FavouriteItemBase:AbstractFlexibleItem<FavouriteItemBase.FavouriteItemHolder>() {
    open class FavouriteItemHolder(view: View, adapter: FlexibleAdapter<*>):
        FlexibleViewHolder(view,adapter)
}
