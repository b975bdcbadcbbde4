package com.renridex.pop.browser

import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import com.renridex.poplib.manager.POPApiManager
import org.json.JSONObject
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowWebView
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import java.net.URL

/**
 * The part of a device's WebView that Robolectric leaves out, for a test that captures a page:
 * the WebView takes the size its layout gives it (a page as tall as the screen where the layout
 * leaves the height open), a loadUrl tells the clients the page started and finished, and
 * evaluateJavascript of the page's outerHTML answers on the main thread with the page, fetched
 * from the stand-in server.
 */
@Implements(WebView::class)
class ShadowPageWebView : ShadowWebView() {
    @RealObject
    private lateinit var webView: WebView

    init {
        performSuccessfulPageLoadClientCallbacks()
    }

    @Implementation
    protected fun setFrame(left: Int, top: Int, right: Int, bottom: Int): Boolean =
        reflector(ViewFrame::class.java, webView).setFrame(left, top, right, bottom)

    @Implementation
    protected fun onMeasure(widthSpec: Int, heightSpec: Int) {
        val page = webView.resources.displayMetrics.heightPixels
        reflector(ViewFrame::class.java, webView).setMeasuredDimension(View.getDefaultSize(0, widthSpec), View.resolveSize(page, heightSpec))
    }

    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        super.evaluateJavascript(script, callback)
        if (script != "document.documentElement.outerHTML" || callback == null) return
        val html = URL(POPApiManager.hostUrl(webView.url!!)).readText()
        Handler(Looper.getMainLooper()).post { callback.onReceiveValue(JSONObject.quote(html)) }
    }

    @ForType(View::class)
    interface ViewFrame {
        @Direct
        fun setFrame(left: Int, top: Int, right: Int, bottom: Int): Boolean

        fun setMeasuredDimension(width: Int, height: Int)
    }
}
