/*
 * Shows a web page as an overlay inside a parent fragment and passes page captures and bridge
 * actions up to that parent through SearchPageActions. onCreate builds a BrowserTabViewModel from
 * the inherited openBrowser settings and casts the parent fragment to the listener. onViewCreated
 * then does one of two things: it hands the WebView to a pending window-creation Message, or it
 * reloads the page. Closing runs the inherited showOverlayFragment, tells the view model, and
 * hides the keyboard. View lookups go through a small id cache, which is emptied whenever the view
 * is destroyed.
 */
package com.renridex.pop.g.cache.action

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.renridex.pop.R
import com.renridex.pop.browser.callback.SearchDataSource
import com.renridex.pop.browser.callback.SearchPageActions
import com.renridex.pop.model.OpenBrowser
import com.renridex.pop.browser.BrowserTabViewModel
import com.renridex.pop.browser.BrowserTabViewModelFactory
import com.renridex.pop.browser.SaveSendAction
import com.renridex.pop.home.view.activity.HomeActivity
import com.renridex.pop.invite.InviteChannel
import com.renridex.pop.utils.KeyboardUtils
import kotlin.Pair

class BrowserOverlayFragment : BaseWebFragment(), SearchDataSource {

    /**
     * Supplied only by newInstanceWithMessage. onViewCreated consumes it once and then sets it to
     * null, so a later recreated view reloads the page instead of sending the message again.
     */
    private var pendingMessage: Message? = null
    /**
     * The parent fragment when it implements SearchPageActions, otherwise null. Every forward uses
     * a safe call, so with no listener those actions do nothing. It is dropped in onDestroy.
     */
    private var listener: SearchPageActions? = null
    /**
     * Caches findViewById results by id. A cached null still counts as a miss, so that id is
     * looked up again on the next call.
     */
    private val viewCache = HashMap<Int, View?>()

