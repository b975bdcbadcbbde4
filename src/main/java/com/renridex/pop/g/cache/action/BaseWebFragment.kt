/*
 * Shows one web page in a WebView and wires the WebView's requests to dialogs, full-screen views,
 * file choosers, downloads, child windows and page capture. A few small listener and callback
 * classes come first; they answer JavaScript dialogs, copy links, run code once a script returns,
 * and remove the capture flash view. BaseWebFragment.onViewCreated runs initViews, setupWebView,
 * setupListeners and observeViewModel in that order, so a subclass must assign viewModel before
 * it. captureIfLoaded fills lastCapture once the page HTML comes back. shareLink, shareWithRooms
 * and inviteLocalContact then read that capture and do nothing while it is still null.
 */
package com.renridex.pop.g.cache.action

import android.animation.Animator
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.media.MediaActionSound
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.os.Message
import android.view.ContextMenu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.GeolocationPermissions
import android.webkit.JsResult
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import com.google.android.material.snackbar.Snackbar
import com.renridex.pop.R
import com.renridex.pop.browser.BaseWebViewModel
import com.renridex.pop.browser.SaveSendAction
import com.renridex.pop.browser.callback.SearchDataSource
import com.renridex.pop.browser.callback.SearchPageActions
import com.renridex.pop.browser.view.webview.ForwardingChromeClient
import com.renridex.pop.browser.view.webview.ForwardingWebViewClient
import com.renridex.pop.browser.view.webview.WebViewListener
import com.renridex.pop.contact.view.activity.ContactActivity
import com.renridex.pop.model.OpenBrowser
import com.renridex.pop.services.ServiceManager
import com.renridex.pop.storage.WebViewStateStore
import com.renridex.pop.utils.KeyboardUtils
import com.renridex.pop.view.base.BaseFragment
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPSessionManager
import com.renridex.poplib.manager.POPWebViewDownloadManager
import com.renridex.poplib.model.realmPersisted.LocalContactR
import com.renridex.poplib.model.realmPersisted.WebViewFileR

/**
 * Ignores the string that evaluateJavascript delivers and only runs the optional callback; with a
 * null callback it does nothing.
 */
class InvokeOnResultCallback<T>(private val callback: (() -> Unit)?) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {

        callback?.invoke()
    }
}

/**
 * Copies url when it is non-null and otherwise fallbackUrl; returning true marks the menu click as
 * handled. In buildContextMenu the link is the url and the page URL (or an empty string) is the
 * fallback.
 */
class CopyLinkClickListener(private val url: String?, private val fallbackUrl: String, private val context: Context) : MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        KeyboardUtils.copyToClipboard(context, url ?: fallbackUrl)
        return true
    }

}

/**
 * The private constructor makes the companion instance the only object, and onPageLoaded shares it
 * for every page.
 */
class NullCheckCallback private constructor() : ValueCallback<String> {
    // The result is only compared with "null"; nothing is done with it.
    override fun onReceiveValue(value: String?) {
        if (value != null && value == "null") {
        }
    }

    companion object {
        val instance = NullCheckCallback()
    }
}

/**
 * Confirming the JsResult lets the page's blocked confirm() call return true, and the dialog is
 * then closed.
 */
class JsConfirmPositiveListener : DialogInterface.OnClickListener {
    private val result: JsResult?

    constructor(result: JsResult?) {
        this.result = result
    }

    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        result?.confirm()
        dialogInterface.dismiss()
    }
}

/**
 * Cancelling the JsResult makes the page's confirm() return false.
 */
class JsConfirmNegativeListener : DialogInterface.OnClickListener {
    private val result: JsResult?

    constructor(result: JsResult?) {
        this.result = result
    }

    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        result?.cancel()
        dialogInterface.dismiss()
    }
}

/**
 * Confirming the JsResult lets the page's blocked alert() call return.
 */
class JsAlertOkListener : DialogInterface.OnClickListener {
    private val result: JsResult?

    constructor(result: JsResult?) {
        this.result = result
    }

    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        result?.confirm()
        dialogInterface.dismiss()
    }
}


/**
 * Drives the white flash in captureIfLoaded: it plays the shutter sound at the start, and at the
 * end or on cancel it removes the flash view and runs the capture callback.
 */
class RemoveViewAnimatorListener : Animator.AnimatorListener {

