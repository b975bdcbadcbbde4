/*
 * Declares a single callback that passes a new scale together with optional SearchResultData.
 */
package com.renridex.pop.browser.callback

import com.renridex.pop.g.cache.action.SearchResultData

interface ZoomListener {
    fun onScaleChanged(newScale: Float, data: SearchResultData?)
}
