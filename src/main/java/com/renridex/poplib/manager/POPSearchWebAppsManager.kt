/*
 * Fetches images over the network and hands each one to a caller's callback, either as a decoded
 * Bitmap or as null. The Retrofit client and its service are built once, in init. The companion
 * extends SingletonHolder with a factory that calls the private constructor, so callers get
 * instances from it rather than constructing them.
 */
package com.renridex.poplib.manager

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.renridex.poplib.helpers.SingletonHolder
import com.renridex.poplib.helpers.enqueue
import com.renridex.poplib.networking.NewApiRetrofit
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class POPSearchWebAppsManager private constructor(val context: Context){

    private var retrofit: Retrofit
    private val service: NewApiRetrofit

    /**
     * The base URL goes through POPApiManager.hostUrl before the client is built, and service
     * comes from that client, so both stay fixed for this instance's lifetime.
     */
    init {
        retrofit = Retrofit.Builder()
                .baseUrl(POPApiManager.hostUrl("https://api-gw.service.example/Service/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        service = retrofit.create(NewApiRetrofit::class.java)

    }

    companion object : SingletonHolder<POPSearchWebAppsManager, Context>({ POPSearchWebAppsManager(it) })

    fun downloadImage(url: String?, onComplete: (Bitmap?) -> Unit) {
        // A null url starts no request, and onComplete is never called.
        if (url != null) {
            service.downloadImage(url).enqueue {
                onResponse = {
                    if (it.body() != null) {
                        val array = it.body()!!.bytes()
                        if (array == null) {
                            onComplete(null)
                        }
                        else {
                            // decodeByteArray returns null for bytes it cannot decode, so
                            // onComplete can still receive null on this path.
                            val bitmap = BitmapFactory.decodeByteArray(array, 0, array.size)
                            onComplete(bitmap)
                        }
                    }
                    else {
                        onComplete(null)
                    }
                }
                // A network failure reports null, the same as a response with no body.
                onFailure = {
                    onComplete(null)
                }
            }
        }
    }
}
