/*
 * Declares callbacks for page selection by session id, header visibility, icon loading, chat
 * removal and mute or block toggling. Each callback carries optional SearchResultData.
 */
package com.renridex.pop.browser.callback

import android.graphics.Bitmap
import com.renridex.pop.g.cache.action.SearchResultData

interface SearchResultListener {
    fun onPageSelected(sessionId: String, data: SearchResultData?)
    fun onHeaderToggled(visible: Boolean, data: SearchResultData?)
    fun onIconLoaded(icon: Bitmap, data: SearchResultData?)
    fun onChatToggled(removed: Boolean, data: SearchResultData?)
    fun onMuteToggled(blocked: Boolean, data: SearchResultData?)
}
