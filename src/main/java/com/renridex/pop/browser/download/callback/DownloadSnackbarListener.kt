package com.renridex.pop.browser.download.callback

/**
 * Taps on the download snackbar (DownloadFileLayout): its action label, and its close button.
 */
interface DownloadSnackbarListener {
    fun onStart()
    fun onStop()
}