    private val group: ViewGroup
    private val view: View
    private val fragment: BaseWebFragment
    private val callback: (() -> Unit)?

    constructor(group: ViewGroup, view: View, fragment: BaseWebFragment, callback: (() -> Unit)?) {
        this.group = group
        this.view = view
        this.fragment = fragment
        this.callback = callback
    }

    override fun onAnimationRepeat(animation: Animator?) {

    }

    override fun onAnimationEnd(animation: Animator?) {
        if (animation != null) {
            // Listeners are cleared first so this animator does not call back into this listener
            // again for the same run.
            animation.removeAllListeners()
        }

        // Removal happens on both end and cancel, so the flash view does not stay over the page.
        group.removeView(view)
        callback?.invoke()
    }

    override fun onAnimationCancel(animation: Animator?) {
        if (animation != null) {
            animation.removeAllListeners()
        }

        group.removeView(view)
        callback?.invoke()
    }

    override fun onAnimationStart(animation: Animator?) {
        // playShutterSoundCallback plays only while the fragment is still added.
        BaseWebFragment.playShutterSoundCallback(this.fragment)
    }
}

/**
 * Runs the optional callback whatever value the script returns.
 */
class RunAfterCallback<T>(private val callback: (() -> Unit)?) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        callback?.invoke()
    }

}

/**
 * A fragment showing one web page: it sets its WebView up, keeps the page state in the view
 * model's file, answers the WebView's requests (dialogs, files, downloads, new windows, full
 * screen), captures the page, opens child windows over itself and sends the page to chat rooms
 * picked in ContactActivity (request 5001).
 */
abstract class BaseWebFragment : BaseFragment(), WebViewListener, SearchDataSource, SearchPageActions {

    /**
     * A page capture kept for sending once the rooms are picked.
     */
    private class PageCapture(val url: String, val positionY: Double, val positionX: Double,
                              val htmlData: String?, val payload: String?, val image: Bitmap)

    /**
     * Must be assigned before onViewCreated reaches observeViewModel; loadUrl and
     * onCreateNewWindow also read its desktopMode.
     */
    lateinit var viewModel: BaseWebViewModel
    lateinit var webView: WebView

    /**
     * Read once on first access; requireArguments throws when no arguments were set, and the !!
     * throws when the key is absent.
     */
    val openBrowser: OpenBrowser by lazy { requireArguments().getParcelable<OpenBrowser>("EXTRA_OPEN_BROWSER")!! }

    var downloadSnackbar: Snackbar? = null
    /**
     * Both this and lastScrollY are set on each ACTION_DOWN by trackTouchScroll; touchStartedAtTop
     * is true only when the press began at scrollY 0.
     */
    var touchStartedAtTop = false
    var lastScrollY: Int? = null

    /**
     * Non-null only while a full-screen view from the page sits on the decor view; isScrollLocked
     * reads it.
     */
    private var customView: View? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    /**
     * The file chooser request still waiting for an answer; onActivityResult answers it and clears
     * it.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Set asynchronously when the page's HTML arrives in captureIfLoaded; the share methods return
     * early while it is null.
     */
    private var lastCapture: PageCapture? = null

    companion object {
        private const val REQUEST_SHARE = 5001
        private const val REQUEST_FILE_CHOOSER = 5010
        private const val DESKTOP_USER_AGENT =
            "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36"

        /**
         * One sound object shared by every fragment in the process, created on the first shutter.
         */
        private val shutterSound: MediaActionSound by lazy { MediaActionSound() }

        fun playShutterSoundCallback(fragment: BaseWebFragment) {
            if (fragment.isAdded) shutterSound.play(MediaActionSound.SHUTTER_CLICK)
        }
    }

