/*
 * Declares the callbacks a favourites screen implements for messages, empty state, loading and
 * title.
 */
package com.renridex.pop.favourite.view

import com.renridex.pop.home.view.custom.CustomViewCallback

interface FavouriteView : CustomViewCallback {

    fun showMessage(message : String)
    fun showEmptyView()
    fun setLoading2(loading: Boolean)
    fun showTitle(title : String)


}
