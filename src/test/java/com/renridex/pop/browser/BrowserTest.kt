/*
 * Robolectric tests that drive the in-app browser through HomeActivity, checking both its screens
 * and the stores behind them. Each test signs in a returning user, opens home and enters the
 * browser through home's search bar. It then acts on the shown tab's views, or calls the
 * WebViewClient and WebChromeClient that the tab registered on its shadowed WebView, as a real
 * page load would. Every action is followed by idling the main looper, so that work posted there
 * runs before the next step. Results are read back from the views, the realm-backed history, tab
 * and favourite stores, the DownloadManager shadow and the chat server's feed.
 */
package com.renridex.pop.browser

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.navigation.NavigationView
import com.renridex.pop.AppTestRunner
import com.renridex.pop.R
import com.renridex.pop.addcontact2.HomeSearchFragment
import com.renridex.pop.bottomSheet.view.fragment.ChatBottomSheetFragment
import com.renridex.pop.chat.messages.ChatInputFragment
import com.renridex.pop.g.cache.action.SearchFragment
import com.renridex.pop.g.cache.action.SearchResultData
import com.renridex.pop.home.view.activity.HomeActivity
import com.renridex.pop.onboarding.view.activity.await
import com.renridex.pop.openHome
import com.renridex.pop.panel
import com.renridex.pop.returningUser
import com.renridex.pop.roomselector.views.RoomChipView
import com.renridex.pop.roomsettings.selectRoom
import com.renridex.poplib.manager.POPApiManager
import com.renridex.poplib.manager.POPChatManager
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPSharedPreferencesManager
import com.renridex.poplib.manager.POPWebViewHistoryManager
import com.renridex.poplib.model.SearchProviders
import com.renridex.poplib.model.realmPersisted.SessionR
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(AppTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class BrowserTest {

    /**
     * Runs the tasks on the main looper that are due at the current clock time; delayed tasks need
     * idleFor, which advances the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The tab the browser shows. */
    private fun HomeActivity.shownTab(): SearchResultData =
        panel<SearchFragment>().childFragmentManager.fragments.filterIsInstance<SearchResultData>().single { !it.isHidden }

    /** Types text into the shown tab's address bar and sends it with the keyboard's search key. */
    private fun HomeActivity.submit(text: String): SearchResultData {
        val bar = shownTab().requireView().findViewById<EditText>(R.id.searchBarEditText)
        // The bar gets focus and text before the action, as it would while the keyboard is open on
        // it.
        bar.requestFocus()
        bar.setText(text)
        // Sends the search action to the bar's editor-action listener, as the keyboard's search
        // key does.
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
        // Looked up again after idling, so the result is whichever tab is shown once the
        // submission has run.
        return shownTab()
    }

    private fun HomeActivity.openBrowserFromHome() {
        // Opens the browser by clicking home's search bar; nothing is typed there.
        panel<HomeSearchFragment>().requireView().findViewById<View>(R.id.searchBarEditText).performClick()
        idle()
    }

    private fun HomeActivity.drawerButton(id: Int) {
        // The browser buttons sit in the drawer's first header view and are clicked without
        // opening the drawer.
        findViewById<NavigationView>(R.id.navigationView).getHeaderView(0).findViewById<View>(id).performClick()
        idle()
    }

    /** Tells the tab its page has loaded, as the WebView does; a new page adds an entry to its history. */
    private fun loaded(webView: android.webkit.WebView, newEntry: Boolean = true) {
        // The shadow's back/forward list gains the current URL, so later goBack and goForward have
        // entries to move between. Pass false when the load only revisits an existing entry.
        if (newEntry) shadowOf(webView).pushEntryToHistory(webView.url)
        // Fires the callbacks in the order a real load reports them: start, full progress, finish,
        // then the visited-history update.
        shadowOf(webView).webViewClient.onPageStarted(webView, webView.url, null)
        shadowOf(webView).webChromeClient.onProgressChanged(webView, 100)
        shadowOf(webView).webViewClient.onPageFinished(webView, webView.url)
        shadowOf(webView).webViewClient.doUpdateVisitedHistory(webView, webView.url, false)
        idle()
    }

    /** Whether the chat sheet's input lies within the window, where a user can reach it. */
    private fun ChatBottomSheetFragment.inputOnScreen(): Boolean {
        val input = requireView().findViewById<View>(R.id.inputFragmentContainerLayout)
        // getLocationInWindow fills the array with x then y, so at[1] is the input's top edge in
        // window coordinates.
        val at = IntArray(2).also { input.getLocationInWindow(it) }
        // Both edges must lie inside the root view: with a root 1920 high and an input 150 high, a
        // top of 1800 gives a bottom of 1950, so the result is false.
        return input.isShown && at[1] >= 0 && at[1] + input.height <= input.rootView.height
    }

    /** Whether [view] draws above home's header: the layout holding both draws its children by elevation, then in order. */
    private fun HomeActivity.aboveHomeHeader(view: View): Boolean {
        val main = findViewById<ViewGroup>(R.id.viewMain)
        val header = findViewById<View>(R.id.homeAppBarLayout)
        var child = view
        // Climbs from view to its ancestor that is a direct child of viewMain; view must lie
        // inside viewMain, or the climb reaches a parent that is not a View and the cast fails.
        while (child.parent !== main) child = child.parent as View
        // Higher z draws on top; at equal z the later child does. With both z at 0, a child at
        // index 3 and the header at 1, the result is true.
        return child.z > header.z || (child.z == header.z && main.indexOfChild(child) > main.indexOfChild(header))
    }

    @Test
    fun theAddressBarOpensAPageShowsItsProgressAndLockRecordsItAndSearchesWithTheChosenProvider() {
        returningUser("+33612340201")
        val home = openHome()
        // The spinner is indexed by the SearchProviders enum order, so GOOGLE's ordinal selects
        // Google as the provider for word searches.
        home.panel<HomeSearchFragment>().requireView().findViewById<Spinner>(R.id.favouriteSearchProviderDropdown)
            .setSelection(SearchProviders.GOOGLE.ordinal)
        idle()
        // Home scrolled so far that its header has collapsed.
        home.findViewById<AppBarLayout>(R.id.homeAppBarLayout).setExpanded(false, false)
        idle()
        home.openBrowserFromHome()

        // An address opens as a page, whose progress shows under the bar.
        val page = home.submit("example.com/hello")
        val webView = page.webView
        // An address typed without a scheme is opened with https.
        assertEquals("https://example.com/hello", webView.url)
        // Only start and 40% progress are reported, so the page is still loading and the bar must
        // show exactly that value.
        shadowOf(webView).webViewClient.onPageStarted(webView, webView.url, null)
        shadowOf(webView).webChromeClient.onProgressChanged(webView, 40)
        idle()
        val progress = page.requireView().findViewById<ProgressBar>(R.id.progressBar)
        assertEquals(View.VISIBLE, progress.visibility)
        assertEquals(40, progress.progress)

        // Loaded, the secure page shows the lock in the bar and is recorded in the history.
        loaded(webView)
        // The lock is drawn as an ImageSpan inside the address text, which is why the text is read
        // as Spanned.
        val address = page.requireView().findViewById<TextView>(R.id.searchBarTextView).text as android.text.Spanned
        assertTrue(address.getSpans(0, address.length, android.text.style.ImageSpan::class.java).isNotEmpty())
        // The history is read from the realm store, not from the WebView.
        val history = POPWebViewHistoryManager.getInstance(home).getCurrentHistory(POPRealmManager.realm).map { it.url }
        assertTrue(history.toString(), "https://example.com/hello" in history)

        // Words are searched with the provider chosen on home.
        val search = home.submit("cheap flights")
        // Words go to the provider's query, with the space encoded as %20.
        assertEquals("https://www.google.com/search?q=cheap%20flights", search.webView.url)

        // Under the page, the chat sheet's input follows the page's toolbar: it lies on the screen while the toolbar
        // shows, slides below the window as the page scrolls the toolbar away, and comes back with it.
        val sheet = home.panel<ChatBottomSheetFragment>()
        val input = sheet.requireView().findViewById<View>(R.id.inputFragmentContainerLayout)
        val toolbar = search.requireView().findViewById<AppBarLayout>(R.id.tabAppBarLayout)
        // Each expand or collapse runs without animation, so one idle settles the layout.
        toolbar.setExpanded(true, false)
        idle()
        // The tab's toolbar must also draw above home's collapsed header.
        assertTrue(sheet.inputOnScreen() && home.aboveHomeHeader(toolbar))
        toolbar.setExpanded(false, false)
        idle()
        // Once the toolbar collapses, the input's top is at or below the window's bottom edge, so
        // none of it shows.
        assertTrue(IntArray(2).also { input.getLocationInWindow(it) }[1] >= input.rootView.height)
        toolbar.setExpanded(true, false)
        idle()
        assertTrue(sheet.inputOnScreen())
        // The open sheet shows it too.
        sheet.requireView().findViewById<View>(R.id.dragView).performClick()
        // Clicking the drag handle opens the sheet; a second of looper time lets work posted with
        // a delay run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        // The sheet, now full screen, must also draw above home's header.
        assertTrue(sheet.isFullScreen() && sheet.inputOnScreen() && home.aboveHomeHeader(sheet.requireView()))
    }

    @Test
    fun theDrawerGoesBackForwardAndReloadsThePage() {
        returningUser("+33612340202")
        val home = openHome()
        home.openBrowserFromHome()
        val page = home.submit("example.com/first")
        val webView = page.webView
        // Each load pushes a history entry, so after the second load the WebView's list holds
        // first then second.
        loaded(webView)
        // Submits in the same tab, so the same WebView navigates.
        home.submit("example.com/second")
        loaded(webView)
        assertEquals("https://example.com/second", webView.url)

        // Back in the drawer moves the WebView back one entry, to the first page.
        home.drawerButton(R.id.backWebViewImageButton)
        assertEquals("https://example.com/first", webView.url)
        // Returning to an entry that is already in the list adds no new one, so forward still has
        // the second page to go to.
        loaded(webView, newEntry = false)
        home.drawerButton(R.id.forwardWebViewImageButton)
        assertEquals("https://example.com/second", webView.url)
        home.drawerButton(R.id.reloadWebViewImageButton)
        // reloadInvocations counts the calls to reload() on this WebView.
        assertEquals(1, shadowOf(webView).reloadInvocations)
    }

    @Test
    fun theTabGridAddsTabsAndKeepsFive() {
        returningUser("+33612340205")
        val home = openHome()
        home.openBrowserFromHome()
        // tab-0 is the first tab. The six rounds below each add a tab, so seven tabs are opened in
        // all, but only five should remain.
        home.submit("example.com/tab-0")
        fun tabs() = home.panel<SearchFragment>().childFragmentManager.fragments.filterIsInstance<SearchResultData>()
        // Each round opens the grid from the shown tab, taps its new-tab button, then sends an
        // address to the new tab.
        repeat(6) { n ->
            home.shownTab().requireView().findViewById<View>(R.id.multiTabsIconLayout).performClick()
            idle()
            val grid = home.panel<SearchFragment>().childFragmentManager.fragments.filterIsInstance<com.renridex.pop.multiTabs.view.MultiTabsFragment>().single()
            grid.requireView().findViewById<View>(R.id.newTabImageView).performClick()
            // Advances the clock two seconds, so work the new tab posts with a delay has run
            // before the bar is used.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
            home.submit("example.com/tab-${n + 1}")
        }
        // The oldest tab, tab-0, must have been dropped, while the newest, tab-6, is kept.
        assertTrue(tabs().none { it.webView.url == "https://example.com/tab-0" })
        assertTrue(tabs().any { it.webView.url == "https://example.com/tab-6" })
        assertEquals(5, tabs().size)
    }

    @Test
    fun aPageBecomesAFavouriteAndItsFileGoesToDownloads() {
        returningUser("+33612340206")
        val home = openHome()
        home.openBrowserFromHome()
        val page = home.submit("example.com/recipes")
        loaded(page.webView)

        home.drawerButton(R.id.favIconAddFavouriteButtonLayout)
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
            .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val favourites = com.renridex.pop.services.ServiceManager.getInstance(home).getFavouritesSorted().map { it.url }
        assertTrue(favourites.toString(), "https://example.com" in favourites)

        shadowOf(page.webView).downloadListener.onDownloadStart("https://example.com/report.pdf", "agent",
            "attachment; filename=report.pdf", "application/pdf", 1234L)
        idle()
        val downloads = shadowOf(home.getSystemService(android.app.DownloadManager::class.java))
        assertEquals(1, downloads.requestCount)
    }

    /** Taps the shown tab's folded bar open and puts the keyboard in it. */
    private fun HomeActivity.openBar(): EditText {
        // Clicking the folded address text opens the editable bar in its place.
        shownTab().requireView().findViewById<View>(R.id.searchBarTextView).performClick()
        idle()
        val bar = shownTab().requireView().findViewById<EditText>(R.id.searchBarEditText)
        bar.performClick()
        // Fails here if the bar cannot take focus, because typing would then reach nothing.
        assertTrue(bar.requestFocus())
        idle()
        return bar
    }

    /** The suggestions the shown tab lists under its bar, waiting for the provider's answer. */
    private fun HomeActivity.suggestions(expected: String): List<String> {
        var shown = emptyList<String>()
        // Polls up to 400 times, 50 ms apart, about 20 seconds in all. The sleep gives background
        // work time to answer, and idle delivers its result on the main thread.
        repeat(400) {
            Thread.sleep(50)
            idle()
            val list = shownTab().requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.searchResultsRecyclerView)
            val adapter = list.adapter as eu.davidea.flexibleadapter.FlexibleAdapter<*>
            // Only SearchResultItem rows count; headers and other rows are skipped.
            shown = (0 until adapter.itemCount).mapNotNull { (adapter.getItem(it) as? com.renridex.pop.browser.search.item.SearchResultItem)?.model?.displayedValue }
            // Stops early once the list is visible and holds the expected suggestion.
            if (list.visibility == View.VISIBLE && expected in shown) return shown
        }
        // When polling runs out, the last list is returned so the assertion message shows it.
        return shown
    }

    @Test
    fun typingInTheAddressBarShowsTheProvidersSuggestions() {
        returningUser("+33612340207")
        val home = openHome()
        home.openBrowserFromHome()
        val bar = home.openBar()
        // Takes the input connection a keyboard would use for this bar.
        val keyboard = bar.onCreateInputConnection(EditorInfo())
        // Selects all existing text, so the first committed letter replaces it.
        keyboard.setSelection(0, bar.length())
        "fli".forEach { keyboard.commitText(it.toString(), 1) }
        val shown = home.suggestions("flights")
        assertTrue(shown.toString(), "flights" in shown)
    }

    @Test
    fun theTabGridOpensATabAndClosesOne() {
        returningUser("+33612340208")
        val home = openHome()
        home.openBrowserFromHome()
        fun tabs() = home.panel<SearchFragment>().childFragmentManager.fragments.filterIsInstance<SearchResultData>()
        // Opens the grid afresh on each call, so its cards reflect the current tabs.
        fun grid(): androidx.recyclerview.widget.RecyclerView {
            home.shownTab().requireView().findViewById<View>(R.id.multiTabsIconLayout).performClick()
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
            return home.panel<SearchFragment>().childFragmentManager.fragments
                .filterIsInstance<com.renridex.pop.multiTabs.view.MultiTabsFragment>().single()
                .requireView().findViewById(R.id.recyclerView)
        }
        fun androidx.recyclerview.widget.RecyclerView.card(url: String): View {
            // Maps a URL to its tab's id, then finds the card for that id in the adapter. The card
            // must have a view holder, or the !! fails.
            val id = tabs().single { it.webView.url == url }.browserTabViewModel.browserTabId
            val items = (adapter as eu.davidea.flexibleadapter.FlexibleAdapter<*>).currentItems
            return findViewHolderForAdapterPosition(items.indexOfFirst { (it as com.renridex.pop.tabs.adapter.BrowserTabItem).browserTabId == id })!!.itemView
        }
        // The id is kept so the store can be checked after the tab is closed.
        val closed = home.submit("example.com/first").browserTabViewModel.browserTabId
        // The new-tab button is reached through the root view because it lies outside the grid's
        // RecyclerView.
        grid().rootView.findViewById<View>(R.id.newTabImageView).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        home.submit("example.com/second")

        // Tapping a card's picture opens its tab.
        grid().card("https://example.com/first").findViewById<View>(R.id.backgroundImageView).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertEquals("https://example.com/first", home.shownTab().webView.url)

        // Its cross closes it: the tab leaves the grid and the store.
        grid().card("https://example.com/first").findViewById<View>(R.id.closeImageView).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertTrue(tabs().none { it.webView.url == "https://example.com/first" })
        // A closed tab is removed from the store as well as from the grid, so looking up its id
        // returns null.
        assertEquals(null, com.renridex.poplib.manager.POPBrowserTabManager.getInstance(home).tabById(closed, POPRealmManager.realm))
    }

    @Test
    fun theBarsIncognitoIconTellsAboutPrivateTabs() {
        returningUser("+33612340209")
        val home = openHome()
        home.openBrowserFromHome()
        home.shownTab().requireView().findViewById<View>(R.id.searchBarTextView).performClick()
        idle()
        val bar = home.shownTab().requireView().findViewById<EditText>(R.id.searchBarEditText)
        // A press and release at the bar's far right edge, halfway down, where the test expects
        // the incognito icon.
        listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP).forEach { action ->
            bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0L, 0L, action, bar.width - 1f, bar.height / 2f, 0))
        }
        idle()
        val dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
        // The dialog's text is compared with the string resource, not with a literal.
        assertEquals(home.getString(R.string.home_search_incognito_popup), shadowOf(dialog).message.toString())
    }

    @Test
    fun clearingBrowsingDataAsksThenClearsTheHistory() {
        returningUser("+33612340210")
        val home = openHome()
        home.openBrowserFromHome()
        loaded(home.submit("example.com/diary").webView)
        val history = POPWebViewHistoryManager.getInstance(home)
        assertTrue(history.getCurrentHistory(POPRealmManager.realm).isNotEmpty())

        // The history section under the bar offers to clear it, after a question.
        home.openBar()
        val list = home.shownTab().requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.searchResultsRecyclerView)
        // The list is measured and laid out at 1080 by 1920, so findViewHolderForAdapterPosition
        // has bound holders to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val adapter = list.adapter as eu.davidea.flexibleadapter.FlexibleAdapter<*>
        // Picks the first header whose clear button is visible, which is the history section's
        // header.
        val header = (0 until adapter.itemCount).first { adapter.getItem(it) is com.renridex.pop.browser.search.item.HeaderItem && list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.clearButton).visibility == View.VISIBLE }
        list.findViewHolderForAdapterPosition(header)!!.itemView.findViewById<View>(R.id.clearButton).performClick()
        idle()
        val dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
        // A question is asked first, and the history is only cleared once it is confirmed.
        assertEquals(home.getString(R.string.history_confirm_title), shadowOf(dialog).title.toString())
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(history.getCurrentHistory(POPRealmManager.realm).isEmpty())
    }

    @Test
    fun aLinkThePageOpensInANewWindowGetsAChildTabThatBackClosesToItsParent() {
        returningUser("+33612340211")
        val home = openHome()
        home.openBrowserFromHome()
        val page = home.submit("example.com/links")
        loaded(page.webView)

        // The page asks for a window, as a link with target _blank does: a child tab supplies its WebView.
        val transport = page.webView.WebViewTransport()
        val message = android.os.Message.obtain(android.os.Handler(Looper.getMainLooper()), 0, transport)
        // The arguments are isDialog false, isUserGesture true and the result message; true means
        // the app supplies the window.
        assertTrue(shadowOf(page.webView).webChromeClient.onCreateWindow(page.webView, false, true, message))
        idle()
        val child = home.shownTab()
        assertTrue(child !== page)
        // The WebView handed back through the transport is the new child tab's own.
        assertTrue(transport.webView === child.webView)
        child.webView.loadUrl("https://example.com/linked")
        loaded(child.webView)
        assertEquals("https://example.com/linked", child.webView.url)

        // Back from the child closes it and shows the page that opened it.
        home.onBackPressed()
        idle()
        assertTrue(home.shownTab() === page)
    }

    @Test
    @Config(shadows = [ShadowPageWebView::class])
    fun thePageGoesIntoTheChatWithItsTitleAndIsSentWithAComment() {
        returningUser("+33612340212")
        val home = openHome()
        val sheet = home.panel<ChatBottomSheetFragment>()
        // A room is chosen on the sheet's chip before browsing, so the page has a room to go to.
        sheet.requireView().findViewById<RoomChipView>(R.id.inputChipView).selectRoom("Friends")
        home.openBrowserFromHome()
        home.submit("example.com/pancake-recipes")
        val url = "https://example.com/pancake-recipes"

        // The drawer's bookmark button puts the page into the chat input as a draft: its site and its own title.
        home.drawerButton(R.id.bookmarkWebViewImageButton)
        val input = sheet.childFragmentManager.fragments.filterIsInstance<ChatInputFragment>().single().requireView()
        val title = input.findViewById<TextView>(R.id.titleTextView)
        // await waits until the draft's title, the page's title joined to its host, appears.
        await { title.text.toString() == "Pancake recipes - example.com" }
        assertEquals(View.VISIBLE, input.findViewById<View>(R.id.inputChatCaptureLayout).visibility)
        assertEquals("example.com", input.findViewById<TextView>(R.id.serviceTextView).text.toString())

        // Sent with a comment, the link reaches the room on the server with the page's address and title, and the comment.
        input.findViewById<EditText>(R.id.messageEditText).setText("For Sunday")
        input.findViewById<View>(R.id.fabButton).performClick()
        // A session counts as sent once it holds the page's URL and has been given a server id.
        fun sent() = POPChatManager.getInstance(home).getSessions(POPSharedPreferencesManager.currentChatRoom!!, false, POPRealmManager.realm)
            .firstOrNull { it.povUrl == url && it.uidServer != null }
        await { sent() != null }
        var feed: List<org.json.JSONObject>? = null
        // Reads the topic back from the server and keeps the objects in its "add" array; feed
        // stays null until the callback runs.
        POPApiManager.syncTopic(0, sent()!!.topic_uid) { topic, _ -> feed = topic?.getJSONArray("add")?.let { a -> (0 until a.length()).map { a.getJSONObject(it) } } }
        await { feed != null }
        // Exactly one web page must be in the feed, with its address and, within its free payload,
        // its title.
        val pov = feed!!.mapNotNull { it.optJSONObject("pov_web") }.single()
        assertEquals(url, pov.getString("url"))
        assertEquals("Pancake recipes - example.com", SessionR.getPageTitleFromPayload(pov.getJSONObject("free_payload").toString()))
        val session = feed!!.mapNotNull { it.optJSONObject("session_web") }.single()
        // The comment is the first text of the single web session.
        assertEquals("For Sunday", session.getJSONArray("texts").getJSONObject(0).getString("content"))
    }
}
