/*
 * Renders SearchProviderItem entries for a spinner-style ArrayAdapter through one shared layout.
 * The closed selection view shows only the icon and an indicator. Drop-down rows show the icon and
 * the title. Both paths go through bindItemView, which differs only in a flag.
 */
package com.renridex.pop.searchprovider

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.renridex.pop.R
import com.renridex.pop.utils.setMargins
import com.renridex.pop.utils.setPaddingDp

/**
 * layoutResId must inflate to a LinearLayout root, because bindItemView casts both new and
 * recycled views to LinearLayout.
 */
class SearchProviderAdapter(
        context: Context,
        private val layoutResId: Int,
        private val searchProviderItems: ArrayList<SearchProviderItem>
) : ArrayAdapter<SearchProviderItem>(context, layoutResId, searchProviderItems) {

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        return bindItemView(position, convertView, parent, false)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return bindItemView(position, convertView, parent, true)
    }

    private fun bindItemView(position: Int, convertView: View?, parent: ViewGroup?, isHeaderView: Boolean): View {
        // Check if an existing view is being reused, otherwise inflate the view
        val view = convertView as LinearLayout?
                ?: LayoutInflater.from(context).inflate(layoutResId, parent, false) as LinearLayout

        // Lookup view for data population
        val icon = view.findViewById<ImageView>(R.id.favouriteSearchProviderImageView)
        // All three ids must exist in the layout; findViewById returning null would fail at the
        // non-null uses below.
        val indicator = view.findViewById<ImageView>(R.id.favouriteSearchProviderIndicator)
        val favouriteSearchProviderTitle = view.findViewById<TextView>(R.id.favouriteSearchProviderTitle)

        // Indexes the same list passed to ArrayAdapter, so positions match getCount as long as the
        // list is changed only through this adapter.
        val item = searchProviderItems[position]

        // Populate the data into the template view using the data object
        favouriteSearchProviderTitle.text = item.searchProvider.title
        icon.setImageResource(item.searchProvider.imageResource)

        // Return the completed view to render on screen
        return if (isHeaderView) {
            // Each branch sets every visibility, margin and padding, so a recycled view from the
            // other mode is fully reset. The closed view has no left padding or icon margin.
            favouriteSearchProviderTitle.visibility = View.GONE
            indicator.visibility = View.VISIBLE
            icon.setMargins(0f,0f,0f,0f)
            view.setPaddingDp(0f, 8f, 8f, 8f)

            view
        } else {
            // Drop-down rows put 8 dp between icon and title and 8 dp of padding on all sides.
            favouriteSearchProviderTitle.visibility = View.VISIBLE
            indicator.visibility = View.GONE
            icon.setMargins(0f,0f,8f,0f)
            view.setPaddingDp(8f, 8f, 8f, 8f)

            view
        }
    }

}
