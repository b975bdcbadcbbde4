/*
 * Represents one suggested service in a FlexibleAdapter list, holding its url, name, count and a
 * mutable selected flag. When bound, it shows any stored bitmap at once, asks the service icon
 * manager for the icon by url and keeps the result, then sets the name and the selection look.
 * Equality and hash use the url alone, so two items with the same url are treated as the same
 * entry.
 */
package com.renridex.pop.suggestion.picker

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

class SuggestionItem(
    private val url: String,
    private val name: String,    
    private val count: Int,
    private var selected: Boolean,
    private val context: Context,
    private var icon: Bitmap? = null
) : AbstractFlexibleItem<SuggestionItem.ViewHolder>(), IFilterable<String> {


    /**
     * Fixes the item's adapter behaviour: enabled and visible, but not draggable, selectable or
     * swipeable. Selection is tracked by the selected field instead.
     */
    init {
        setDraggable(false)
        setEnabled(true)
        setSelectable(false)
        setHidden(false)
        setSwipeable(false)
    }

    inner class ViewHolder(view: View, adapter: FlexibleAdapter<*>) : FlexibleViewHolder(view, adapter) {
        val views: SuggestionItemViews = SuggestionItemViews(view)
    }

    fun bindView(view: SuggestionItemViews) {
        // Shows the stored bitmap right away, and the callback below replaces it and keeps the new
        // bitmap for later binds.
        if (icon != null) {
            view.iconView.setImageBitmap(icon)
        }
        POPServiceIconManager.getInstance(context).getIcon(this.url, true, POPRealmManager.realm) {
            icon = it
            view.iconView.setImageBitmap(it)
        }

        view.nameView.text = name
        view.background.setImageResource(2131230871)
        
        // Estado de selección
        view.selectView.visibility = if (selected) View.VISIBLE else View.GONE
        // Unselected rows dim the name to half opacity, which goes with the hidden select view
        // above.
        view.nameView.alpha = if (selected) 1.0f else 0.5f
    }

    override fun getLayoutRes(): Int = R.layout.item_suggestion_picker

    fun getUrl(): String = url
    fun getCount(): Int = count
    fun isSelected(): Boolean = selected
    fun setSelected(value: Boolean) {
        selected = value
    }

    fun setIcon(value: Bitmap?) {
        icon = value
    }

    override fun filter(constraint: String): Boolean = false

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<*>>,
        holder: ViewHolder,
        position: Int,
        payloads: List<Any>
    ) {
        bindView(holder.views)
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): ViewHolder {
        return ViewHolder(view, adapter)
    }

    /**
     * Matches hashCode, since both use only url, so name, count and selection do not affect
     * identity.
     */
    override fun equals(other: Any?): Boolean = other is SuggestionItem && other.url == url

    override fun hashCode(): Int = url.hashCode()
}
