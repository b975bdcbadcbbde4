/*
 * Wraps one shared Picasso instance whose memory cache is a StableKeyCache kept in the .pop/popImg
 * folder of the app's external files directory, so images are stored and found by caller-chosen
 * stable keys rather than by URL. init must run first, because every other method uses the fields
 * it sets with !!, except clearCache and isImageForKeyAvailable, which check picasso. Downloads
 * and cache lookups run on POPDownloadManager's thread pool and report back on the main thread.
 */
package com.renridex.poplib.helpers

import android.content.Context
import com.renridex.poplib.manager.POPDownloadManager
import android.os.Handler
import android.os.Looper
import com.squareup.picasso.BitmapCallback
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import com.squareup.picasso.StableKeyCache
import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.ExecutorService

object ImageLoader{
    /**
     * All three fields are set together by init and never cleared, so a non-null picasso also
     * marks that init has run.
     */
    private var picasso: Picasso? = null
    private var cache: StableKeyCache? = null
    private var executor: ExecutorService? = null

    fun init(context: Context){
        if(picasso == null){
            val mCacheDir = File(context.getExternalFilesDir(null).toString()+"/.pop/cache/")
            val mImagesDir = File(context.getExternalFilesDir(null).toString()+"/.pop/popImg/")

            // Any leftover cache folder is passed to delete; images live in popImg, which is
            // created if it is absent.
            if (mCacheDir?.exists()!!) {
                mCacheDir.delete()
            }

            if (!mImagesDir.exists()) {
                mImagesDir.mkdirs()
            }

            val lru = StableKeyCache(mImagesDir, Long.MAX_VALUE)
            val builder = Picasso.Builder(context)
            builder.memoryCache(lru)
            val pool = POPDownloadManager.getInstance(context).threadPoolExecutor
            builder.executor(pool)
            val picasso = builder.build()
            // Registering as Picasso's singleton makes code that uses Picasso's global instance
            // share this cache and pool; the null check above stops this object from registering
            // twice.
            Picasso.setSingletonInstance(picasso)
            this.picasso = picasso
            this.cache = lru
            this.executor = pool
        }
    }

    /**
     * Loads the request off the main thread and stores the bitmap under the stable key; the
     * callback hears on the main thread, as Picasso's own callbacks do.
     */
    private fun fetch(builder: RequestCreator, stableKey: String, c: BitmapCallback?) {
        val main = Handler(Looper.getMainLooper())
        executor!!.execute {
            try {
                // get() blocks, and Picasso rejects it on the main thread, so it runs on the
                // executor.
                val bitmap = builder.get()
                // The bitmap is stored under stableKey here because prefetchFromUrl turns off
                // Picasso's own memory store.
                cache!!.set(stableKey, bitmap)
                main.post { c?.onSuccess(bitmap) }
            } catch (e: Exception) {
                main.post { c?.onError(e) }
            }
        }
    }

    fun removeItemFromCache(key: String?) {
        cache!!.remove(key!!)
    }

    fun changeKey(oldKey: String?, newKey: String?) {
        cache!!.rename(oldKey!!, newKey!!)
    }


    // The URL is only a placeholder; the image is addressed by its stable key.
    @JvmOverloads
    fun invalidateCache(stableKey: String?, c: BitmapCallback? = null): Unit {
        // forget runs on the caller's thread before the lookup is queued. The callback then gets
        // either the bitmap found for the key or a FileNotFoundException that carries the key.
        cache!!.forget(stableKey!!)
        val main = Handler(Looper.getMainLooper())
        executor!!.execute {
            val bitmap = cache!!.get(stableKey)
            main.post { if (bitmap != null) c?.onSuccess(bitmap) else c?.onError(FileNotFoundException(stableKey)) }
        }
    }

    fun prefetchFromUrl(url: String?, stableKey: String?, c: BitmapCallback?): Unit {
        val builder = picasso!!.load(url)
        // These policies bypass Picasso's HTTP and memory caches, so the image is downloaded again
        // and kept only through fetch.
        builder.networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
        builder.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
        builder.stableKey(stableKey!!)
        fetch(builder, stableKey, c)
    }

    fun load(resId: Int): RequestCreator = picasso!!.load(resId)

    // The URL is only a placeholder; the image is addressed by its stable key.
    fun load(stableKey: String?): RequestCreator {
        val builder = picasso!!.load("http://dummyurl")
        builder.stableKey(stableKey!!)
        return builder
    }

    fun clearCache() {
        if(picasso != null){
            cache!!.clear()
        }
    }

    fun isImageForKeyAvailable(key: String?): Boolean {
        // Returns false for a null key or before init instead of throwing.
        if (key == null) return false
        return if (picasso != null) cache!!.contains(key) else false
    }

    fun writeToCache(imageFile: File?, key: String?) {
        try {
            // Missing files and IllegalStateException are printed and swallowed; a null key's
            // NullPointerException and any other exception still propagate.
            cache!!.write(imageFile, key!!)
        }catch (ex: FileNotFoundException){
            "writeToCache Exception$ex"
            ex.printStackTrace()
        }catch (ex: IllegalStateException){
            "writeToCache Exception$ex"
            ex.printStackTrace()
        }
    }

}