    /**
     * The order matters: webView must be found before setup uses it, and the listeners and
     * observers come after the WebView is configured.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webView = view.findViewById(R.id.webView)
        initViews(view, savedInstanceState)
        setupWebView(view, savedInstanceState)
        setupListeners()
        observeViewModel()
    }

    open fun initViews(view: View, savedInstanceState: Bundle?) {}

    open fun setupWebView(view: View, savedInstanceState: Bundle?) {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // These two settings let window.open and target links reach onCreateNewWindow instead of
        // loading in this view.
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.setSupportMultipleWindows(true)
        // Both clients are given this fragment, so their callbacks arrive at the WebViewListener
        // methods below.
        webView.webViewClient = ForwardingWebViewClient(this)
        webView.webChromeClient = ForwardingChromeClient(this)
    }

    open fun setupListeners() {
        attachWebViewListeners()
    }

    open fun attachWebViewListeners() {
        // Returning false leaves the touch to the WebView, so scrolling and taps still work; the
        // listener only records where the press began.
        webView.setOnTouchListener { _, event ->
            trackTouchScroll(event)
            false
        }
        webView.setDownloadListener { url, userAgent, contentDisposition, mimeType, contentLength ->
            downloadFile(url, userAgent, contentDisposition, mimeType, contentLength)
        }
        // Registering the WebView makes a long press open a context menu.
        registerForContextMenu(webView)
    }

    open fun observeViewModel() {
        viewModel.loadPageLive.observe(viewLifecycleOwner) { loadUrl(it) }
        viewModel.reloadLive.observe(viewLifecycleOwner) { webView.reload() }
    }

    open fun loadUrl(url: String) {
        // A null user agent puts back the WebView's default. Both settings are applied on every
        // load, so turning desktopMode off takes effect on the next page.
        webView.settings.userAgentString = if (viewModel.desktopMode) DESKTOP_USER_AGENT else null
        webView.settings.useWideViewPort = viewModel.desktopMode
        webView.loadUrl(url)
    }

    open fun trackTouchScroll(event: MotionEvent) {
        if (event.action == MotionEvent.ACTION_DOWN) {
            touchStartedAtTop = webView.scrollY == 0
            lastScrollY = webView.scrollY
        }
    }

    override fun onResume() {
        super.onResume()
        resumeWebView()
    }

    override fun onPause() {
        super.onPause()
        pauseWebView()
    }

    open fun resumeWebView() {
        webView.onResume()
    }

    open fun pauseWebView() {
        webView.onPause()
    }

    /**
     * Restores the given state, or else the state saved in the view model's file; true when a page
     * state was restored.
     */
    open fun restoreWebViewState(restoreWebViewState: Bundle?): Boolean {
        // The given bundle wins, then the bundle stored in the view model's file; false when there
        // is no file, or when the file loads no bundle.
        val state = restoreWebViewState
            ?: viewModel.getDownloadFile()?.let { WebViewStateStore.getInstance(requireContext()).loadBundle(it) }
            ?: return false
        // restoreState returns null when the bundle holds no usable history, which is reported as
        // false.
        return webView.restoreState(state) != null
    }

    open fun saveWebViewState() {
        // Without a file there is nowhere to save, and when saveState yields nothing the old file
        // is left as it was.
        val file = viewModel.getDownloadFile() ?: return
        val state = Bundle()
        if (webView.saveState(state) != null) {
            WebViewStateStore.getInstance(requireContext()).saveBundle(state, file)
        }
    }

    // ---- WebViewListener ----

    override fun onPageStarted(url: String?) {
        viewModel.onPageStarted(url)
    }

    override fun onPageLoaded(url: String?) {
        // The service scripts run after each page load; an empty script string skips the call, and
        // the result goes to NullCheckCallback.
        val scripts = ServiceManager.getInstance(requireContext()).getScripts()
        if (scripts.isNotEmpty()) webView.evaluateJavascript(scripts, NullCheckCallback.instance)
    }

    override fun updateProgress(view: WebView?, progress: Int) {}

    override fun updateFavicon(view: WebView, icon: Bitmap?) {}

    override fun onUrlVisited(url: String, title: String) {
        viewModel.onUrlVisited(url, title)
    }

