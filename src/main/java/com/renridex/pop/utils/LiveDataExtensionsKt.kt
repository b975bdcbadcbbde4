/*
 * Wraps a LiveData so that each observer gets each forwarded value at most once, via
 * SingleEventLiveData.
 */
package com.renridex.pop.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

fun <T> LiveData<T>.toSingleEvent(): LiveData<T> {
    val result = SingleEventLiveData<T>()
    result.addSource(this, object : Observer<T> {
        override fun onChanged(o: T?) {
            result.value = o
        }
    })
    return result
}