    /**
     * Casts the inherited viewModel. This holds once onCreate has stored a BrowserTabViewModel
     * there.
     */
    val tabViewModel: BrowserTabViewModel
        get() = viewModel as BrowserTabViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no activity attached, neither the view model nor the listener is set up.
        activity?.let { activity ->
            val inputUrl = openBrowser.url
            val factory = BrowserTabViewModelFactory(inputUrl, activity.application)
            // ViewModelProvider scoped to this fragment returns the existing instance after a
            // configuration change, so the factory and its URL take effect only when the instance
            // is first created.
            viewModel = ViewModelProvider(this, factory)[BrowserTabViewModel::class.java]

            viewModel.desktopMode = openBrowser.desktopMode

            tabViewModel.restoreState(savedInstanceState)
            val parentFragmentObj = parentFragment
            listener = parentFragmentObj as? SearchPageActions
        }
    }

    override fun onPageCaptured(
        url: String,
        positionY: Double,
        positionX: Double,
        htmlData: String?,
        payload: String?,
        image: Bitmap
    ) {
        val resultListener = listener
        resultListener?.onLocationPicked(url, positionY, positionX, htmlData, payload, image)
    }

    override fun onImageCaptured(
        url: String,
        positionY: Double,
        positionX: Double,
        htmlData: String?,
        payload: String?,
        image: Pair<Bitmap, Float>,
        captureType: SaveSendAction
    ) {
        // A capture can finish after the fragment has been detached. Only the bitmap half of the
        // pair is forwarded, and the Float is dropped.
        if (!isAdded) return
        listener?.onLocationPicked(url, positionY, positionX, htmlData, payload, image.first)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_browser_overlay, container, false)
    }

    /**
     * A child browser fragment, when present, decides the result. Otherwise the WebView goes back
     * one history step, or, with no history, the listener clears its results. Both of those cases
     * report true, so false can only come from the child.
     */
    override fun isEmpty(): Boolean {
        var handled = false
        if (findChildBrowserFragment() != null) {
            handled = findChildBrowserFragment()?.isEmpty() ?: false
        } else {
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                listener?.clearResults()
            }
            handled = true
        }
        return handled
    }

    override fun onDestroy() {
        super.onDestroy()
        listener = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        tabViewModel.saveState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val sent = pendingMessage
        if (sent != null) {
            // The Message obj must be a WebView.WebViewTransport, as
            // WebChromeClient.onCreateWindow supplies it. Setting our WebView on it and sending
            // the message makes the new window load into this fragment. Any other obj type fails
            // the cast.
            val transport = sent.obj as WebView.WebViewTransport
            transport.webView = webView
            sent.sendToTarget()
            pendingMessage = null
        } else {
            tabViewModel.reloadPage()
        }
    }

    override fun clearViews() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        // No context menu is shown for the overlay
    }

    override fun setupListeners() {
        // The view lookups cast to a non-null ImageView, so this must run after the view exists;
        // before that, findCachedView returns null and the cast throws.
        super.setupListeners()
        (findCachedView(R.id.closeButton) as ImageView).setOnClickListener { closeOverlay() }
        (findCachedView(R.id.openExternalButton) as ImageView).setOnClickListener { openInHomeActivity() }
    }

    private fun closeOverlay() {
        showOverlayFragment()
        tabViewModel.closeOverlay()
        listener?.hideKeyboard()
    }

    override fun observeViewModel() {
        super.observeViewModel()
        // Observed with viewLifecycleOwner, so title updates stop when the view is destroyed.
        viewModel.currentUrlLive.observe(viewLifecycleOwner) { url ->
            showPageTitle(url)
        }
    }

    private fun openInHomeActivity() {
        // A null URL skips the launch, but the overlay still closes.
        val currentUrl = webView.url
        if (currentUrl != null) {
            val browser = OpenBrowser(null, false, false, currentUrl, null, openBrowser.desktopMode)
            context?.let { ctx ->
                val intent = Intent(ctx, HomeActivity::class.java).apply {
                    // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing
                    // HomeActivity and delivers the intent to that instance.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    putExtra("EXTRA_OPEN_BROWSER", browser)
                    putExtra("EXTRA_BROWSER_DESKTOP_MODE", openBrowser.desktopMode)
                }
                startActivity(intent)
            }
        }
        closeOverlay()
    }

    // ---- Bridge actions ----
    override fun openPage(url: String, message: String, screenshotUri: Uri?) {
        listener?.openPage(url, message, screenshotUri)
    }

    override fun openChat(phone: String, inviteMode: InviteChannel) {
        listener?.openChat(phone, inviteMode)
    }

    override fun setSearchMode(count: Int) {
        listener?.setSearchMode(count)
    }

    override fun onCloseRequested() {
        closeOverlay()
    }

    /**
     * Unlike closeOverlay, this reports onOverlayDismissed and hides the keyboard directly instead
     * of through the listener.
     */
    override fun dismissOverlay() {
        showOverlayFragment()
        viewModel.onOverlayDismissed()
        KeyboardUtils.hideKeyboard(activity)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result with data for this request code is handled. The share flag wins over
        // invite, and a result with neither flag is read as a list of room UIDs.
        if (requestCode == 5001 && resultCode == Activity.RESULT_OK && data != null) {
            if (data.getBooleanExtra("EXTRA_SHARE", false)) {
                shareLink()
                return
            }
            if (data.getBooleanExtra("EXTRA_INVITE", false)) {
                data.getStringExtra("EXTRA_LOCAL_CONTACT_UID")?.let { inviteLocalContact(it) }
                return
            }
            data.getStringArrayListExtra("EXTRA_ROOMS_UID")?.let { shareWithRooms(it) }
        }
    }

    override fun onRefresh() {
        tabViewModel.reloadCurrent()
    }

    private fun showPageTitle(url: String) {
        // Blank pages leave the title unchanged. A URL with no cached title also keeps the
        // previous text.
        if (url == "about:blank") return

        val cachedTitle = viewModel.getCachedUrl(url)
        if (cachedTitle != null) {
            val titleView = findCachedView(R.id.titleBarTextView) as TextView
            titleView.text = cachedTitle
        }
    }

    /**
     * Handles a WebView window closing like closeOverlay, except that it clears the listener's
     * results instead of hiding the keyboard.
     */
    override fun closeWindow(window: WebView) {
        showOverlayFragment()
        tabViewModel.closeOverlay()
        listener?.clearResults()
    }

    override fun onPageLoaded(url: String?) {
        tabViewModel.onUrlChanged(url, openBrowser.explore)
    }

    override fun restoreWebViewState(restoreWebViewState: Bundle?): Boolean {
        // The URL the WebView ended on is pushed to the view model whether or not the restore
        // succeeded.
        val restored = super.restoreWebViewState(restoreWebViewState)
        webView.url?.let { viewModel.setCurrentUrl(it) }
        return restored
    }

    companion object Factory {

        fun newInstance(openBrowser: OpenBrowser): BrowserOverlayFragment {
            val fragment = BrowserOverlayFragment()
            // Fragment arguments are saved and restored by the system, so the OpenBrowser survives
            // recreation.
            fragment.arguments = Bundle().apply {
                putParcelable("EXTRA_OPEN_BROWSER", openBrowser)
            }
            return fragment
        }

        fun newInstanceWithMessage(
            openBrowser: OpenBrowser,
            resultMessage: Message
        ): BrowserOverlayFragment {
            val fragment = BrowserOverlayFragment()
            fragment.arguments = Bundle().apply {
                putParcelable("EXTRA_OPEN_BROWSER", openBrowser)
            }
            // Stored in a plain field, not in arguments, so it is lost if the system recreates the
            // fragment.
            fragment.pendingMessage = resultMessage
            return fragment
        }
    }

    fun findCachedView(id: Int): View? {
        val cached = viewCache[id]
        if (cached != null) {
            return cached
        }
        // Before the view exists this returns null and caches nothing.
        val rootView = view ?: return null
        val found = rootView.findViewById<View>(id)
        viewCache[id] = found
        return found
    }
}
