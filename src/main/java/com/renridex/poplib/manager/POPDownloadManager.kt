/*
 * Queues download records by uid in a pool, then on the download scheduler calls retryDownload on
 * each pending record and walks the pool, looking each uid up in Realm. A record that is not yet
 * downloaded is marked downloaded if its file is already available; otherwise the API manager is
 * asked for a URL and a DownloadWorker is submitted to an eight-thread pool. The resulting futures
 * are kept so cancelAll can cancel them. markAsDownloaded and markAsError update the record's
 * flags in a transaction on the realm scheduler. The pool and future lists are guarded by
 * synchronizing on the lists themselves.
 */
package com.renridex.poplib.manager

import android.content.Context
import com.renridex.poplib.helpers.FileType
import com.renridex.poplib.helpers.FileUtils
import com.renridex.poplib.helpers.ImageLoader
import com.renridex.poplib.helpers.POPSchedulers
import com.renridex.poplib.helpers.SingletonHolder
import com.renridex.poplib.model.realmPersisted.DownloadR
import com.renridex.poplib.networking.IRetrofit
import io.realm.Realm
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.io.File
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import io.reactivex.Observable

class POPDownloadManager private constructor(val context: Context) {
    private val TAG = "PopDownloadMananger"
    /**
     * Uids waiting to be processed, added only through downloadContentFromPool, which skips
     * duplicates.
     */
    val downloadPoolR = ArrayList<String>()
    private val mDownloadWorkQueue = LinkedBlockingQueue<Runnable>()
    /**
     * Futures of submitted workers; finished ones are pruned on each new submission, so the list
     * does not grow with every download.
     */
    private val downloadFutures = ArrayList<Future<*>>()
    private val CORE_POOL_SIZE = 8
    private val MAXIMUM_POOL_SIZE = 8
    private val KEEP_ALIVE_TIME: Long = 1
    private val KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS
    private val NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors()
    /**
     * Core and maximum sizes are both eight, so at most eight workers run at once and further
     * tasks wait in the unbounded queue.
     */
    val threadPoolExecutor = ThreadPoolExecutor(
        CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
        KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mDownloadWorkQueue)
    private var iretrofit: IRetrofit = getRetrofit().create(IRetrofit::class.java)

    companion object : SingletonHolder<POPDownloadManager, Context>(::POPDownloadManager)

    /**
     * Records without a topicUid are skipped. A null type fails on the not-null assertion, and a
     * type naming no FileType constant makes valueOf throw IllegalArgumentException.
     */
    private fun downloadContent(download: DownloadR){
        if(download.topicUid == null)
            return
        val type = FileType.valueOf(download.type!!)

        // Files already present are marked downloaded without any network call.
        if (download.isAvailable(context)) {
            markAsDownloaded(download.uid!!)
            return
        }

        // When url is null, nothing is submitted and the record's flags are not changed here.
        POPApiManager.getDownloadUrl(download.uid!!) { url, error ->
            if (url != null) {
                synchronized(downloadFutures) {
                    downloadFutures.removeAll { it.isDone }
                    downloadFutures.add(threadPoolExecutor.submit(DownloadWorker(type, url, download.uid!!, context)))
                }
            }
        }
    }

    private fun getRetrofit(): Retrofit {
        val logging = HttpLoggingInterceptor()
        logging.setLevel(HttpLoggingInterceptor.Level.BODY)

        val httpClient = OkHttpClient.Builder()
            .build()

        // The scalars converter maps response bodies to String and primitive types only.
        return Retrofit.Builder()
            .baseUrl(POPApiManager.SERVER_URL)
            .client(httpClient)
            .addConverterFactory(ScalarsConverterFactory.create())
            .build()
    }

    // Takes pooled uids from the head of the pool; an entry is only removed once it is found in the db
    private fun startDownloadFromPool(realm: Realm){
        (0 until synchronized(downloadPoolR) { downloadPoolR.size }).forEach{
            // The range is fixed at entry while cancelAll can clear the pool meanwhile, so
            // emptiness is checked before reading the head. The lock guards only the pool, as
            // downloadContent makes a blocking network call.
            val head = synchronized(downloadPoolR) { downloadPoolR.firstOrNull() } ?: return
            val r = realm.where(DownloadR::class.java).equalTo("uid",head).findFirst()
            if(r!=null) {
                if(!r.isDownloaded)
                    downloadContent(r)
                // The head is removed only after downloadContent returns, so cancelAll during that
                // call may already have emptied the pool.
                synchronized(downloadPoolR) { downloadPoolR.remove(head) }
            }
        }
    }

    fun cancelAll() {
        synchronized(downloadPoolR) {
            downloadPoolR.clear()
        }
        // Queued workers never start, and running ones are interrupted.
        synchronized(downloadFutures) {
            downloadFutures.forEach { it.cancel(true) }
            downloadFutures.clear()
        }
    }

    /**
     * Stops the downloads and drops what they brought: the image cache and the topics' files.
     */
    fun clearAllCache() {
        // Cancelling first interrupts running workers before the topic directory they write into
        // is deleted.
        cancelAll()
        ImageLoader.clearCache()
        val fileUtils = FileUtils.getInstance(context)
        fileUtils.deleteRecursive(File(fileUtils.appTopicStoragePath))
    }

    fun downloadAll() {
        // The single empty item only moves the work onto the download scheduler; the empty error
        // handler drops any failure.
        Observable.just("").observeOn(POPSchedulers.downloadSch())
                .subscribe({  val realm = Realm.getDefaultInstance()
                    // The finally block closes the Realm instance opened on this thread even when
                    // a retry or lookup throws.
                    try {
                        DownloadR.getAllPendingDownloads(realm).forEach {
                            it?.retryDownload(realm,context)
                        }
                        startDownloadFromPool(realm)
                    } finally {
                        realm.close()
                    }
                },{
                })

    }

    fun downloadContentFromPool(download: DownloadR){
        synchronized(downloadPoolR) {
            if (!downloadPoolR.contains(download.uid))
                // A null uid passes the contains check and then throws on the not-null assertion.
                downloadPoolR.add(download.uid!!)
        }
    }

    fun markAsDownloaded(download: String) {

        Observable.just(download).observeOn(POPSchedulers.realmSch())
        .subscribe { d ->
            val realm = Realm.getDefaultInstance()
            realm.executeTransaction { transactionRealm ->
                val r = DownloadR.findInDb(d, transactionRealm)
                r?.isDownloaded = true
                r?.isStarted = false
                // A session is made ready only when every dependency is downloaded; with three
                // dependencies and one pending, complete stays false. This record's flag was
                // already set above, so it counts as downloaded.
                r?.session?.forEach {
                    var complete = true
                    it.dependencyList.forEach {
                        if (!it.isDownloaded)
                            complete = false
                    }
                    if (complete)
                        it.isReady(transactionRealm, context)
                }
            }

            // The count runs after the transaction commits; zero pending triggers the memory
            // manager.
            if(DownloadR.getPendingDownloadCount(realm) == 0L) {
                POPNotificationManager.notifyRunMemoryManager()
            }
            realm.close()
        }
    }

    fun markAsError(download: String) {
        Observable.just(download).observeOn(POPSchedulers.realmSch()).subscribe { d ->
            val realm = Realm.getDefaultInstance()
            realm.executeTransaction { transactionRealm ->
                val r = DownloadR.findInDb(d, transactionRealm)
                // Both flags are reset, leaving the record neither started nor downloaded.
                r?.isDownloaded = false
                r?.isStarted = false
            }
            realm.close()
        }
    }

}
