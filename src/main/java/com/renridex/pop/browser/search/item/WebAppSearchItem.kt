/*
 * Search result tile for one web service, showing its name, a button background and its icon.
 * bindWebApp first shows any icon already held in icon. It then asks POPServiceIconManager for the
 * icon of url through a default Realm instance that is closed when the call returns. The callback
 * stores the result in icon and sets it on the holder. Holders must come from createViewHolder,
 * because bindWebApp casts them to WebAppViewHolder.
 */
package com.renridex.pop.browser.search.item

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import com.renridex.pop.R
import com.renridex.pop.browser.SearchTabViewModel
import com.renridex.pop.services.item.ServiceItemViews
import com.renridex.poplib.manager.POPServiceIconManager
import io.realm.Realm
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible

class WebAppSearchItem(val url: String,
                       private val name: String,
                       private val context: Context,
                       var icon: Bitmap? = null): BaseSearchItem(
    SearchTabViewModel.SearchMode.SERVICE) {

    inner class WebAppViewHolder(view: View,
                                 adapter: FlexibleAdapter<*>): SearchItemHolder(view, adapter) {
        val binding = ServiceItemViews(view)
    }

    fun bindWebApp(searchItemHolder: SearchItemHolder) {
        val holder = searchItemHolder as WebAppViewHolder
        // A cached icon lets a rebound tile show its image before the lookup answers.
        icon?.let { holder.binding.iconView.setImageBitmap(it) }

        Realm.getDefaultInstance().use { realm ->
            POPServiceIconManager.getInstance(context).getIcon(url, true,
                realm) { result ->
                icon = result
                holder.binding.iconView.setImageBitmap(icon)
            }
        }

        holder.binding.nameView.text = name
        holder.binding.backgroundView.setImageResource(R.drawable.pop_button)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<*>>,
               holder: SearchItemHolder,
               position: Int,
               payloads: List<Any>) {
        bindWebApp(holder)
    }

    override fun createViewHolder(view: View,
                   adapter: FlexibleAdapter<IFlexible<*>>):
            SearchItemHolder = WebAppViewHolder(view, adapter)

    override fun getLayoutRes(): Int = R.layout.item_browser_search_webapps_result
}