    override fun showCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {
        // Full screen needs a FrameLayout decor view; otherwise, or with a null view, the request
        // is ignored.
        val decor = activity?.window?.decorView as? FrameLayout ?: return
        if (view == null) return
        // Any earlier full-screen view is removed and its callback told first, so only one custom
        // view is ever attached.
        hideCustomView()
        customView = view
        customViewCallback = callback
        decor.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    override fun hideCustomView() {
        // Returns at once when nothing is shown; the field is cleared before the callback runs, so
        // a nested hide call returns early.
        val view = customView ?: return
        (activity?.window?.decorView as? FrameLayout)?.removeView(view)
        customView = null
        customViewCallback?.onCustomViewHidden()
        customViewCallback = null
    }

    override fun getVideoPoster(): Bitmap? = null

    override fun closeWindow(window: WebView) {}

    override fun chooseFiles(view: WebView?, filePathCallback: ValueCallback<Array<Uri>>?,
                             fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {
        // With no params the request is declined. Otherwise a still-pending earlier callback is
        // answered with null first, so the page's older request ends as cancelled before the new
        // one replaces it.
        val params = fileChooserParams ?: return false
        this.filePathCallback?.onReceiveValue(null)
        this.filePathCallback = filePathCallback
        startActivityForResult(params.createIntent(), REQUEST_FILE_CHOOSER)
        return true
    }

    override fun handleJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        // Without a context, false lets the WebView handle the alert itself.
        val ctx = context ?: return false
        // The dialog is not cancelable, so the JsResult is only answered through the button and
        // the page is not left blocked.
        AlertDialog.Builder(ctx)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, JsAlertOkListener(result))
            .show()
        return true
    }

