/*
 * Passes each WebChromeClient callback it overrides on to a WebViewListener, so the hosting screen
 * owns file choosing, JavaScript dialogs, window creation and closing, geolocation prompts,
 * fullscreen video, progress and favicons. Where a callback returns a Boolean, the listener's
 * value is returned unchanged, and true tells the WebView the app has taken over the event.
 */
package com.renridex.pop.browser.view.webview

import android.graphics.Bitmap
import android.net.Uri
import android.os.Message
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

class ForwardingChromeClient(private val listener: WebViewListener) : WebChromeClient() {

    // Handle custom chooseFiles actions.
    override fun onShowFileChooser(view: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
        // When the listener returns true it must eventually invoke filePathCallback, with null to
        // cancel; until then the WebView will not open another chooser.
        return listener.chooseFiles(view, filePathCallback, fileChooserParams)
    }

    // Handle closing of a webview. e.g. window.close() in Javascript
    override fun onCloseWindow(window: WebView) {
        listener.closeWindow(window)
    }

    // Handle javascript errors (console.log).
    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        "${consoleMessage?.messageLevel()?.name}: ${consoleMessage?.message()}"
        // Console messages never reach the listener; returning true marks them as handled, so the
        // WebView does not log them itself.
        return true
    }

    // Create new window (e.g. target=_blank)
    override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
        // Returning true commits the listener to sending resultMsg with a new WebView attached to
        // its transport; false tells the page that no window was opened.
        return listener.onCreateNewWindow(view, isDialog, isUserGesture, resultMsg)
    }

    // geolocation
    override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
        listener.showGeolocationPrompt(origin, callback)
    }

    override fun onHideCustomView() {
        listener.hideCustomView()
    }

    // JS alert and confirm dialogs
    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        // When the listener returns true it must call confirm or cancel on result, or the page's
        // script stays blocked waiting for the dialog.
        return listener.handleJsAlert(view, url, message, result)
    }

    override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        return listener.handleJsConfirm(view, url, message, result)
    }

    // Progress for HTML rendering.
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        // The superclass runs first here and in onReceivedIcon; newProgress ranges from 0 to 100.
        super.onProgressChanged(view, newProgress)
        listener.updateProgress(view, newProgress)
    }

    // Favicons
    override fun onReceivedIcon(view: WebView, icon: Bitmap?) {
        super.onReceivedIcon(view, icon)
        listener.updateFavicon(view, icon)
    }

    // Poster for HTML 5 videos.
    override fun getDefaultVideoPoster(): Bitmap? {
        // A null poster leaves the WebView's default placeholder in place.
        return listener.getVideoPoster()
    }

    // Videos
    override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {
        // Paired with hideCustomView; the listener holds on to the callback to leave fullscreen
        // later.
        listener.showCustomView(view, callback)
    }
}
