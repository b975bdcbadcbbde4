/*
 * Retrofit Callback that passes each outcome to an optional lambda, which the enqueue extension
 * fills in; an unset lambda drops that outcome.
 */
package com.renridex.poplib.helpers

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CallBackKt<T> : Callback<T> {

    var onFailure: ((Throwable) -> Unit)? = null
    var onResponse: ((Response<T>) -> Unit)? = null

    override fun onFailure(call: Call<T>, t: Throwable) {
        onFailure?.invoke(t)
    }

    override fun onResponse(call: Call<T>, response: Response<T>) {
        onResponse?.invoke(response)
    }
}
