package com.renridex.poplib.helpers

import android.content.Context
import com.renridex.poplib.manager.POPDownloadManager
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import com.squareup.picasso.f_2
import com.squareup.picasso.r
import com.squareup.picasso.s
import com.squareup.picasso.u
import java.io.File
import java.io.FileNotFoundException

object ImageLoader{
    fun init(context: Context){
        // Setup runs only while no singleton is installed, so repeated init calls keep the first
        // instance and its settings.
        if(Picasso.getSingleton() == null){
            val mCacheDir = File(context.getExternalFilesDir(null).toString()+"/.pop/cache/")
            val mImagesDir = File(context.getExternalFilesDir(null).toString()+"/.pop/popImg/")

            if (mCacheDir?.exists()!!) {
                mCacheDir.delete()
            }

            if (!mImagesDir.exists()) {
                mImagesDir.mkdirs()
            }

            // Built on the popImg directory, which is why that directory is created just above.
            val lru: u = u(mImagesDir, Long.MAX_VALUE)
            val builder = Picasso.Builder(context)
            builder.b(lru)
            // Image requests share the POPDownloadManager thread pool instead of getting a
            // separate one.
            builder.executor(POPDownloadManager.getInstance(context).threadPoolExecutor)
            val picasso = builder.build()
            // Picasso rejects a second singleton, so this must stay inside the null check.
            Picasso.setSingletonInstance(picasso)
        }
    }

    fun removeItemFromCache(key: String?) {
        Picasso.getSingleton().q(key)
    }

    fun changeKey(oldKey: String?, newKey: String?) {
        Picasso.getSingleton().e(oldKey, newKey)
    }


    // The URL is only a placeholder; the image is addressed by its stable key.
    @JvmOverloads
    fun invalidateCache(stableKey: String?, c: f_2? = null): Unit {
        val builder = Picasso.getSingleton().load("http://dummyurl")
        builder.j(s.NO_CACHE, s.NO_STORE)
        builder.i(r.NO_CACHE)
        // A null key throws here instead of reaching the request.
        builder.stableKey(stableKey!!)
        builder.d(c)
    }

    fun prefetchFromUrl(url: String?, stableKey: String?, c: f_2?): Unit {
        val builder = Picasso.getSingleton().load(url)
        builder.j(s.NO_CACHE, s.NO_STORE)
        builder.i(r.NO_CACHE, r.NO_STORE)
        builder.stableKey(stableKey!!)
        builder.d(c)
    }

    fun load(resId: Int): RequestCreator = Picasso.getSingleton().load(resId)

    // The URL is only a placeholder; the image is addressed by its stable key.
    fun load(stableKey: String?): RequestCreator {
        val builder = Picasso.getSingleton().load("http://dummyurl")
        builder.stableKey(stableKey!!)
        return builder
    }

    fun clearCache() {
        if(Picasso.getSingleton() != null){
            Picasso.getSingleton().f()
        }
    }

    fun isImageForKeyAvailable(key: String?): Boolean {
        // A null key counts as not available, and so does any key before init.
        if (key == null) return false
        return if (Picasso.getSingleton() != null) Picasso.getSingleton().b(key) else false
    }

    fun writeToCache(imageFile: File?, key: String?) {
        try {
            // A missing file or illegal state is printed and swallowed, so callers get no signal
            // that the write failed.
            Picasso.getSingleton().v(imageFile, key)
        }catch (ex: FileNotFoundException){
            "writeToCache Exception$ex"
            ex.printStackTrace()
        }catch (ex: IllegalStateException){
            "writeToCache Exception$ex"
            ex.printStackTrace()
        }
    }

}
