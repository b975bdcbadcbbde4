package com.renridex.poplib.networking

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * The web-app service's client: fetches an image's bytes from an absolute URL.
 */
interface NewApiRetrofit {
    @GET
    fun downloadImage(@Url url: String): Call<ResponseBody>
}
