/*
 * Inflates a download item menu with four rows, binds each row once to its DownloadItemActions
 * call, and lets setMenuState choose which rows are visible. Because binding happens only in init,
 * later state changes just toggle visibility and never touch the click handlers.
 */
package com.renridex.pop.download.view.custom

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.renridex.pop.R
import com.renridex.pop.download.action.DownloadItemActions

class DownloadMenuLayout(
    context: Context,
    val menuListener: DownloadItemActions,
) : FrameLayout(context) {

    init {
        LayoutInflater.from(context).inflate(R.layout.activity_download_manager_menu, this, true)
        // Must follow the inflate call, since the lookups inside are non-null and the rows only
        // exist once the layout is attached to this frame.
        bindMenuActions()
    }

    private fun bindMenuActions() {
        findViewById<LinearLayout>(R.id.downloadMenuShareLayout).setOnClickListener { menuListener.shareDownload2() }
        findViewById<LinearLayout>(R.id.downloadMenuDeleteLayout).setOnClickListener { menuListener.deleteDownload2() }
        findViewById<LinearLayout>(R.id.downloadMenuRetryLayout).setOnClickListener { menuListener.retryDownload2() }
        findViewById<LinearLayout>(R.id.downloadMenuCancelLayout).setOnClickListener { menuListener.cancelDownload2() }
    }

    /**
     * Every branch sets all four rows, so the result depends only on the latest status and never
     * on earlier calls; for example, calling with 1 after 3 hides share and delete again.
     */
    fun setMenuState(status: Int) {
        when (status) {
            // only cancelling is offered
            1 -> {
                findViewById<LinearLayout>(R.id.downloadMenuShareLayout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.downloadMenuDeleteLayout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.downloadMenuRetryLayout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.downloadMenuCancelLayout).visibility = View.VISIBLE
            }
            // sharing and deleting are offered
            3 -> {
                findViewById<LinearLayout>(R.id.downloadMenuShareLayout).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.downloadMenuDeleteLayout).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.downloadMenuRetryLayout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.downloadMenuCancelLayout).visibility = View.GONE
            }
            else -> {
                findViewById<LinearLayout>(R.id.downloadMenuShareLayout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.downloadMenuDeleteLayout).visibility = View.GONE
                findViewById<LinearLayout>(R.id.downloadMenuRetryLayout).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.downloadMenuCancelLayout).visibility = View.VISIBLE
            }
        }
    }
}
