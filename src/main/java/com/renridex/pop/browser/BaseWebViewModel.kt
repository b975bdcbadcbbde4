package com.renridex.pop.browser

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renridex.pop.storage.WebViewStateStore
import com.renridex.pop.utils.toSingleEvent
import java.io.File

/**
 * The page side of a web fragment (BaseWebFragment): which URL it shows, the loads and reloads it
 * asks its WebView for, the page titles seen so far and the file its WebView state is kept in.
 */
open class BaseWebViewModel(var url: String, application: Application) : AndroidViewModel(application) {

    var desktopMode = false

    private val loadPageSource = MutableLiveData<String>()
    val loadPageLive: LiveData<String> = loadPageSource.toSingleEvent()

    private val reloadSource = MutableLiveData<Unit>()
    val reloadLive: LiveData<Unit> = reloadSource.toSingleEvent()

    private val currentUrlSource = MutableLiveData<String>()
    val currentUrlLive: LiveData<String> = currentUrlSource

    /**
     * Page titles by URL, as the WebView reported them on each visit.
     */
    private val titles = HashMap<String, String>()

    fun loadPage(url: String) {
        this.url = url
        loadPageSource.value = url
    }

    open fun openUrl(url: String) {
        loadPage(url)
    }

    fun reloadCurrent() {
        reloadSource.value = Unit
    }

    open fun onPageStarted(url: String?) {
        url?.let { setCurrentUrl(it) }
    }

    fun setCurrentUrl(url: String) {
        this.url = url
        currentUrlSource.value = url
    }

    open fun onUrlVisited(url: String, title: String) {
        titles[url] = title
        setCurrentUrl(url)
    }

    fun getCachedUrl(url: String): String? = titles[url]

    /**
     * Shows the current URL again, in place of whatever was typed over it.
     */
    fun resetPageState() {
        currentUrlSource.value = url
    }

    /**
     * The file the WebView state is saved in; null keeps no state.
     */
    open fun getDownloadFile(): File? = null

    fun deleteWebViewState() {
        getDownloadFile()?.let { WebViewStateStore.getInstance(getApplication()).deleteFile(it) }
    }

    fun onOverlayDismissed() {
        deleteWebViewState()
    }
}
