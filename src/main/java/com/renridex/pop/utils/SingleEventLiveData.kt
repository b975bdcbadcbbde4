/*
 * Each observe call wraps the observer in a PendingObserver that is kept in a set. setValue flags
 * every wrapper before dispatching, and a wrapper forwards a value only when flagged, then clears
 * its flag.
 */
package com.renridex.pop.utils

import androidx.collection.ArraySet
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

/**
 * LiveData whose observers only receive values set after they subscribed, each at most once.
 */
class SingleEventLiveData<T> : MediatorLiveData<T>() {
    private val observers: ArraySet<PendingObserver<T>> = ArraySet()

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // A new wrapper starts unflagged, so the value LiveData replays on subscribe is dropped.
        val wrapper = PendingObserver(observer)
        observers.add(wrapper)
        super.observe(owner, wrapper)
    }

    override fun removeObserver(observer: Observer<in T>) {
        // LiveData itself calls this with the wrapper when an owner is destroyed, so the argument
        // may already be a wrapper.
        if (observers.remove<Observer<in T>>(observer)) {
            super.removeObserver(observer)
            return
        }
        val iterator = observers.iterator()
        while (iterator.hasNext()) {
            val wrapper = iterator.next()
            if (wrapper.observer == observer) {
                iterator.remove()
                super.removeObserver(wrapper)
                break
            }
        }
    }

    override fun setValue(t: T?) {
        // An observer that is inactive at this point stays flagged and receives the latest value
        // once its owner becomes active.
        observers.forEach { it.markPending() }
        super.setValue(t)
    }
    
    private class PendingObserver<T>(val observer: Observer<in T>) : Observer<T> {
        private var pending = false

        override fun onChanged(t: T?) {
            if (pending) {
                pending = false
                observer.onChanged(t)
            }
        }

        fun markPending() {
            pending = true
        }
    }
}
