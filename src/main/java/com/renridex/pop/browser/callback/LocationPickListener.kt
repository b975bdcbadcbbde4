/*
 * Reports a location picked for a page: coordinates, optional street and city names, and a
 * required screenshot bitmap.
 */
package com.renridex.pop.browser.callback

import android.graphics.Bitmap

interface LocationPickListener {

    fun onLocationPicked(
        pageId: String, lat: Double, lng: Double,
        streetName: String?, cityName: String?, screenshot: Bitmap
    )
}
