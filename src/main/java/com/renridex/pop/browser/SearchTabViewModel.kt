/*
 * Runs one browser tab: the page URL inherited from BaseWebViewModel, the address bar's search and
 * this tab's record in the store. search() publishes history and matching favourites at once, then
 * publishes again when the provider's suggestions arrive. lastSearchValue drops provider answers
 * that come back for an older query. submitValue() turns typed text into an address or a search
 * URL. WebView callbacks (onPageStarted, onUrlVisited) write the tab URL, icon, history and
 * suggestion counters inside realm transactions. Every store write is skipped or guarded for the
 * home tab, which has no record.
 */
package com.renridex.pop.browser

import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.util.Patterns
import android.webkit.CookieManager
import android.webkit.WebStorage
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renridex.pop.browser.search.item.BaseSearchItem
import com.renridex.pop.browser.search.item.WebAppSearchItem
import com.renridex.pop.model.SuggestionItem
import com.renridex.pop.services.ServiceManager
import com.renridex.pop.utils.toSingleEvent
import com.renridex.poplib.helpers.FileUtils
import com.renridex.poplib.manager.POPBrowserTabManager
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPServiceIconManager
import com.renridex.poplib.manager.POPSessionManager
import com.renridex.poplib.manager.POPWebViewHistoryManager
import com.renridex.poplib.manager.POPWebsiteSuggestionManager
import eu.davidea.flexibleadapter.FlexibleAdapter
import java.io.File
import java.util.Date

/**
 * One browser tab: its page, the address bar's search (history, provider suggestions and matching
 * favourites, with autocomplete) and the tab's record in the store. The home pseudo-tab carries
 * the empty URL as its id and has no record.
 */
