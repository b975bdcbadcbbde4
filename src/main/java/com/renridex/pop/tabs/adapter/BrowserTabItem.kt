/*
 * Shows one browser tab as a card in a FlexibleAdapter list, with its saved screenshot and a
 * selected or unselected frame. On each bind, bindViews compares a tag built from the screenshot
 * file name and capture date with the tag stored on the image view. Only when they differ does it
 * clear the image, load the bitmap off the main thread, and set it on the main thread if the tag
 * still matches. The view holder sends taps on the screenshot and close icons to the owning
 * BrowserTabAdapter's listener, passing the holder's current adapter position.
 */
package com.renridex.pop.tabs.adapter

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.renridex.pop.R
import com.renridex.pop.utils.setMargins
import com.renridex.poplib.helpers.FileUtils
import io.github.florent37.shapeofview.shapes.RoundRectView
import java.io.File
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.jetbrains.anko.sdk21.coroutines.onClick
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFilterable
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * selected is mutable and is read again on every bind, so changing it takes effect the next time
 * the item is bound.
 */
class BrowserTabItem(val browserTabId: String,
                     val screenShotFileName: String,
                     private val lastScreenCaptured: Date,
                     var selected: Boolean,
                     val application: Application) : AbstractFlexibleItem<BrowserTabItem.TabViewHolder>(), IFilterable<String> {

    /**
     * The card can be dragged, but it cannot be selected through the adapter or swiped away.
     */
    init {
        setDraggable(true)
        setEnabled(true)
        setSelectable(false)
        setHidden(false)
        setSwipeable(false)
    }


    /** Items are never considered equal to each other
     */
    override fun equals(other: Any?): Boolean {
        return false
    }

    /**
     * @return resource id of viewHolder's corresponding layout xml
     */
    override fun getLayoutRes(): Int = R.layout.item_browser_tab

    /**
     * @return VH that extended FlexibleViewHolder
     */
    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>) =
        TabViewHolder(view, adapter)

    /**
     * Returns false for any constraint, so this item never matches a filter text.
     */
    override fun filter(constraint: String) : Boolean {
        return false
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<*>>,
        holder: TabViewHolder,
        position: Int,
        payloads: List<Any?>
    ) {
        // position and payloads are ignored, so every bind, full or partial, redraws from the
        // item's own fields.
        bindViews(holder.views)
    }

    /**
     * The tag changes when either the file name or the capture date changes, so a new capture of
     * the same file forces a reload.
     */
    private fun buildTag(): String {
        return "$screenShotFileName-$lastScreenCaptured"
    }

    private fun bindViews(views: TabViews) {
        val fileUtils: FileUtils = FileUtils.getInstance(application)

        // Reload the screenshot only when it changed since the last bind
        if(views.backgroundImage.tag == null || views.backgroundImage.tag != buildTag()) {
            // The tag is set before the load starts, so a later bind of this recycled view
            // overwrites it and makes the pending result stale.
            views.backgroundImage.tag = buildTag()
            // Clears any bitmap from a previous tab while the new one loads.
            views.backgroundImage.setImageBitmap(null)

            // Reads the file on the Default dispatcher to keep disk work off the main thread, and
            // a null bitmap is passed through as is.
            GlobalScope.launch(Dispatchers.Default) {
                val bitmap: Bitmap? = fileUtils.loadBitmap(File(FileUtils.getInstance(application).browserStoragePath, screenShotFileName))
                GlobalScope.launch(Dispatchers.Main) {
                    // If the holder was rebound to another tab while loading, its tag no longer
                    // equals this item's tag and the bitmap is dropped.
                    if (views.backgroundImage.tag == buildTag()) {
                        views.backgroundImage.setImageBitmap(bitmap)
                    }
                }
            }
        }

        // Selected cards get an inset card, a tighter rounded frame and the highlight colour
        // behind them; unselected cards get no card inset, a 4/5/4/4 frame margin and a
        // transparent background.
        if(selected) {
            views.cardView.setMargins(4f,4f,4f,4f)
            views.roundRect.setMargins(2f,2f,2f,2f)
            views.cardContainer.setBackgroundColor(ContextCompat.getColor(application,
                R.color.multitabs_selected_item))
        } else {
            views.cardView.setMargins(0f,0f,0f,0f)
            views.roundRect.setMargins(4f,5f,4f,4f)
            views.cardContainer.setBackgroundColor(Color.TRANSPARENT)
        }

        // A recycled holder may switch between the two states, so each view is redrawn and laid
        // out again after its margins and colour change.
        views.cardView.invalidate()
        views.roundRect.invalidate()
        views.cardContainer.invalidate()
        views.cardView.requestLayout()
        views.roundRect.requestLayout()
        views.cardContainer.requestLayout()
    }

    /**
     * Provide a reference to the views for each data item
     * Complex data items may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder.
     * The view holder of your custom list item layout xml
     */
    inner class TabViewHolder(view: View, adapter: FlexibleAdapter<*>)
        : FlexibleViewHolder(view, adapter) {

        /**
         * The views are looked up once per holder and reused on every bind.
         */
        val views: TabViews = TabViews(view)

        init {
            // Fix the aspect ratio of the tab preview
            val frame: FrameLayout = view.findViewById<RoundRectView>(R.id.roundRectView)
            val params  = frame.layoutParams as ConstraintLayout.LayoutParams
            // ConstraintLayout reads this string as width:height, so the frame keeps that
            // proportion at any width.
            params.dimensionRatio = "1080:1521"

            val actionImageView: ImageView = view.findViewById(R.id.backgroundImageView)
            // adapterPosition is read when the click happens, so it reflects moves after binding;
            // with a non-BrowserTabAdapter or no listener, the tap does nothing.
            actionImageView.onClick {
                (adapter as? BrowserTabAdapter)?. let {
                    it.listener?.onTabSelected(adapterPosition)
                }
            }

            val deleteImageView: ImageView = view.findViewById(R.id.closeImageView)
            deleteImageView.onClick {
                (adapter as? BrowserTabAdapter)?. let {
                    // Uses the same lookup as the screenshot tap, but reports removal instead of
                    // selection.
                    it.listener?.onTabRemoved(adapterPosition)
                }
            }
        }
    }
}
