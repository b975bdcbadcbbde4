/*
 * A list item for the favourites adapter that shows or hides a tooltip image according to its
 * visible flag, and that cannot be dragged. The adapter inflates item_add_favourite,
 * createViewHolder wraps the view in an AddFavouriteHolder that looks up the image once, and
 * bindViewHolder passes those views to bindTooltip on each bind.
 */
package com.renridex.pop.favourite.adapter

import android.view.View
import android.widget.ImageView
import com.renridex.pop.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible

class AddFavouriteItem: FavouriteItemBase() {

    /**
     * Read only when bindTooltip runs, so a change shows up only after the item is bound again.
     */
    var visible:Boolean = false

    class AddFavouriteHolder (view: View, adapter: FlexibleAdapter<*>):
        FavouriteItemHolder(view, adapter){
        internal val views = AddFavouriteViews(view)
    }

    class AddFavouriteViews(view: View){
        val imageView: ImageView = view.findViewById(R.id.tooltipAddServiceImageView)
    }

    override fun equals(other: Any?): Boolean {
        return false
    }


    fun bindTooltip(view: AddFavouriteViews){
        if(visible)
           view.imageView.visibility = View.VISIBLE
        else view.imageView.visibility = View.GONE
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<*>>,
        holder: FavouriteItemHolder,
        position: Int,
        payloads: List<Any>
    ) {
        when(holder){
            is AddFavouriteItem.AddFavouriteHolder ->{
                bindTooltip(holder.views)
            }
        }
    }

    override fun createViewHolder(
        view: View,
        adapter: FlexibleAdapter<IFlexible<*>>
    ): FavouriteItemHolder {
        setDraggable(false)
        return AddFavouriteHolder(view,adapter)
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_add_favourite
    }
}
