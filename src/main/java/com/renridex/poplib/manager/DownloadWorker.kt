/*
 * Fetches one download, chosen by contentType, and reports the outcome to POPDownloadManager under
 * downloadUid. Image kinds go through ImageLoader's prefetch and report from its callback. Video
 * kinds are streamed through a per-call Retrofit client into a file path, and www content is
 * unzipped into the page folder. Every success calls markAsDownloaded. A failure calls markAsError
 * and then scheduleRetry, which asks FirebaseJobDispatcher to rerun DownloadService shortly; an
 * InterruptedException caught in run is only marked as an error.
 */
package com.renridex.poplib.manager

import android.content.Context
import android.graphics.Bitmap
import com.renridex.poplib.helpers.FileType
import com.renridex.poplib.helpers.FileUtils
import com.renridex.poplib.helpers.ImageLoader
import com.renridex.poplib.model.realmPersisted.DownloadR
import com.renridex.poplib.networking.IRetrofit
import com.renridex.poplib.services.DownloadService
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.GooglePlayDriver
import com.firebase.jobdispatcher.Trigger
import com.squareup.picasso.BitmapCallback
import java.io.InputStream
import java.net.URL
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * downloadUrl must be an absolute URL, because downloadFile splits it into base URL and path;
 * downloadUid is the key passed to every status call.
 */
class DownloadWorker(val contentType: FileType,
                     val downloadUrl:String,
                     val downloadUid:String,
                     val context:Context): Runnable {
    private val TAG = "DownloadWorker"

    private fun downloadFile(downloadUrl:String, download:String, filePath: String, unZip: Boolean) {
        try {
            val httpClientBuilder = OkHttpClient.Builder()

            val builder = Retrofit.Builder()
            val url = URL(downloadUrl)
            val baseUrl = "${url.protocol}://${url.authority}"
            builder.baseUrl(baseUrl)
            val apiClient = builder.client(httpClientBuilder.build()).build()
            val api = apiClient.create(IRetrofit::class.java)
            // only append the query when the URL has one
            val filePathWithQuery = if (url.query != null) "${url.path}?${url.query}" else url.path
            val call = api.download_file(filePathWithQuery)
            // execute() is synchronous, so this blocks the thread running the worker until the
            // response arrives.
            val response = call.execute()
            // A non-2xx status or an empty body skips the success branch and falls through to
            // error marking and retry.
            if (response.isSuccessful && response.body()!= null) {
                if (unZip) {
                    // filePath is ignored when unzipping; the destination comes from the download
                    // uid.
                    unzipFile(download, response.body()?.byteStream()!!)
                } else {
                    FileUtils.getInstance(context).saveFile(filePath, response.body()?.byteStream()!!)
                }
                POPDownloadManager.getInstance(context).markAsDownloaded(download)
                // Returning here skips the error marking and retry below.
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached either after an unsuccessful response or after any caught exception.
        POPDownloadManager.getInstance(context).markAsError(download)
        scheduleRetry()
    }

    /**
     * The download status is set inside the BitmapCallback, not after the prefetch call returns.
     */
    private fun downloadImage(downloadUrl: String?, download:String) {
        if (downloadUrl!=null) {
            ImageLoader.prefetchFromUrl(downloadUrl, download, object:BitmapCallback{
                override fun onSuccess(bitmap: Bitmap) {
                    POPDownloadManager.getInstance(context).markAsDownloaded(download)
                }

                override fun onError(e: Exception?) {
                    e?.printStackTrace()
                    POPDownloadManager.getInstance(context).markAsError(download)
                    scheduleRetry()
                }

            })
        } else {
            // A null URL is handled like a failed fetch, including the retry.
            POPDownloadManager.getInstance(context).markAsError(download)
            scheduleRetry()
        }
    }

    /**
     * Queues DownloadService to run 30 to 60 seconds from now under the tag retryDownload;
     * setReplaceCurrent(true) collapses repeated failures into a single pending job.
     */
    private fun scheduleRetry() {
        val dispatcher = FirebaseJobDispatcher(GooglePlayDriver(context))
        val job = dispatcher.newJobBuilder()
            .setService(DownloadService::class.java)
            .setTag("retryDownload")
            .setTrigger(Trigger.executionWindow(30, 60))
            .setReplaceCurrent(true)
            .build()
        dispatcher.mustSchedule(job)
    }

    override fun run() {
        try  {
            // Content types not listed here fall to the empty branch and get no status change at
            // all.
            when (contentType) {
                FileType.thumb,
                FileType.draw,
                FileType.image -> downloadImage(downloadUrl, downloadUid)
                FileType.video,
                FileType.svideo -> downloadFile(downloadUrl, downloadUid, FileUtils.getInstance(context).getVideoFileFullPath(downloadUid), false)
                // An empty filePath is passed because unzipFile picks its own destination.
                FileType.www -> downloadFile(downloadUrl, downloadUid, "", true)
                else -> {}
            }
        } catch (e:InterruptedException) {
            POPDownloadManager.getInstance(context).markAsError(downloadUid)
            e.printStackTrace()
        }
    }

    /**
     * Extracts the zip stream into the folder that DownloadR.getWWWPagePath derives from the uid.
     */
    fun unzipFile(downloadUid:String, inputStream: InputStream) {
        FileUtils.getInstance(context).extractZipFile(DownloadR.getWWWPagePath(downloadUid, context), inputStream)
    }
}