class SearchTabViewModel(val browserTabId: String,
                         originUrl: String,
                         private val parentBrowserTabId: String?,
                         application: Application) : BaseWebViewModel(originUrl, application) {

    enum class SearchMode { FRIENDS, CHAT, PAGE, SERVICE }

    enum class ClearReloadMode { NONE, CLEAR, RELOAD }

    /**
     * currentTabs counts every tab record in the store, as read by refreshTabs().
     */
    data class TabsIndicatorDataEvent(val currentTabs: Int)

    /**
     * A null list is a section not shown; all three null hides the results.
     */
    data class SearchResultsDataEvent(val histories: List<SuggestionItem>?,
                                      val googleSearches: List<SuggestionItem>?,
                                      val webApps: FlexibleAdapter<BaseSearchItem>?)

    /**
     * autoComplete is the displayed value of the best history match, or null when there is none;
     * editable is passed through from search()'s caller unchanged.
     */
    data class AutoCompleteDataEvent(val search: String, val autoComplete: String?, val editable: Editable?)

    /**
     * openParentTab() sends this tab's own id as currentBrowserTabId, the same pair
     * BrowserViewModel.closeTabAndSelectParent() takes.
     */
    data class OpenParentDataEvent(val parentBrowserTabId: String, val currentBrowserTabId: String)

    /**
     * Only submitValue() on the home tab sends this, always with animated = true.
     */
    data class LoadUrlDataEvent(val url: String, val animated: Boolean)

    /**
     * sessionUid is empty when the event comes from applySuggestion(). thumbUid is then the
     * suggestion's thumb URL; otherwise it is the session's image uid, or empty.
     */
    data class StartExploreDataEvent(val sessionUid: String, val thumbUid: String)

    data class ServiceDataEvent(val service: String?, val positionY: Double, val htmlData: String?,
                                val payloadData: String?, val url: String?)

    val goLiveData: LiveData<ServiceDataEvent> = MutableLiveData()

    private val focusResetSource = MutableLiveData<Unit>()
    val focusResetData: LiveData<Unit> = focusResetSource.toSingleEvent()

    private val loadingSource = MutableLiveData<Boolean>()
    /**
     * Not passed through toSingleEvent, so as plain LiveData it keeps its last value for new
     * observers.
     */
    val loadingState: LiveData<Boolean> = loadingSource

    private val tabsIndicatorSource = MutableLiveData<TabsIndicatorDataEvent>()
    val tabsIndicatorData: LiveData<TabsIndicatorDataEvent> = tabsIndicatorSource

    private val searchResultsSource = MutableLiveData<SearchResultsDataEvent>()
    /**
     * The source keeps the last published results, and clearSuggestionSelection() reads them back
     * from it.
     */
    val searchResultsEvents: LiveData<SearchResultsDataEvent> = searchResultsSource.toSingleEvent()

    private val autoCompleteSource = MutableLiveData<AutoCompleteDataEvent>()
    val autoCompleteEvents: LiveData<AutoCompleteDataEvent> = autoCompleteSource.toSingleEvent()

    private val openParentSource = MutableLiveData<OpenParentDataEvent>()
    val openParentData: LiveData<OpenParentDataEvent> = openParentSource.toSingleEvent()

    private val iconSource = MutableLiveData<Bitmap?>()
    val iconData: LiveData<Bitmap?> = iconSource.toSingleEvent()

    private val urlSource = MutableLiveData<String>()
    val urlData: LiveData<String> = urlSource.toSingleEvent()

    val unitLive: LiveData<Unit> = MutableLiveData()

    private val loadUrlSource = MutableLiveData<LoadUrlDataEvent>()
    val loadUrlData: LiveData<LoadUrlDataEvent> = loadUrlSource.toSingleEvent()

    val titleData: LiveData<String> = MutableLiveData()

    val suggestionUrlData: LiveData<String> = MutableLiveData()

    private val resetSource = MutableLiveData<Unit>()
    val resetData: LiveData<Unit> = resetSource.toSingleEvent()

    private val refreshSource = MutableLiveData<Unit>()
    val refreshData: LiveData<Unit> = refreshSource.toSingleEvent()

    private val showSearchBarSource = MutableLiveData<Boolean>()
    val showSearchBarData: LiveData<Boolean> = showSearchBarSource.toSingleEvent()

    private val parsedSource = MutableLiveData<Boolean>()
    val parsedData: LiveData<Boolean> = parsedSource.toSingleEvent()

    private val sessionVisibleSource = MutableLiveData<Boolean>()
    val sessionVisibleData: LiveData<Boolean> = sessionVisibleSource.toSingleEvent()

    val exploreData: LiveData<Unit> = MutableLiveData()

    private val startExploreSource = MutableLiveData<StartExploreDataEvent>()
    val startExploreData: LiveData<StartExploreDataEvent> = startExploreSource.toSingleEvent()

    val tabCountData: LiveData<Unit> = MutableLiveData()

    val fullScreenData: LiveData<Boolean> = MutableLiveData()

    private val serviceManager = ServiceManager.getInstance(application)
    private val browserTabManager = POPBrowserTabManager.getInstance(application)
    private val suggestionManager = POPWebsiteSuggestionManager.getInstance(application)
    /**
     * A single realm instance is shared by every transaction and query in this class.
     */
    private val realm = POPRealmManager.realm

    private val restoreUrlKey = "restoreTabUrlKey"
    private val restoreSearchKey = "restoreTabSearchKey"

    /**
     * Computed once at construction. When true, loadAndSave, onPageStarted, saveScreenshot and
     * closeTab skip their store work.
     */
    val isHomeTab: Boolean = browserTabId == serviceManager.getEmptyUrl()

    /**
     * True while the bar shows the page as its service name with the lock, false while it shows the
     * raw URL.
     */
    var parsed: Boolean = true
        set(value) {
            field = value
            // Every assignment is mirrored as a single event, even when the value does not change.
            parsedSource.value = value
        }

    var clearReloadMode = ClearReloadMode.NONE
    var lastSearchValue: String? = null
        private set
    /**
     * A 1x1 placeholder until the icon callback in onPageStarted replaces it.
     */
    var siteIcon: Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        private set
    /**
     * Set by onUrlVisited; shareCurrentPage uses it as the subject and the chooser title.
     */
    var currentPageTitle: String = ""
        private set
    val animationDuration = 500L

    private var searchMode = SearchMode.SERVICE
    /**
     * Once skipLoader() sets this, nothing here clears it again, so showLoading() does nothing
     * from then on.
     */
    private var skipLoading = false
    private var webViewHeight = 0
    private var pagePaddingBottom = 0

    fun restoreState(savedInstanceState: Bundle?) {
        // Each key is applied only when present. url is the inherited property, so this also
        // changes what saveState writes next.
        savedInstanceState?.getString(restoreUrlKey)?.let { url = it }
        savedInstanceState?.getString(restoreSearchKey)?.let { lastSearchValue = it }
    }

    fun saveState(outState: Bundle) {
        outState.putString(restoreUrlKey, url)
        // A null search is left out, so a later restoreState keeps its current lastSearchValue.
        lastSearchValue?.let { outState.putString(restoreSearchKey, it) }
    }

    fun showLoading() {
        if (!skipLoading) loadingSource.value = true
    }

    fun hideLoading() {
        loadingSource.value = false
    }

    /**
     * The tab is shown without its loader from now on.
     */
    fun skipLoader() {
        skipLoading = true
        hideLoading()
    }

    /**
     * Opens the page of a session, playing the explore animation over its picture.
     */
    fun restoreSession(sessionUid: String) {
        // An unknown session id returns before anything loads or is emitted.
        val session = POPSessionManager.getInstance(getApplication()).getSession(sessionUid) ?: return
        // Also writes the URL into this tab's record unless this is the home tab.
        loadAndSave(session.povUrl)
        sessionVisibleSource.value = true
        startExploreSource.value = StartExploreDataEvent(sessionUid, session.povImageUid ?: "")
    }

    fun applySuggestion(url: String, thumbUrl: String) {
        loadAndSave(url)
        startExploreSource.value = StartExploreDataEvent("", thumbUrl)
    }

    /**
     * Empties the page, which also stops whatever it was playing.
     */
    fun stopPlayback() {
        // loadPage sets url to about:blank, but onPageStarted ignores that page, so the stored tab
        // URL is kept.
        loadPage("about:blank")
    }

    fun setSearchMode(searchMode: SearchMode) {
        this.searchMode = searchMode
        // The reset goes out before the empty search. That search sends no autocomplete event and
        // has no favourites section, because the query is empty.
        resetSource.value = Unit
        search("", null, true)
    }

    /**
     * A tab given a URL restores its saved page if it has one, and loads the URL otherwise.
     */
    fun pauseWebView(url: String) {
        urlSource.value = url
    }

    fun setFocusMode(focusMode: Boolean) {
        showSearchBarSource.value = !focusMode
    }

    fun onFocusChanged() {
        focusResetSource.value = Unit
    }

    /**
     * Focus on the address bar shows history and suggestions for its text; losing it hides them.
     */
    fun onFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            // Restores the results for the last typed text; a null text searches the empty string.
            search(lastSearchValue ?: "", null, false)
        } else {
            // Setting lastSearchValue to null also makes every pending provider answer fail its
            // query check, so none of them is published.
            clearSearchState()
        }
        refreshSource.value = Unit
    }

    fun onReady() {
        refreshSource.value = Unit
    }

    /**
     * Suggestions come from the history (the best match also autocompletes the typed text), from
     * the search provider and from the favourites whose name or address holds the text.
     */
    fun search(query: String, editable: Editable?, resetHighlight: Boolean) {
        // Set before the callbacks run, so the staleness check below always compares against the
        // newest query.
        lastSearchValue = query
        suggestionManager.historySuggestions(query, realm) { toSelect, others ->
            if (resetHighlight && query.isNotEmpty()) {
                // Only when the caller asks for a highlight reset and the text is not empty. For
                // example, a query "git" with best match "github.com" sends ("git", "github.com",
                // editable).
                autoCompleteSource.value = AutoCompleteDataEvent(query, toSelect?.displayedValue, editable)
            }
            val histories = ArrayList<SuggestionItem>()
            // The best match goes first and is the only entry flagged true;
            // clearSuggestionSelection() later sets that flag to false.
            toSelect?.let { histories.add(SuggestionItem(it.displayedValue, it.url, true)) }
            others.forEach { histories.add(SuggestionItem(it.displayedValue, it.url, false)) }
            val webApps = findWebApps(query)
            // The first publish has a null provider section, so history and favourites appear
            // before the network answer. The second publish repeats them together with the
            // searches.
            publishResults(histories, null, webApps)
            providerSuggestions(query) { searches ->
                // An answer to an older query is dropped.
                if (query == lastSearchValue) {
                    // Each provider string serves as both the displayed value and the value.
                    publishResults(histories, searches.map { SuggestionItem(it, it, false) }, webApps)
                }
            }
        }
    }

    private fun publishResults(histories: List<SuggestionItem>, searches: List<SuggestionItem>?,
                               webApps: FlexibleAdapter<BaseSearchItem>?) {
        searchResultsSource.value = SearchResultsDataEvent(histories, searches, webApps)
    }

    private fun providerSuggestions(query: String, completion: (suggestions: ArrayList<String>) -> Unit) {
        // Any search service id other than google or qwant, bing included, gets DuckDuckGo
        // suggestions.
        when (serviceManager.getSearchServiceId()) {
            "google" -> suggestionManager.googleSuggestions(query, completion)
            "qwant" -> suggestionManager.qwantSuggestions(query, completion)
            else -> suggestionManager.duckduckgoSuggestions(query, completion)
        }
    }

    private fun findWebApps(query: String): FlexibleAdapter<BaseSearchItem>? {
        // An empty query returns null, which hides the favourites section.
        if (query.isEmpty()) return null
        // Keeps the sorted favourites whose URL or display name contains the query, ignoring case.
        val items = serviceManager.getFavouritesSorted(realm)
            .map { it.url }
            .filter { it.contains(query, true) || serviceManager.getDisplayName(it).contains(query, true) }
            .map { WebAppSearchItem(it, serviceManager.getDisplayName(it), getApplication()) as BaseSearchItem }
        return FlexibleAdapter(items)
    }

    /**
     * Leaves the suggestion that was autocompleted into the bar unmarked.
     */
    fun clearSuggestionSelection() {
        // Before the first publish there is nothing to rewrite.
        val last = searchResultsSource.value ?: return
        // Every history entry is republished with its flag false; the other two sections are
        // reused as they were.
        publishResults(last.histories.orEmpty().map { SuggestionItem(it.displayedValue, it.value, false) },
            last.googleSearches, last.webApps)
    }

    fun clearSearchState() {
        lastSearchValue = null
        searchResultsSource.value = SearchResultsDataEvent(null, null, null)
    }

    /**
     * An address opens as it is (https is added when no scheme is given); anything else is searched
     * with the chosen provider. From the home tab the page opens in a new tab.
     */
    fun submitValue(value: String) {
        val text = value.trim()
        // Blank input after trimming does nothing and keeps the current suggestions.
        if (text.isEmpty()) return
        val target = when {
            Uri.parse(text).scheme != null && text.contains("://") -> text
            !text.contains(" ") && Patterns.WEB_URL.matcher(text).matches() -> "https://$text"
            else -> searchUrl(text)
        }
        // Cleared before loading, so suggestions for the submitted text do not stay on screen.
        clearSearchState()
        if (isHomeTab) {
            // The home tab has no record, so it asks its observer to open the page elsewhere
            // instead of loading it itself.
            loadUrlSource.value = LoadUrlDataEvent(target, true)
        } else {
            loadAndSave(target)
        }
    }

    private fun searchUrl(query: String): String {
        // Only the path of the default search URL is replaced. With "google" and "best pizza",
        // this yields that host's "/search?q=best%20pizza", with the query encoded by
        // appendQueryParameter.
        val builder = Uri.parse(serviceManager.getDefaultSearchUrl()).buildUpon()
        when (serviceManager.getSearchServiceId()) {
            "google", "bing" -> builder.path("search")
            else -> builder.path("/")
        }
        return builder.appendQueryParameter("q", query).build().toString()
    }

    /**
     * Loads the page and records it as the tab's page.
     */
    fun loadAndSave(url: String) {
        loadPage(url)
        if (!isHomeTab) {
            // Also stores the service matched for the URL; that match may be null.
            realm.executeTransaction { r ->
                browserTabManager.updateTabUrlById(browserTabId, url, serviceManager.matchServiceForUrl(url), r)
            }
        }
    }

    override fun onPageStarted(url: String?) {
        super.onPageStarted(url)
        // The base call has already set the current URL. Blank and non-http pages stop here, with
        // no store write and no icon fetch.
        if (url == null || url == "about:blank" || !url.startsWith("http")) return
        if (!isHomeTab) {
            // Passes null as the service, unlike loadAndSave, which passes the matched one.
            realm.executeTransaction { r ->
                browserTabManager.updateTabUrlById(browserTabId, url, null, r)
            }
        }
        POPServiceIconManager.getInstance(getApplication()).getIcon(url, true, realm) { icon ->
            siteIcon = icon
            // siteIcon is set before the event, so observers reading siteIcon see the new icon.
            iconSource.value = icon
        }
    }

    /**
     * Each visited page goes into the history and counts for the address suggestions.
     */
    override fun onUrlVisited(url: String, title: String) {
        super.onUrlVisited(url, title)
        currentPageTitle = title
        // The title and current URL are updated even for non-http pages; only the history writes
        // are skipped.
        if (!url.startsWith("http")) return
        // The history entry and the suggestion counter are written in one transaction.
        realm.executeTransaction { r ->
            POPWebViewHistoryManager.getInstance(getApplication()).addHistory(url, title, r)
            suggestionManager.incrHistory(url, r)
        }
    }

    fun clearBrowsingData(history: Boolean, cookies: Boolean, cache: Boolean) {
        if (history) {
            // Clears both the history and the suggestion counters that feed address
            // autocompletion.
            realm.executeTransaction { r ->
                POPWebViewHistoryManager.getInstance(getApplication()).clearHistory(r)
                suggestionManager.clearHistory(r)
            }
        }
        if (cookies) {
            // The null callback means the removal is not awaited.
            CookieManager.getInstance().removeAllCookies(null)
        }
        if (cache) {
            WebStorage.getInstance().deleteAllData()
        }
        // Re-runs the last search so the shown results drop whatever was just cleared.
        search(lastSearchValue ?: "", null, false)
    }

    /**
     * A child tab goes back to the tab that opened it; false when there is none.
     */
    fun openParentTab(): Boolean {
        // Without a parent, nothing is emitted and the caller gets false.
        val parentId = parentBrowserTabId ?: return false
        openParentSource.value = OpenParentDataEvent(parentId, browserTabId)
        return true
    }

    fun shareCurrentPage(context: Context) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, currentPageTitle)
            putExtra(Intent.EXTRA_TEXT, url)
        }
        // FLAG_ACTIVITY_NEW_TASK lets the chooser start from a context that is not an activity.
        context.startActivity(Intent.createChooser(intent, currentPageTitle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun onTabShown() {
        refreshTabs()
    }

    fun onTabHidden() {
        clearSearchState()
    }

    fun refreshTabs() {
        // Counts every record in the store, not BrowserViewModel.browserTabIds.
        tabsIndicatorSource.value = TabsIndicatorDataEvent(browserTabManager.tabs(realm).size)
    }

    fun setCurrentTabIndex(height: Int) {
        webViewHeight = height
    }

    fun getCurrentTabIndex(): Int = webViewHeight

    fun onTabsCountChanged(paddingBottom: Int) {
        pagePaddingBottom = paddingBottom
    }

    /**
     * The picture the tab grid shows for this tab.
     */
    fun saveScreenshot(bitmap: Bitmap) {
        // The home tab, or a tab whose record is gone, saves nothing.
        if (isHomeTab) return
        val tab = browserTabManager.tabById(browserTabId, realm) ?: return
        val fileUtils = FileUtils.getInstance(getApplication())
        if (fileUtils.saveBitmap(bitmap, File(fileUtils.browserStoragePath, tab.screenShotFileName()))) {
            // The capture time is written only after the bitmap was saved, and inside a
            // transaction because the tab is a store record.
            realm.executeTransaction { tab.screenCapturedAt = Date() }
        }
    }

    /**
     * The home tab and non-http pages cannot be bookmarked.
     */
    fun canBookmark(): Boolean = !isHomeTab && url.startsWith("http")

    fun getServiceNameForUrl(url: String): String = serviceManager.getDisplayName(url)

    /**
     * Adds the page as a favourite service; returns its address, or null when it was not added.
     */
    fun createTabForCurrentPage(): String? {
        var added: String? = null
        realm.executeTransaction { r ->
            added = serviceManager.addFavourite2(url, Date(), false, false, false, false, r)?.url
        }
        // Null when addFavourite2 returns null.
        return added
    }

    fun closeTab() {
        // The home tab has no record to remove.
        if (isHomeTab) return
        realm.executeTransaction { r -> browserTabManager.removeTabById(browserTabId, r) }
    }

    override fun getDownloadFile(): File? {
        // No stored file name gives null, so deleteWebViewState() in the base class then deletes
        // nothing.
        val fileName = browserTabManager.restoreFileName(browserTabId, realm) ?: return null
        return File(FileUtils.getInstance(getApplication()).browserStoragePath, fileName)
    }
}
