package com.renridex.poplib.networking

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * The calls the app makes through Retrofit: the JSON-RPC POST to the base URL, uploads to signed
 * URLs and plain GETs of absolute URLs.
 */
interface IRetrofit {
    /**
     * Posts one JSON-RPC request body to the base URL itself and returns the reply body.
     */
    @POST(".")
    fun get_token(@Body body: String): Call<String>

    @PUT
    fun upload_file(@Url url: String): Call<ResponseBody>

    @Streaming
    @GET
    fun download_file(@Url url: String): Call<ResponseBody>

    @PUT
    fun uploadThumbnail(@Url url: String, @Header("Content-Length") contentLength: String, @Body file: RequestBody): Call<ResponseBody>

    @PUT
    fun uploadProfileImage(@Url url: String, @Header("Content-Length") contentLength: String, @Header("Cache-Control") cacheControl: String, @Body file: RequestBody): Call<ResponseBody>

    @PUT
    fun uploadRoomImage(@Url url: String, @Header("Content-Length") contentLength: String, @Header("Cache-Control") cacheControl: String, @Body file: RequestBody): Call<ResponseBody>

    @GET
    fun get_call(@Url url: String): Call<String>

    @GET
    fun get_call_accept_language(@Url url: String, @Header("Accept-Language") language: String): Call<String>
}
