package com.renridex.poplib.helpers

import retrofit2.Call

/**
 * Shortcut to [Call.enqueue] that creates and provides a [CallBackKt] instance to the [callback] closure.
 */
inline fun <T> Call<T>.enqueue(callback: CallBackKt<T>.() -> Unit) = enqueue(CallBackKt<T>().apply(callback))
