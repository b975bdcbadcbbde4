/*
 * Compound view holding a progress bar, a file-type icon and a status image. Callers combine
 * setProgressVisible with one of showCompleteStatus, showErrorStatus or updateProgress; the
 * @JvmOverloads constructor allows inflation from XML.
 */
package com.renridex.pop.download.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import com.renridex.pop.R
import com.renridex.pop.utils.MimeTypeHelper

class DownloadProgressLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.download_progress_view, this, true)
    }

    fun showErrorStatus() {
        val fileStatus = findViewById<ImageView>(R.id.downloadStatus)
        fileStatus.visibility = View.VISIBLE
        // error status icon
        fileStatus.setImageResource(2131233563)
    }

    fun setProgressVisible(showProgress: Boolean) {
        val progressBar = findViewById<ProgressBar>(R.id.downloadProgressBar)
        // INVISIBLE keeps the bar's space, so nearby views do not shift.
        progressBar.visibility = if (showProgress) View.VISIBLE else View.INVISIBLE
    }

    fun showCompleteStatus() {
        val fileStatus = findViewById<ImageView>(R.id.downloadStatus)
        fileStatus.visibility = View.VISIBLE
        // completed status icon
        fileStatus.setImageResource(2131233564)
    }

    fun updateProgress(progress: Long, mimeType: String) {
        val fileStatus = findViewById<ImageView>(R.id.downloadStatus)
        // Hides any complete or error icon left from an earlier state.
        fileStatus.visibility = View.INVISIBLE
        val fileIcon = findViewById<ImageView>(R.id.downloadFileTypeIcon)
        fileIcon.setImageResource(MimeTypeHelper.getIconForMimeType(mimeType))
        val progressBar = findViewById<ProgressBar>(R.id.downloadProgressBar)
        // The Long is narrowed to Int; ProgressBar clamps values outside its range.
        progressBar.progress = progress.toInt()
    }
}
