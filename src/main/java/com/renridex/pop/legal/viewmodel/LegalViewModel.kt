/*
 * Resolves the given address to a document kind once, at construction, and publishes two strings
 * through LiveData, with the title wrapped by toSingleEvent; an unknown address makes construction
 * throw.
 */
package com.renridex.pop.legal.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.renridex.pop.legal.LegalDocType
import com.renridex.pop.utils.ResourceProvider
import com.renridex.pop.utils.toSingleEvent
import androidx.lifecycle.MutableLiveData

class LegalViewModel(private val url: String, application: Application) : AndroidViewModel(application) {
    private val mutableTitle = MutableLiveData<String>()
    val title: LiveData<String> = mutableTitle.toSingleEvent()
    val content = MutableLiveData<String>()

    init {
        // fromUrl throws for any address it does not list, so no model is created for it.
        val docType = LegalDocType.fromUrl(url)
        mutableTitle.value = docType.url
        content.value = ResourceProvider.getInstance(application).getString(docType.titleResId)
    }
}
