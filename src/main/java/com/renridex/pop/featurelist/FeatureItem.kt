/*
 * Shows one home-screen feature as a grid cell in a FlexibleAdapter list. When a row is bound, the
 * cell's icon and title are chosen from the wrapped Feature. The Context passed to the constructor
 * turns the title resource into text. FeatureHolder looks up the two child views once per inflated
 * cell, and every later bind reuses them.
 */
package com.renridex.pop.featurelist

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.R
import com.renridex.poplib.manager.Feature
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

class FeatureItem(val feature: Feature, private val context: Context): AbstractFlexibleItem<FeatureItem.FeatureHolder>() {

    /**
     * Both the icon and the title are picked by matching on the same Feature value. When the
     * holder is null, the safe calls skip setting the views.
     */
    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?, holder: FeatureHolder?, position: Int, payloads: MutableList<Any>?) {
        // drawable resource of each feature's icon
        val image = when (feature) {
            Feature.SEARCH -> 2131230818
            Feature.NEWS -> 2131230817
            Feature.SERVICES -> 2131230820
            Feature.ADBLOCKER -> 2131230813
            Feature.SHIELD -> 2131230819
            Feature.HISTORY -> 2131230815
            Feature.CHAT -> 2131230814
            Feature.APPLOCK -> 2131230816
            else -> 0
        }
        holder?.featureImageView?.setImageResource(image)
        // Uses the same branches as the icon table, so a feature's title and icon always come from
        // matching cases.
        val title = when (feature) {
            Feature.SEARCH -> R.string.feature_search_title
            Feature.NEWS -> R.string.feature_news_title
            Feature.SERVICES -> R.string.feature_services_title
            Feature.ADBLOCKER -> R.string.feature_adblocker_title
            Feature.SHIELD -> R.string.feature_shield_title
            Feature.HISTORY -> R.string.feature_history_title
            Feature.CHAT -> R.string.feature_chat_title
            Feature.APPLOCK -> R.string.feature_applock_title
            else -> 0
        }
        holder?.featureTextView?.text = context.getString(title)
    }

    /**
     * The adapter calls this with a view inflated from getLayoutRes.
     */
    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): FeatureHolder {
        return FeatureHolder(view, adapter)
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_feature
    }

    override fun equals(other: Any?): Boolean {
        return false
    }

    /**
     * Inner class, so each holder keeps a reference to the item that created it.
     */
    inner class FeatureHolder(view: View, adapter: FlexibleAdapter<*>): FlexibleViewHolder(view, adapter) {

        val featureImageView: ImageView = view.findViewById(R.id.featureImageView)
        val featureTextView: TextView = view.findViewById(R.id.featureTextView)
    }

}
