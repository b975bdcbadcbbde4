/*
 * A tile in the favourites list that shows the favourite_tabs_empty string and draws its
 * background at half opacity when dimmed. createViewHolder wraps the inflated item_tabs_favourite
 * layout in a TabsFavouriteHolder that looks up the name and background views, and bindViewHolder
 * passes them to bind.
 */
package com.renridex.pop.favourite.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.renridex.pop.R
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFilterable
import eu.davidea.flexibleadapter.items.IFlexible

class TabsFavouriteItem(private val context: Context):FavouriteItemBase(), IFilterable<String> {

    inner class TabsFavouriteHolder (view: View, adapter: FlexibleAdapter<*>):
        FavouriteItemHolder(view,adapter){
        internal val views = TabsFavouriteViews(view)
    }

    class TabsFavouriteViews(view:View){

        val nameText: TextView = view.findViewById(R.id.nameTextView)
        val backgroundImage: ImageView = view.findViewById(R.id.backgroundImageView)
    }

    override fun equals(other: Any?): Boolean {
        return false
    }

    private var dimmed = false
    override fun filter(constraint: String): Boolean {
        return false
    }

    /**
     * The text is read from resources through the context given at construction.
     */
    fun bind(view: TabsFavouriteViews){
        view.nameText.text = context.getString(R.string.favourite_tabs_empty)
        // Alpha is set in both branches, so a reused view does not keep the previous item's
        // dimming.
        if(dimmed) {
            view.backgroundImage.alpha = .5f
        }
        else{
            view.backgroundImage.alpha = 1F
        }
    }
    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<*>>,
        holder: FavouriteItemHolder,
        position: Int,
        payloads: List<Any>
    ){
        // A holder of any other type is left unbound.
        when(holder){
            is TabsFavouriteHolder->{
                bind(holder.views)
            }
        }
    }

    override fun createViewHolder(
        view: View,
        adapter: FlexibleAdapter<IFlexible<*>>
    ): FavouriteItemHolder {
        return TabsFavouriteHolder(view,adapter)
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_tabs_favourite
    }

}
