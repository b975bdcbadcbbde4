/*
 * Declares the four actions a download row's popup menu can trigger; DownloadItem implements them.
 */
package com.renridex.pop.download.action

interface DownloadItemActions {
    fun deleteDownload2()
    fun retryDownload2()
    fun cancelDownload2()
    fun shareDownload2()
}
