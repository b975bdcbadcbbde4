/*
 * Defines the callbacks that ForwardingChromeClient and ForwardingWebViewClient forward to, so one
 * implementing class can handle both clients' events for a WebView. Methods returning Boolean
 * decide whether the WebView treats the event as consumed, and the others only report state or
 * hand over callbacks that the implementer must complete.
 */
package com.renridex.pop.browser.view.webview

import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Message
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

interface WebViewListener {
    fun onPageStarted(url: String?)
    fun onPageLoaded(url: String?)
    fun updateProgress(view: WebView?, progress: Int)
    fun updateFavicon(view: WebView, icon: Bitmap?)

    fun hideCustomView()
    fun showCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?)
    fun getVideoPoster(): Bitmap?
    fun closeWindow(window: WebView)

    fun onUrlVisited(url: String, title: String)
    fun chooseFiles(view: WebView?, filePathCallback: ValueCallback<Array<Uri>>?,
                    fileChooserParams: WebChromeClient.FileChooserParams?): Boolean

    fun handleJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean
    fun handleJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean
    fun showGeolocationPrompt(origin: String?, callback: GeolocationPermissions.Callback?)

    /**
     * hasHitTarget is true when the last touch hit a recognized element; returning true stops the
     * WebView from loading the URL itself.
     */
    fun shouldOverrideUrl(url: String, hasHitTarget: Boolean): Boolean
    /**
     * Called only for errors on the page's current URL, after the load has already been cancelled.
     */
    fun onSslErrorDetected(error: SslError, url: String)
    fun showLoadError(description: String, failingUrl: String)
    fun onCreateNewWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean
}
