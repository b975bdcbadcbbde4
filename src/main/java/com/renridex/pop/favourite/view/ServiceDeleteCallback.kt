/*
 * Lets a favourite row ask its owner to delete the service stored for a URL.
 */
package com.renridex.pop.favourite.view

interface ServiceDeleteCallback {
    fun deleteService(url: String)
}
