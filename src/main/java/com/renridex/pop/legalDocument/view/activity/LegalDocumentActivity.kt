/*
 * Displays a web page in a WebView inside an activity that has a close button and a progress bar.
 * onCreate reads a URL from the launching intent, builds a LegalViewModel from it through its
 * factory, and only then calls setupViews. The WebView's client and chrome client pass their
 * callbacks back to this activity as a WebViewListener. Only the progress callback changes
 * anything on screen; the other callbacks return false, null, or do nothing.
 */
package com.renridex.pop.legalDocument.view.activity

import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.renridex.pop.R
import com.renridex.pop.browser.view.webview.ForwardingChromeClient
import com.renridex.pop.browser.view.webview.ForwardingWebViewClient
import com.renridex.pop.browser.view.webview.WebViewListener
import com.renridex.pop.legal.viewmodel.LegalViewModel
import com.renridex.pop.legal.viewmodel.LegalViewModelFactory
import com.renridex.pop.view.activity.BaseActivity
import kotlinx.android.synthetic.main.activity_legal_document.*
import org.jetbrains.anko.sdk21.coroutines.onClick

internal class LegalDocumentActivity : BaseActivity(), WebViewListener {

    /**
     * Assigned only in onCreate, and only when the intent carries the URL extra; reading it before
     * then throws.
     */
    private lateinit var viewModel: LegalViewModel

    /**
     * The WebView is configured before the observers are attached, so the first URL the view model
     * emits loads with the settings and clients already in place.
     */
    private fun setupViews() {
        applyStatusBarColor(BaseActivity.StatusBarColor.MAIN_PURPLE)
        configureWebView()
        setupCloseButton()
        observeViewModel()
    }

    private fun setupCloseButton() {
        // Closing goes through the overridden finish, so the slide-out animation plays.
        closeButtonImageView.onClick {
            finish()
        }
    }

    private fun observeViewModel() {
        // Each value of title is loaded as a URL, so every new emission reloads the page.
        viewModel
            .title
            .observe(
                this,
                Observer { title ->
                    webView.loadUrl(title)
                }
            )

        // Each value of content replaces the text of titleTextView.
        viewModel
            .content
            .observe(
                this,
                Observer { content ->
                    titleTextView.text = content
                }
            )
    }

    /**
     * JavaScript, DOM storage and cookies are enabled, including third-party cookies for this
     * WebView. Mixed content is never allowed.
     */
    private fun configureWebView() {
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        CookieManager.getInstance().setAcceptCookie(true)
        webView.settings.setSupportZoom(true)
        webView.settings.setSupportMultipleWindows(false)
        webView.settings.setJavaScriptCanOpenWindowsAutomatically(true)
        webView.settings.setGeolocationEnabled(true)
        webView.settings.setJavaScriptEnabled(true)
        webView.settings.setAppCacheEnabled(true)
        webView.settings.setMixedContentMode(
            WebSettings.MIXED_CONTENT_NEVER_ALLOW
        )
        webView.settings.setUseWideViewPort(true)
        webView.settings.setAllowFileAccess(true)
        webView.settings.setAllowContentAccess(true)
        webView.settings.setLoadWithOverviewMode(true)
        webView.settings.mediaPlaybackRequiresUserGesture = true
        webView.settings.setDomStorageEnabled(true)
        webView.overScrollMode = View.OVER_SCROLL_NEVER
        // Both clients hold this activity and forward their WebView events to the listener methods
        // below.
        webView.webViewClient = ForwardingWebViewClient(this)
        webView.webChromeClient = ForwardingChromeClient(this)
    }

    override fun updateProgress(view: WebView?, newProgress: Int) {
        // A blank page hides the bar rather than showing its progress.
        if (webView.url == "about:blank") {
            progressBar.visibility = View.INVISIBLE
        } else {
            progressBar.progress = newProgress
            progressBar.visibility = View.VISIBLE
            // Example: a load reaches 100 and a hide is scheduled for 800 ms later; if a new load
            // reports 30 before then, the check fails and the bar stays visible.
            if (newProgress == 100) {
                // Hide the bar shortly after loading completes, unless a new load started meanwhile
                Handler().postDelayed({
                    if (progressBar?.progress == 100) {
                        progressBar?.visibility = View.INVISIBLE
                    }
                }, 800)
            }
        }
    }

    /**
     * The exit animation is set right after super.finish: the old screen stays while this one
     * slides out to the bottom.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
    }

    /**
     * Returning false here and in handleJsConfirm leaves these dialogs unhandled by this activity.
     */
    override fun handleJsAlert(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult?
    ): Boolean {
        return false
    }

    override fun handleJsConfirm(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult?
    ): Boolean {
        return false
    }

    /**
     * Multiple windows are turned off in the settings, and returning false here creates no new
     * window.
     */
    override fun onCreateNewWindow(
        view: WebView,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message
    ): Boolean {
        return false
    }

    override fun onPageStarted(url: String?) { }

    override fun shouldOverrideUrl(url: String, fromClick: Boolean): Boolean {
        return false
    }

    override fun onUrlVisited(url: String, title: String) { }

    override fun updateFavicon(view: WebView, icon: Bitmap?) { }

    override fun showCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) { }

    override fun getVideoPoster(): Bitmap? {
        return null
    }

    override fun onPageLoaded(url: String?) { }

    override fun onSslErrorDetected(error: SslError, url: String) { }

    override fun chooseFiles(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean {
        return false
    }

    override fun showLoadError(error: String, url: String) { }

    override fun closeWindow(window: WebView) { }

    override fun showGeolocationPrompt(origin: String?, callback: GeolocationPermissions.Callback?) { }

    override fun hideCustomView() { }

    /**
     * The layout is set before setupViews, so the views it uses already exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_legal_document)
        intent?.also {
            // Without this extra, no view model is built and no views are set up, so the screen
            // stays inert.
            it.getStringExtra("EXTRA_LEGAL_DOCUMENT_URL")?.also { url ->
                viewModel = ViewModelProvider(
                    this,
                    LegalViewModelFactory(url, application)
                ).get(LegalViewModel::class.java)
                setupViews()
            }
        }
    }
}
