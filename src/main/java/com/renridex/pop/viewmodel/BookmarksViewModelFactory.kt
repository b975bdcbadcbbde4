package com.renridex.pop.viewmodel

import android.app.Application

import androidx.lifecycle.x
import androidx.lifecycle.y

import com.renridex.pop.history.view.activity.BookmarksActivity

class BookmarksViewModelFactory(private val activity: BookmarksActivity,
                                private val application: Application): y.b {
    /**
     * modelClass is ignored and the unchecked cast cannot catch a request for another class here;
     * it fails only where the caller uses the result.
     */
    override fun <T : x> a(modelClass: Class<T>): T {
        return BookmarksViewModel(application, activity) as T
    }

}
