/*
 * Shows one WebViewFileR download: showFile sets the title, then picks a complete, failed or
 * in-progress state from progress and status and drives the nested DownloadProgressLayout to
 * match. The action label and close icon forward clicks to the optional DownloadSnackbarListener
 * as onStart and onStop.
 */
package com.renridex.pop.download.view.custom

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.renridex.pop.R
import com.renridex.pop.browser.download.callback.DownloadSnackbarListener
import com.renridex.poplib.model.realmPersisted.WebViewFileR

class DownloadFileLayout(
    context: Context,
    val snackbarListener: DownloadSnackbarListener?,
) : FrameLayout(context) {

    init {
        LayoutInflater.from(context).inflate(R.layout.fragment_browser_download_file, this, true)
    }

    /**
     * Read after the init block inflates the layout, since initializers run in declaration order;
     * placed above init it would be null and the colour reset in showFile would do nothing.
     */
    private val defaultTitleColors = findViewById<TextView>(R.id.downloadFileTitle)?.textColors

    fun showFile(currentFile: WebViewFileR) {
        findViewById<TextView>(R.id.downloadFileTitle)?.text = currentFile.fileName
        // Restores the original colour because the failure branch tints the title pink and the
        // same view may be shown again for another state.
        defaultTitleColors?.let { findViewById<TextView>(R.id.downloadFileTitle)?.setTextColor(it) }

        // Progress is truncated to Int first, so only exactly 100 counts as complete; 99 falls
        // through to the status check.
        if (currentFile.progress.toInt() == 100) {
            findViewById<DownloadProgressLayout>(R.id.downloadFileProgress)?.setProgressVisible(false)
            findViewById<TextView>(R.id.downloadFileAction)?.text = context.getString(R.string.download_open)
            findViewById<DownloadProgressLayout>(R.id.downloadFileProgress)?.showCompleteStatus()
        } else {
            // Status 4 gets the retry label, a hidden bar, a fixed title and the error icon; any
            // other unfinished status shows live progress with a cancel label.
            if (currentFile.status == 4) {
                findViewById<TextView>(R.id.downloadFileAction)?.text = context.getString(R.string.download_retry)
                findViewById<DownloadProgressLayout>(R.id.downloadFileProgress)?.setProgressVisible(false)
                findViewById<TextView>(R.id.downloadFileTitle).text = "Download failed"
                findViewById<TextView>(R.id.downloadFileTitle).setTextColor(ContextCompat.getColor(context, R.color.notifications_pink))
                findViewById<DownloadProgressLayout>(R.id.downloadFileProgress)?.showErrorStatus()
            } else {
                findViewById<TextView>(R.id.downloadFileAction)?.text = context.getString(R.string.download_cancel)
                findViewById<DownloadProgressLayout>(R.id.downloadFileProgress)?.updateProgress(currentFile.progress, currentFile.mimeType)
                findViewById<DownloadProgressLayout>(R.id.downloadFileProgress)?.setProgressVisible(true)
            }
        }

        // Replaced on every call rather than stacked; it calls onStart whatever the label
        // currently reads.
        findViewById<TextView>(R.id.downloadFileAction)?.setOnClickListener {
            snackbarListener?.onStart()
        }

        findViewById<ImageView>(R.id.downloadFileClose).setOnClickListener {
            snackbarListener?.onStop()
        }
    }
}
