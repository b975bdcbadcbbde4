/*
 * Represents one service row in a FlexibleAdapter list. The adapter creates a ViewHolder that
 * looks up the row's child views, and bindViewHolder passes them to bind, which fills in the name,
 * background, selection mark and icon. The item keeps its own selected flag and last icon bitmap,
 * which callers change through setSelected and setIcon. The icon manager's callback also stores
 * its bitmap through setIcon, so a later bind can show it at once before asking again.
 */
package com.renridex.pop.servicepicker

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

class ServicePickerItem(val url: String,
                  private val name: String,
                  private var selected: Boolean,
                  private val context: Context,
                  private var iconBitmap: Bitmap? = null): AbstractFlexibleItem<ServicePickerItem.ViewHolder>(), IFilterable<String> {
    /**
     * Rows can't be dragged, swiped or selected through the adapter; selection is tracked in the
     * item's own flag instead.
     */
    init {
        setDraggable(false)
        setEnabled(true)
        setSelectable(false)
        setHidden(false)
        setSwipeable(false)
    }

    fun bind(view: ServiceItemViews) {
        // Show the cached icon first, then the one delivered by the icon manager
        iconBitmap?.let { view.iconView.setImageBitmap(iconBitmap) }
        // Requested on every bind. The callback caches the bitmap on the item and sets it on the
        // views passed to this call.
        POPServiceIconManager
            .getInstance(context)
            .getIcon(url, true, POPRealmManager.realm) { bitmap ->
                setIcon(bitmap)
                view.iconView.setImageBitmap(bitmap)
            }


        view.nameView.text = name
        view.backgroundView.setImageResource(R.drawable.bg_suggestion_picker)
        // Uses GONE rather than INVISIBLE, so the mark takes no space when the row is unselected.
        view.selectView.visibility = if (selected) View.VISIBLE else View.GONE
    }

    /**
     * Ignores position and payloads; every bind redraws the whole row from the item's current
     * state.
     */
    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>, holder: ViewHolder, position: Int, payloads: List<Any>) {
        bind(holder.views)
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): ViewHolder {
        return ViewHolder(view, adapter)
    }

    inner class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        val views = ServiceItemViews(view)
    }

    override fun filter(constraint: String): Boolean {
        return false
    }

    override fun equals(other: Any?): Boolean = false

    override fun getLayoutRes(): Int {
        return R.layout.item_suggestion_picker
    }

    val isSelected: Boolean
        get() = selected

    fun setIcon(bitmap: Bitmap?) {
        iconBitmap = bitmap
    }

    fun setSelected(isSelected: Boolean) {
        selected = isSelected
    }
}
