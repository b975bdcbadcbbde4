/*
 * Immutable request to load a url, optionally in desktop mode, with value equality over both
 * fields.
 */
package com.renridex.pop.browser

class LoadUrlDataEvent(val url: String, val desktopMode: Boolean) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LoadUrlDataEvent) return false

        if (url != other.url) return false
        if (desktopMode != other.desktopMode) return false

        return true
    }

    override fun hashCode(): Int {
        var result = url.hashCode()
        // The same url hashes exactly one higher in desktop mode than without it, since only the
        // boolean term changes.
        result = 31 * result + if (desktopMode) 1 else 0
        return result
    }

    override fun toString(): String {
        return "LoadUrlDataEvent(url=$url, desktopMode=$desktopMode)"
    }

}
