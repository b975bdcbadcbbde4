/*
 * Declares paired callbacks for adding and removing a preview, each with optional
 * SearchResultData.
 */
package com.renridex.pop.browser.callback

import com.renridex.pop.g.cache.action.SearchResultData

interface PreviewListener {
    fun onPreviewAdded(data: SearchResultData?)

    fun onPreviewRemoved(data: SearchResultData?)
}
