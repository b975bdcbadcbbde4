package com.renridex.pop.download.view.custom

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.renridex.pop.R
import com.renridex.pop.ResourceIds
import com.renridex.pop.download.action.DownloadItemActions

/**
 * Each row forwards its click to menuListener. setMenuState only decides which rows are shown.
 */
class DownloadMenuLayout(
    context: Context,
    val menuListener: DownloadItemActions,
) : FrameLayout(context) {

    init {
        LayoutInflater.from(context).inflate(R.layout.activity_download_manager_menu, this, true)
        // Listeners are bound once after inflation. Later state changes only toggle visibility, so
        // hidden rows keep their handlers.
        bindMenuActions()
    }

    private fun bindMenuActions() {
        findViewById<LinearLayout>(ResourceIds.downloadMenuShareLayout).setOnClickListener { menuListener.shareDownload() }
        findViewById<LinearLayout>(ResourceIds.downloadMenuDeleteLayout).setOnClickListener { menuListener.deleteDownload() }
        findViewById<LinearLayout>(ResourceIds.downloadMenuRetryLayout).setOnClickListener { menuListener.retryDownload() }
        findViewById<LinearLayout>(ResourceIds.downloadMenuCancelLayout).setOnClickListener { menuListener.cancelDownload() }
    }

    /**
     * Only 1 and 3 have their own row sets. Every other value, including unknown ones, falls to
     * the else branch.
     */
    fun setMenuState(status: Int) {
        when (status) {
            // only cancelling is offered
            1 -> {
                // GONE removes rows from layout, so the visible ones close up without gaps.
                findViewById<LinearLayout>(ResourceIds.downloadMenuShareLayout).visibility = View.GONE
                findViewById<LinearLayout>(ResourceIds.downloadMenuDeleteLayout).visibility = View.GONE
                findViewById<LinearLayout>(ResourceIds.downloadMenuRetryLayout).visibility = View.GONE
                findViewById<LinearLayout>(ResourceIds.downloadMenuCancelLayout).visibility = View.VISIBLE
            }
            // sharing and deleting are offered
            3 -> {
                findViewById<LinearLayout>(ResourceIds.downloadMenuShareLayout).visibility = View.VISIBLE
                findViewById<LinearLayout>(ResourceIds.downloadMenuDeleteLayout).visibility = View.VISIBLE
                findViewById<LinearLayout>(ResourceIds.downloadMenuRetryLayout).visibility = View.GONE
                findViewById<LinearLayout>(ResourceIds.downloadMenuCancelLayout).visibility = View.GONE
            }
            else -> {
                // Default set: retry and cancel are offered.
                findViewById<LinearLayout>(ResourceIds.downloadMenuShareLayout).visibility = View.GONE
                findViewById<LinearLayout>(ResourceIds.downloadMenuDeleteLayout).visibility = View.GONE
                findViewById<LinearLayout>(ResourceIds.downloadMenuRetryLayout).visibility = View.VISIBLE
                findViewById<LinearLayout>(ResourceIds.downloadMenuCancelLayout).visibility = View.VISIBLE
            }
        }
    }
}
