/*
 * Lets a source report emptiness, say whether it accepts a SaveSendAction, and offer an optional
 * icon with scale.
 */
package com.renridex.pop.browser.callback

import android.graphics.Bitmap
import com.renridex.pop.browser.SaveSendAction

interface SearchDataSource {
    fun isEmpty(): Boolean
    fun canHandle(action: SaveSendAction): Boolean
    fun getIconAndScale(): Pair<Bitmap, Float>?
}
