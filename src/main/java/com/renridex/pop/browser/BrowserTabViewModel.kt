/*
 * Backs one browser overlay tab on top of BaseWebViewModel. It reloads the current url, reports
 * url changes for analytics, and names a temporary download file after a per-overlay id. That id
 * starts as a random UUID and is written to and read from the saved-instance Bundle, so a
 * recreated overlay keeps using the same file name. For that reason restoreState has to run before
 * getDownloadFile.
 */
package com.renridex.pop.browser

import android.app.Application
import android.os.Bundle
import com.renridex.poplib.helpers.FileUtils
import com.renridex.poplib.manager.POPAnalyticsManager
import java.io.File
import java.util.UUID

class BrowserTabViewModel(url: String, application: Application):
        BaseWebViewModel(url, application) {

    private val restoreKey = "restoreWebViewKey"

    private var overlayId = UUID.randomUUID().toString()

    fun reloadPage() {
        loadPage(url)
    }

    override fun openUrl(url: String) {
        // NO-OP
    }

    fun onUrlChanged(url: String?, isExplore: Boolean) {
        // Explore navigations and null urls still reach onPageStarted but are not sent to
        // analytics.
        onPageStarted(url)
        if (!isExplore && url != null) {
            POPAnalyticsManager.getInstance(getApplication<Application>()).sendServiceEvent(url)
        }
    }

    fun restoreState(savedInstanceState: Bundle?) {
        savedInstanceState?.getString(restoreKey)?.let { id ->
            overlayId = id
        }
    }

    fun saveState(outState: Bundle) {
        outState.putString(restoreKey, overlayId)
    }

    fun closeOverlay() {
        deleteWebViewState()
    }

    override fun getDownloadFile(): File? {
        return try {
            val directory = FileUtils.getInstance(getApplication<Application>())
            val filePath = directory.browserStoragePath
            val fileName = "browser_overlay_$overlayId.tmp"
            File(filePath, fileName)
        } catch (exception: Exception) {
            null
        }
    }

}
