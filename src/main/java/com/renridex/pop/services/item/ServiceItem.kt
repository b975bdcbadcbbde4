/*
 * A FlexibleAdapter item for one service, identified by its URL and shown as an icon with a name.
 * createViewHolder wraps the inflated item_service layout, and bindViewHolder passes the holder's
 * cached views to bind. bind shows any icon already held, then fetches the icon through the icon
 * manager only when the view is not yet tagged with this URL. The fetched bitmap is kept in icon
 * for later binds and for saving elsewhere.
 */
package com.renridex.pop.services.item

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import com.renridex.pop.R
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPServiceIconManager
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFilterable
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

class ServiceItem(
    val url: String,
    val name: String,
    private val context: Context,
    var icon: Bitmap? = null
) :
    AbstractFlexibleItem<ServiceItem.ServiceItemViewHolder>(), IFilterable<String> {

    /**
     * The item can be clicked but not dragged, swiped or selected.
     */
    init {
        setDraggable(false)
        setEnabled(true)
        setSelectable(false)
        setHidden(false)
        setSwipeable(false)
    }

    inner class ServiceItemViewHolder(view: View, adapter: FlexibleAdapter<*>) :
        FlexibleViewHolder(view, adapter) {
        val views = ServiceItemViews(view)
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<*>>,
        holder: ServiceItemViewHolder,
        position: Int,
        payloads: List<Any>
    ) = holder.run {
        bind(views)
    }

    override fun createViewHolder(
        view: View,
        adapter: FlexibleAdapter<IFlexible<*>>
    ): ServiceItemViewHolder {
        return ServiceItemViewHolder(view, adapter)
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_service
    }

    fun bind(views: ServiceItemViews) {
        icon?.let {
            views.iconView.setImageBitmap(it)
        }
        // The tag records which URL the recycled view was last bound to; a matching tag means a
        // fetch was already started, so rebinding makes no new request.
        if (views.iconView.tag != url) {
            views.iconView.setImageResource(R.drawable.ic_time_inactive)
            views.iconView.tag = url

            POPServiceIconManager.getInstance(context)
                .getIcon(url, true, POPRealmManager.realm) { it2 ->
                    if (views.iconView.tag != url) {
                        return@getIcon
                    }
                    icon = it2
                    views.iconView.setImageBitmap(icon)
                }
        }
        views.nameView.text = name
        views.backgroundView.setImageResource(R.drawable.chat_incoming_avatar_background)
    }

    /**
     * Returns false for every constraint.
     */
    override fun filter(constraint: String): Boolean {
        return false
    }

    /**
     * Equality goes by URL alone, so two items with the same URL and different names count as
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is ServiceItem) {
            this.url == other.url
        } else {
            false
        }
    }
}
