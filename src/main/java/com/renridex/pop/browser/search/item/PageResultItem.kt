/*
 * Describes a page row in search results, showing a screenshot, a service name and an icon.
 * Binding first draws whatever icon bitmap the item already holds. It then asks
 * POPServiceIconManager for the icon of sessionUrl, opening a default Realm instance for the call.
 * The callback stores the bitmap back into iconBitmap, so later binds of the same item show it
 * immediately.
 */
package com.renridex.pop.browser.search.item

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.renridex.pop.R
import com.renridex.pop.browser.SearchTabViewModel
import com.renridex.poplib.helpers.ImageLoader
import com.renridex.poplib.manager.POPServiceIconManager
import io.realm.Realm
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible

class PageResultItem(uid: String, private var backgroundImageId: String,
                     private var sessionUrl: String, private var serviceName: String,
                     private var context: Context,
                     var iconBitmap: Bitmap? = null)
    : BaseSearchItem(SearchTabViewModel.SearchMode.PAGE) {

    /**
     * Inner class, so the holder can reach the item's fields.
     */
    inner class PageResultHolder(view: View, adapter: FlexibleAdapter<*>) : SearchItemHolder(view, adapter) {

        val screenshotImage: ImageView = view.findViewById(R.id.pageScreenshotImage)
        val iconImage: ImageView = view.findViewById(R.id.pageIconImage)
        val serviceNameView: TextView = view.findViewById(R.id.pageIconServiceName)
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<*>>,
        holder: SearchItemHolder,
        position: Int,
        payloads: List<Any>
    ) {
        bindPageItem(holder)
    }

    /**
     * The cast below requires a holder built by this class's createViewHolder; any other holder
     * throws ClassCastException.
     */
    fun bindPageItem(searchItemHolder: SearchItemHolder) {
        with (searchItemHolder as PageResultHolder) {
            // Draw screenshot
            if (backgroundImageId != "") {
                ImageLoader.load(backgroundImageId).into(screenshotImage)
            }


            // Draw service name
            serviceNameView.text = serviceName

            // Draw saved icon (if any)
            if (iconBitmap != null) {
                // Drawing the stored bitmap first means a row bound again shows its last known
                // icon before the manager's callback arrives.
                iconImage.setImageBitmap(iconBitmap)
            }

            // Get (and draw) the icon for this page
            Realm.getDefaultInstance().use { realm ->
                POPServiceIconManager
                        .getInstance(context)
                        .getIcon(sessionUrl, true, realm) {
                            // Stores the callback's bitmap in the item before drawing it, so the
                            // icon survives rebinding and the public iconBitmap reflects the
                            // latest icon.
                            iconBitmap = it
                            iconImage.setImageBitmap(iconBitmap)
                        }
            }
        }
    }

    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): SearchItemHolder =
            PageResultHolder(view, adapter)

    override fun getLayoutRes(): Int = R.layout.item_browser_search_page_result
}
