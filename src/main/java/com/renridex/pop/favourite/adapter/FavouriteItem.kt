/*
 * A favourite service entry in the favourites list, showing its icon, name, selected or unselected
 * background and an optional delete button. createViewHolder wraps the inflated item_favourite
 * layout in a FavouriteHolder holding a FavouriteViews lookup, and bindViewHolder hands those
 * views to bind. The icon field is shared between binds: bind shows it when it is already known
 * and stores each icon the icon manager returns, so later binds can show it at once.
 */
package com.renridex.pop.favourite.adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPServiceIconManager
import com.renridex.pop.R
import com.renridex.pop.favourite.view.ServiceDeleteCallback
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFilterable
import eu.davidea.flexibleadapter.items.IFlexible

class FavouriteItem(val url:String,
                    val name:String,
                    var selected: Boolean,
                    private var removable: Boolean,
                    val listener: ServiceDeleteCallback,
                    private val context: Context,
                    var icon:Bitmap?=null):
    FavouriteItemBase(),IFilterable<String> {




    init {
        // Initial flags of the base item
        setDraggable(true)
        setEnabled(true)
        setSelectable(false)
        setHidden(false)
        setSwipeable(false)
    }
    inner class FavouriteHolder (view: View, adapter: FlexibleAdapter<*>):
        FavouriteItemHolder(view,adapter){
        internal val views = FavouriteViews(view)
    }

    override fun equals(other: Any?): Boolean {
        return false
    }

    override fun filter(constraint: String): Boolean {
        return false
    }


    fun bind(view: FavouriteViews){

        val bitmap = icon
        if(bitmap!=null) {

            view.iconImage.setImageBitmap(bitmap)
        }

        // Requests the icon for url through the icon manager with the shared realm. The callback
        // caches the result in icon and replaces whatever image the branch above set.
        POPServiceIconManager.getInstance(context).getIcon(url, true, POPRealmManager.realm){
            icon = it
            view.iconImage.setImageBitmap(it)
                }
        view.nameText.text = name
        if(selected)
            view.backgroundImage.setImageResource(R.drawable.favourite_background_selected)
        else
            view.backgroundImage.setImageResource(R.drawable.favourite_background_unselected)
        // A removable item gets a click listener that passes this item's url to the listener's
        // deleteService; any other item only hides the button.
        if(removable){

            view.deleteButton.visibility = View.VISIBLE
            view.deleteButton.setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View?) {
                    listener.deleteService(url)
                }

            })
        }else{
            view.deleteButton.visibility = View.GONE
        }
    }
    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<*>>,
        holder: FavouriteItemHolder,
        position: Int,
        payloads: List<Any>
    ) {
        // A holder of any other type is left unbound.
        when(holder){
            is FavouriteItem.FavouriteHolder ->{
                bind(holder.views)
            }
        }
    }

    override fun createViewHolder(
        view: View,
        adapter: FlexibleAdapter<IFlexible<*>>
    ): FavouriteItemHolder {
        return FavouriteHolder(view,adapter)
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_favourite
    }
}