    override fun handleJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        // As with the alert, each button answers the JsResult exactly once.
        val ctx = context ?: return false
        AlertDialog.Builder(ctx)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, JsConfirmPositiveListener(result))
            .setNegativeButton(android.R.string.cancel, JsConfirmNegativeListener(result))
            .show()
        return true
    }

    override fun showGeolocationPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
        val ctx = context ?: return
        // The third argument false means the answer is not remembered, so the origin is asked
        // again next time.
        AlertDialog.Builder(ctx)
            .setMessage(origin)
            .setPositiveButton(android.R.string.ok) { _, _ -> callback?.invoke(origin, true, false) }
            .setNegativeButton(android.R.string.cancel) { _, _ -> callback?.invoke(origin, false, false) }
            .show()
    }

    /**
     * Web pages load in the WebView; other schemes (mail, phone, app links) go to the app that
     * handles them.
     */
    override fun shouldOverrideUrl(url: String, hasHitTarget: Boolean): Boolean {
        // http, https, about: and data: URLs load in the WebView (false). Everything else goes to
        // an ACTION_VIEW intent.
        if (URLUtil.isNetworkUrl(url) || URLUtil.isAboutUrl(url) || URLUtil.isDataUrl(url)) return false
        try {
            // When no app can open the URL the exception is swallowed, and true still stops the
            // WebView from loading it.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
        }
        return true
    }

    override fun onSslErrorDetected(error: SslError, url: String) {
        // An SSL error shows the same snackbar as a load error.
        showLoadError(getString(R.string.browser_ssl_error), url)
    }

    override fun showLoadError(description: String, failingUrl: String) {
        // Without a view nothing is shown; the reload action calls onRefresh, which asks the view
        // model to reload.
        val root = view ?: return
        Snackbar.make(root, description, Snackbar.LENGTH_LONG)
            .setAction(R.string.browser_reload) { onRefresh() }
            .show()
    }

    /**
     * A window the page opens shows over this page.
     */
    override fun onCreateNewWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
        // Only a WebViewTransport message can carry a new WebView back; otherwise the window is
        // refused.
        if (resultMsg.obj !is WebView.WebViewTransport) return false
        // The child starts with an empty URL and this page's desktop mode; it gets the message so
        // it can supply the WebView for the new window.
        openChildBrowser(OpenBrowser(null, false, false, "", null, viewModel.desktopMode), resultMsg)
        return true
    }

    open fun onRefresh() {
        viewModel.reloadCurrent()
    }

    open fun onFocusChanged(hasFocus: Boolean) {}

    // ---- Child windows ----

    fun openChildBrowser(openBrowser: OpenBrowser, message: Message?) {
        // With a message the child is built to answer a page-opened window; without one it opens
        // openBrowser.url.
        val child = if (message != null) BrowserOverlayFragment.newInstanceWithMessage(openBrowser, message)
                    else BrowserOverlayFragment.newInstance(openBrowser)
        // commitAllowingStateLoss lets this run even after the state has been saved; the child
        // fragment is then not kept across recreation.
        childFragmentManager.beginTransaction().add(R.id.childBrowserContainer, child).commitAllowingStateLoss()
    }

    /**
     * Returns the first child web fragment, or null when there is no overlay.
     */
    fun findChildBrowserFragment(): BaseWebFragment? =
        childFragmentManager.fragments.filterIsInstance<BaseWebFragment>().firstOrNull()

    /**
     * Takes this page off its parent, as when an overlay closes.
     */
    fun showOverlayFragment() {
        // Only an added fragment can remove itself from its parent manager.
        if (isAdded) parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    open fun onCloseRequested() {}

    open fun dismissOverlay() {}

    /**
     * The page scrolls on its own while a video plays full screen.
     */
    fun isScrollLocked(): Boolean = customView != null

    /**
     * Dropping the page's text selection ends its selection action mode.
     */
    fun closeActionMode() {
        // Runs without a callback, since no result is needed.
        webView.evaluateJavascript("window.getSelection().removeAllRanges()", null)
    }

    override fun clearResults() {
        closeActionMode()
        KeyboardUtils.hideKeyboard(activity)
    }

    override fun hideKeyboard() {
        KeyboardUtils.hideKeyboard(activity)
    }

    override fun onLocationPicked(pageId: String, lat: Double, lng: Double, streetName: String?, cityName: String?, screenshot: Bitmap) {
        // The location values go into the page-capture slots: pageId as url, lat as positionY, lng
        // as positionX, streetName as htmlData and cityName as payload.
        onPageCaptured(pageId, lat, lng, streetName, cityName, screenshot)
    }

    // ---- Context menu ----

    /**
     * A long press on a link offers to copy it and to open it in a window over the page; with
     * canShare the page can also be sent to chat.
     */
    fun buildContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?, canShare: Boolean) {
        val ctx = context ?: return
        // The hit test describes what was under the long press; extra holds the link URL for
        // anchor and image-anchor hits.
        val hit = webView.hitTestResult
        val link = hit.extra
        if (link != null && (hit.type == WebView.HitTestResult.SRC_ANCHOR_TYPE || hit.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
            menu.add(android.R.string.copyUrl).setOnMenuItemClickListener(CopyLinkClickListener(link, webView.url.orEmpty(), ctx))
            menu.add(R.string.browser_menu_open_new_window).setOnMenuItemClickListener {
                // Opens the link in a child window with the current desktop mode and no message.
                openChildBrowser(OpenBrowser(null, false, false, link, null, viewModel.desktopMode), null)
                true
            }
        }
        if (canShare) {
            menu.add(R.string.browser_menu_send_to_chat).setOnMenuItemClickListener {
                // The contact picker opens only when a capture started, so lastCapture will be set
                // when rooms come back.
                if (captureIfLoaded(SaveSendAction.Send)) {
                    startActivityForResult(Intent(ctx, ContactActivity::class.java), REQUEST_SHARE)
                }
                true
            }
        }
    }

    // ---- Capture ----

    override fun canHandle(action: SaveSendAction): Boolean = captureIfLoaded(action)

    /**
     * The visible page drawn at half size, with that scale.
     */
    override fun getIconAndScale(): Pair<Bitmap, Float>? {
        // A view that has not been laid out has zero size and cannot be drawn, so there is no
        // image.
        if (webView.width <= 0 || webView.height <= 0) return null
        val scale = 0.5f
        // At half scale, for example, a 1080 x 1920 WebView gives a 540 x 960 bitmap.
        val bitmap = Bitmap.createBitmap((webView.width * scale).toInt(), (webView.height * scale).toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.scale(scale, scale)
        // The translate comes after the scale, so it works in view pixels. It undoes the scroll
        // offset, so the visible part of the page (not its top) lands in the bitmap.
        canvas.translate(-webView.scrollX.toFloat(), -webView.scrollY.toFloat())
        webView.draw(canvas)
        return Pair(bitmap, scale)
    }

    /**
     * Captures the page (picture, scroll position and HTML) behind a white flash with the shutter
     * sound; false when there is no page to capture.
     */
    open fun captureIfLoaded(type: SaveSendAction): Boolean {
        // No URL or no drawable size means no capture, and false tells the caller nothing will
        // follow.
        val url = webView.url ?: return false
        val image = getIconAndScale() ?: return false
        // Scroll position and image are taken now; the HTML comes later in the callback.
        val positionY = webView.scrollY.toDouble()
        val positionX = webView.scrollX.toDouble()
        // evaluateJavascript delivers the result as a JSON value, so htmlData is a quoted, escaped
        // string literal, not raw markup.
        webView.evaluateJavascript("document.documentElement.outerHTML") { html ->
            lastCapture = PageCapture(url, positionY, positionX, html, null, image.first)
            val root = view as? ViewGroup
            // Without a view group to hold the flash, the capture is reported at once.
            if (root == null) {
                onImageCaptured(url, positionY, positionX, html, null, image, type)
                return@evaluateJavascript
            }
            // A full-size white view fades out over 300 ms; its listener plays the shutter sound
            // and calls onImageCaptured when the fade ends or is cancelled.
            val flash = View(root.context).apply { setBackgroundColor(Color.WHITE) }
            root.addView(flash, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            flash.animate().alpha(0f).setDuration(300L).setListener(RemoveViewAnimatorListener(root, flash, this) {
                onImageCaptured(url, positionY, positionX, html, null, image, type)
            })
        }
        // True only means the capture started; it completes asynchronously.
        return true
    }

    /**
     * Hook for subclasses, called after the flash; empty by default.
     */
    open fun onImageCaptured(url: String, positionY: Double, positionX: Double, htmlData: String?,
                             payload: String?, image: Pair<Bitmap, Float>, captureType: SaveSendAction) {}

    open fun onPageCaptured(url: String, positionY: Double, positionX: Double, htmlData: String?,
                            payload: String?, image: Bitmap) {}

    // ---- Downloads ----

    private fun downloadFile(url: String, userAgent: String, contentDisposition: String, mimeType: String, contentLength: Long) {
        val ctx = context ?: return
        // The file name comes from the URL, the Content-Disposition header and the MIME type.
        val fileName = URLUtil.guessFileName(url, contentDisposition, mimeType)
        val file = WebViewFileR.initFile(fileName, mimeType, url, contentLength, contentDisposition, userAgent)
        // copyToRealmOrUpdate inserts the record or replaces one with the same primary key, and
        // the record is then queued for download.
        POPRealmManager.realm.executeTransaction { it.copyToRealmOrUpdate(file) }
        POPWebViewDownloadManager.getInstance(ctx).addWebViewRequestToDownloadQueue(file)
        // The download is queued even without a view; only the snackbar needs one.
        val root = view ?: return
        downloadSnackbar = Snackbar.make(root, fileName, Snackbar.LENGTH_LONG)
        // Subclasses can move the snackbar before it is shown.
        setSnackbarMargins()
        downloadSnackbar?.show()
    }

    open fun setSnackbarMargins() {}

    // ---- Sending the page ----

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_FILE_CHOOSER) {
            // parseResult gives null for a cancelled chooser, and the page receives that as no
            // files; the field is cleared so the callback is never answered twice.
            filePathCallback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data))
            filePathCallback = null
        }
    }

    /**
     * Sends the captured page as an invitation link session.
     */
    fun shareLink() {
        // Nothing is sent until a capture exists.
        val capture = lastCapture ?: return
        val realm = POPRealmManager.realm
        realm.executeTransaction {
            // The session is written inside the Realm transaction whose realm is passed as the
            // last argument; the capture bitmap is passed twice.
            POPSessionManager.getInstance(requireContext()).createInvitationLinkSession(null, capture.image, capture.url,
                capture.positionX, capture.positionY, capture.htmlData, capture.payload, capture.image, it)
        }
    }

    fun shareWithRoom(roomUid: String) {
        // A single room goes through the same path as a list of one.
        shareWithRooms(arrayListOf(roomUid))
    }

    fun shareWithRooms(roomUids: ArrayList<String>) {
        val capture = lastCapture ?: return
        val realm = POPRealmManager.realm
        realm.executeTransaction {
            POPSessionManager.getInstance(requireContext()).createSession(roomUids, null, capture.image, capture.url,
                capture.positionX, capture.positionY, capture.htmlData, capture.payload, capture.image, it)
        }
    }

    fun inviteLocalContact(localContactUid: String) {
        val capture = lastCapture ?: return
        val realm = POPRealmManager.realm
        // The contact is looked up before the transaction; an unknown uid sends nothing.
        val localContact = LocalContactR.findInDb(localContactUid, realm) ?: return
        realm.executeTransaction {
            POPSessionManager.getInstance(requireContext()).createInvitationSession(localContact, null, capture.image, capture.url,
                capture.positionX, capture.positionY, capture.htmlData, capture.payload, capture.image, it)
        }
    }
}
