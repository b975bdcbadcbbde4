/*
 * Forwards WebViewClient callbacks to a WebViewListener and adds small decisions of its own.
 * Visited URLs are reported only when both the URL and the title are known. Load errors reach the
 * listener only on devices below API 23. SSL errors are reported only for the page's own URL,
 * after the load is cancelled. URL overrides also say whether the user touched an element.
 */
package com.renridex.pop.browser.view.webview

import android.annotation.TargetApi
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class ForwardingWebViewClient(private val listener: WebViewListener) : WebViewClient() {

    /**
     * HitTestResult type 0 is UNKNOWN_TYPE, so a positive type means the last touch landed on a
     * recognized element such as a link or an image; a null view counts as no hit.
     */
    private fun hasHitTarget(view: WebView?): Boolean {
        return view?.let { v ->
            val hitResult = v.hitTestResult
            return (hitResult.type > 0)
        } ?: false
    }

    // Report each visited URL together with its page title
    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
        super.doUpdateVisitedHistory(view, url, isReload)

        // Reads the view's current url and title rather than the url parameter, and reports
        // nothing if either is null.
        view?.url?.let { u ->
            view.title?.let { t ->
                listener.onUrlVisited(u, t)
            }
        }
    }

    // Page has been loaded and parsed.
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        listener.onPageLoaded(url)
    }

    // Page load has begun
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        listener.onPageStarted(url)
    }

    // Report a failed page load (only below API 23).
    @Suppress("OverridingDeprecatedMember")
    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        super.onReceivedError(view, errorCode, description, failingUrl)

        // On API 23 and later this deprecated path returns after super without telling the
        // listener.
        if (Build.VERSION.SDK_INT < 23) {
            listener.showLoadError(description, failingUrl)
        }
    }

    @TargetApi(23)
    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        super.onReceivedError(view, request, error)
    }

    // SSL errors.
    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        // The load is cancelled in every case, and the error is reported only when its URL equals
        // the page the WebView is showing, so errors from resources on other URLs go unreported.
        super.onReceivedSslError(view, handler, error)

        // Cancel the load
        handler.cancel()

        // If the URL (with SSL error) matches the current WebView's url,
        if (view.url == error.url) {
            // report the SSL error
            error.url.let { listener.onSslErrorDetected(error, it) }
        }
    }

    @TargetApi(24)
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // A null request returns false and the WebView loads the URL itself; otherwise the
        // listener decides, with true meaning the app takes the navigation over.
        return request?.let {
            val url = it.url.toString()
            return listener.shouldOverrideUrl(url, hasHitTarget(view))
        } ?: false
    }

    /**
     * Used below API 24; it applies the same rule to the raw url string.
     */
    @Suppress("OverridingDeprecatedMember")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return url?.let {
            listener.shouldOverrideUrl(it, hasHitTarget(view))
        } ?: false
    }
}
