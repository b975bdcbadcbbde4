/*
 * Turns browser requests (open a URL, a suggestion or a message's page, go home, search, restore
 * or close tabs) into tab records written through the tab manager in a Realm, and into LiveData
 * events that the browser screen observes. Each load path matches a service for the URL, creates a
 * tab under that service or under the search service, works out an origin URL, makes the tab
 * current and posts one event. currentBrowserTabId is the shared state: null means no tab, the
 * value from getEmptyUrl stands for the home or search screen, and anything else is a tab uid.
 * setCurrentBrowserTab and openLastActiveTab also save it to preferences, and closing clears it
 * there; browserTabIds and the current id outlive recreation only through saveState and
 * restoreState.
 */
package com.renridex.pop.browser

import android.app.Application
import android.os.Bundle

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import com.renridex.poplib.manager.POPBrowserTabManager
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPSessionManager
import com.renridex.poplib.manager.POPSharedPreferencesManager
import com.renridex.poplib.manager.POPTutorialManager
import com.renridex.poplib.model.realmPersisted.BrowserTabR

import com.renridex.pop.capture.model.ChatRoomViewModel
import com.renridex.pop.utils.toSingleEvent
import com.renridex.pop.services.ServiceManager
import androidx.lifecycle.MutableLiveData

class BrowserViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Payload of loadUrl; load is false only for the home and search resets, where every string
     * field carries the getEmptyUrl value.
     */
    data class LoadUrlDataEvent(
        val url: String,
        val originUrl: String,
        val browserTabId: String,
        val serviceId: String,
        val load: Boolean,
        val playSlideAnimation: Boolean,
        val showLoader: Boolean,
        val playBounceAnimation: Boolean,
        val desktopMode: Boolean
    )

    /**
     * Payload of loadUrlFromSuggestion; thumbUrl is the suggestion's imageUrl, or an empty string
     * when that is null.
     */
    data class LoadUrlFromSuggestionDataEvent(
            val url : String,
            val originUrl : String,
            val browserTabId : String,
            val thumbUrl : String,
            val serviceId: String,
            val showLoader: Boolean
    )

    /**
     * Payload of loadUrlFromSession, carrying the uid of the session whose page is opened.
     */
    data class LoadUrlFromSessionDataEvent(
            val url: String,
            val originUrl: String,
            val browserTabId: String,
            val sessionUId: String,
            val serviceId: String,
            val showLoader: Boolean
    )

    /**
     * Payload of restoreUrl; url is the tab's stored currentUrl, not a newly requested one.
     */
    data class RestoreUrlDataEvent(
            val url: String,
            val originUrl: String,
            val browserTabId: String,
            val serviceId: String,
            val showLoader: Boolean,
            val playBounceAnimation: Boolean
    )

    /**
     * Payload of updateTab, posted by openLastActiveTab to switch to an existing tab without a
     * load event.
     */
    data class UpdateBrowserTabDataViewDataEvent(
            val browserTabId: String,
            val serviceId: String
    )

    /**
     * Each private MutableLiveData below can be written only inside this class; observers reach it
     * through the paired public LiveData built with toSingleEvent.
     */
    private val loadUrlSource = MutableLiveData<LoadUrlDataEvent>()
    val loadUrl : LiveData<LoadUrlDataEvent> = loadUrlSource.toSingleEvent()

    private val loadUrlFromSuggestionSource = MutableLiveData<LoadUrlFromSuggestionDataEvent>()
    val loadUrlFromSuggestion : LiveData<LoadUrlFromSuggestionDataEvent> = loadUrlFromSuggestionSource.toSingleEvent()

    private val loadUrlFromSessionSource = MutableLiveData<LoadUrlFromSessionDataEvent>()
    val loadUrlFromSession : LiveData<LoadUrlFromSessionDataEvent> = loadUrlFromSessionSource.toSingleEvent()

    private val browserOpenedSource = MutableLiveData<Unit>()
    val browserOpened : LiveData<Unit> = browserOpenedSource.toSingleEvent()

    private val restoreUrlSource = MutableLiveData<RestoreUrlDataEvent>()
    val restoreUrl : LiveData<RestoreUrlDataEvent> = restoreUrlSource.toSingleEvent()

    private val capturePageSource = MutableLiveData<Unit>()
    val capturePage : LiveData<Unit> = capturePageSource.toSingleEvent()

    private val tutorialRequestSource = MutableLiveData<Unit>()
    val tutorialRequest : LiveData<Unit> = tutorialRequestSource.toSingleEvent()

    private val tutorialTypeSource = MutableLiveData<SaveSendAction>()
    val tutorialType : LiveData<SaveSendAction> = tutorialTypeSource.toSingleEvent()

    private val searchModeSource = MutableLiveData<SearchTabViewModel.SearchMode>()
    val searchMode : LiveData<SearchTabViewModel.SearchMode> = searchModeSource.toSingleEvent()

    private val pageReloadSource = MutableLiveData<Unit>()
    val pageReload : LiveData<Unit> = pageReloadSource.toSingleEvent()

    private val resetSource = MutableLiveData<Unit>()
    val reset : LiveData<Unit> = resetSource.toSingleEvent()

    private val closedTabIdSource = MutableLiveData<String>()
    val closedTabId : LiveData<String> = closedTabIdSource.toSingleEvent()

    private val tabIdsSource = MutableLiveData<List<String>>()
    val tabIds : LiveData<List<String>> = tabIdsSource.toSingleEvent()

    private val updateTabSource = MutableLiveData<UpdateBrowserTabDataViewDataEvent>()
    val updateTab : LiveData<UpdateBrowserTabDataViewDataEvent> = updateTabSource.toSingleEvent()

    private val drawerOpenedSource = MutableLiveData<Boolean>()
    val drawerOpened : LiveData<Boolean> = drawerOpenedSource.toSingleEvent()

    /**
     * serviceRegistry maps URLs to service ids and supplies the default, search, favourite and
     * empty URLs; browserTabManager reads and writes tab records in the realm below.
     */
    private val serviceRegistry = ServiceManager.getInstance(getApplication())
    private val browserTabManager = POPBrowserTabManager.getInstance(getApplication())

    /**
     * null means no tab, the getEmptyUrl value means the home or search screen, and any other
     * value is a tab uid.
     */
    var currentBrowserTabId: String? = null
        private set
    /**
     * This class replaces the list only in restoreState and removes ids in removeTab; it never
     * adds ids to it.
     */
    var browserTabIds = arrayListOf<String>()
        private set

    val maxBrowserTabs: Int = 5

    /**
     * Taken once at construction; every tab read and every transaction in this class runs on this
     * realm.
     */
    private val realm = POPRealmManager.getRealm()

    /**
     * Bundle keys shared by saveState and restoreState; changing one stops state saved under the
     * old key from being read back.
     */
    private val restoreBrowserTabIdsKey = "restoreCurrentBrowserTabIdsKey"
    private val restoreActiveTabIdKey = "restoreActiveTabIdKey"


    private fun emitPageReload() {
        pageReloadSource.value = Unit
    }

    /**
     * True only for the home sentinel, never for a stored tab's uid unless it equals that value.
     */
    fun isDefaultTab(uid: String): Boolean {
        return uid == serviceRegistry.getEmptyUrl()
    }

    fun loadUrl(url: String, animated: Boolean) {
        loadUrlInBrowserTab(url = url, animated = animated, desktopMode = false)
    }

    /**
     * When the WebView cannot go back while home is showing, the current id becomes null, so
     * refreshHomeTab stops reloading and checkTutorialForTab starts posting requests.
     */
    fun onBackNavigationChanged(canWebViewGoBack: Boolean) {
        if (!canWebViewGoBack && currentBrowserTabId == serviceRegistry.getEmptyUrl()) {
            currentBrowserTabId = null
        }
    }

    // Creates an empty tab for the default service and returns its id
    fun createChildTab(parentId: String): String? {
        // The id is carried out of the transaction lambda; it stays null when createTab returns
        // null.
        var newTabId: String? = null
        realm.executeTransaction { realm ->
            newTabId = browserTabManager.createTab(url = "", serviceId = serviceRegistry.getSearchServiceId(), realm = realm)?.uid
        }
        return newTabId
    }

    /**
     * The sentinel is kept in memory only; a real uid is also saved to preferences, where
     * restoreTab with no URL reads it back, and its tab record is updated in a transaction.
     */
    fun setCurrentBrowserTab(uid: String) {
        currentBrowserTabId = uid
        if (uid != serviceRegistry.getEmptyUrl()) {
            POPSharedPreferencesManager.currentBrowserTabId = uid
            realm.executeTransaction { realm ->
                browserTabManager.updateTabById(uid, realm)
            }
        }
    }

    fun openBrowser() {
        browserOpenedSource.value = Unit
    }

    /**
     * Every field of the event is the sentinel and load is false; reset is posted after loadUrl,
     * so observers see the home load first.
     */
    fun resetToHome() {
        currentBrowserTabId = serviceRegistry.getEmptyUrl()
        val originUrl = serviceRegistry.getEmptyUrl()
        loadUrlSource.value = LoadUrlDataEvent(
            url = serviceRegistry.getEmptyUrl(),
            originUrl = originUrl,
            browserTabId = serviceRegistry.getEmptyUrl(),
            serviceId = serviceRegistry.getEmptyUrl(),
            load = false,
            playSlideAnimation = false,
            showLoader =  false,
            playBounceAnimation = false,
            desktopMode = false
        )
        resetSource.value = Unit
    }

    /**
     * forceGoogle wins; otherwise the current tab's service favourite URL is used, falling back to
     * the default search URL when there is no current id, no record for it, or getFavouriteUrl
     * gives null. The result is loaded with no animation and desktop mode off.
     */
    fun loadTabFromEvent(event: NewTabDataEvent) {
        val resolvedUrl = when {
            event.forceGoogle -> serviceRegistry.getDefaultSearchUrl()
            currentBrowserTabId != null -> {
                val currentTab = browserTabManager.tabById(
                    uid = currentBrowserTabId.orEmpty(),
                    realm = realm
                )
                currentTab?.let { serviceRegistry.getFavouriteUrl(it.serviceId) }
                    ?: serviceRegistry.getDefaultSearchUrl()
            }
            else -> serviceRegistry.getDefaultSearchUrl()
        }
        loadUrlInBrowserTab(resolvedUrl)
    }

    /**
     * Closing runs first, so the current id and preferences are cleared if the closed tab was
     * current; restoreTabById then makes the parent current, and if the parent is not found the
     * current id stays null.
     */
    fun closeTabAndSelectParent(parentBrowserTabId: String, currentBrowserTabId: String) {
        closeTab(currentBrowserTabId)
        restoreTabById(parentBrowserTabId)
    }

    /**
     * Reloads only while the home sentinel is current.
     */
    fun refreshHomeTab() {
        if (currentBrowserTabId == serviceRegistry.getEmptyUrl()) {
            emitPageReload()
        }
    }

    /**
     * Same reset as resetToHome, but posts the search mode instead of reset.
     */
    fun startSearch(searchMode: SearchTabViewModel.SearchMode) {
        currentBrowserTabId = serviceRegistry.getEmptyUrl()
        loadUrlSource.value = LoadUrlDataEvent(
            url = serviceRegistry.getEmptyUrl(),
            originUrl = serviceRegistry.getEmptyUrl(),
            browserTabId = serviceRegistry.getEmptyUrl(),
            serviceId = serviceRegistry.getEmptyUrl(),
            load = false,
            playSlideAnimation = false,
            showLoader = false,
            playBounceAnimation = false,
            desktopMode = false
        )
        searchModeSource.value = searchMode
    }

    fun setDrawerOpened(isOpened: Boolean) {
        drawerOpenedSource.value = isOpened
    }

    /**
     * A null bundle leaves both fields unchanged; each key is applied only when present.
     */
    fun restoreState(savedInstanceState: Bundle?) {
        savedInstanceState?.getStringArrayList(restoreBrowserTabIdsKey)?.let { savedIds ->
            browserTabIds = savedIds
        }
        savedInstanceState?.getString(restoreActiveTabIdKey)?.let { activeId ->
            currentBrowserTabId = activeId
        }
    }

    /**
     * Any state other than home, including null, posts a tutorial request.
     */
    fun checkTutorialForTab() {
        if (currentBrowserTabId != serviceRegistry.getEmptyUrl()) {
            tutorialRequestSource.value = Unit
        }
    }

    /**
     * The active id is written only when non-null, so restoreState then keeps the id it already
     * has.
     */
    fun saveState(outState: Bundle) {
        outState.putStringArrayList(restoreBrowserTabIdsKey, browserTabIds)
        currentBrowserTabId?.let { tabId ->
            outState.putString(restoreActiveTabIdKey, tabId)
        }
    }

    /**
     * Every call creates a new tab record. The matched service is used only if findServiceInfo
     * knows it; for example, a matched id with no service info puts the tab under
     * getSearchServiceId. The origin URL falls back from the service's URL to the scheme and host
     * of the tab's currentUrl, then to currentUrl itself.
     */
    fun loadUrlInBrowserTab(
        url: String,
        animated: Boolean = false,
        desktopMode: Boolean = false
    ) {
        var tab: BrowserTabR? = null
        serviceRegistry.matchServiceForUrl(url)?.let { serviceId ->
            if (serviceRegistry.findServiceInfo(serviceId) != null) {
                realm.executeTransaction { realm ->
                    tab = browserTabManager.createTab(
                        url = url,
                        serviceId = serviceId,
                        realm = realm
                    )
                }
            }
        }
        // Second attempt; if this createTab also gives null, no event is posted and
        // currentBrowserTabId keeps its old value.
        if (tab == null) {
            realm.executeTransaction { realm ->
                tab = browserTabManager.createTab(
                    url = url,
                    serviceId = serviceRegistry.getSearchServiceId(),
                    realm = realm
                )
            }
        }
        tab?.let { browserTab ->
            val originUrl = serviceRegistry.getServiceUrl(browserTab.serviceId)
                ?: serviceRegistry.getSchemeAndHost(browserTab.currentUrl) ?: browserTab.currentUrl
            currentBrowserTabId = browserTab.uid
            loadUrlSource.value = LoadUrlDataEvent(
                url = url,
                originUrl = originUrl,
                browserTabId = browserTab.uid,
                serviceId = browserTab.serviceId,
                load = true,
                playSlideAnimation = animated,
                showLoader = true,
                playBounceAnimation = true,
                desktopMode = desktopMode
            )
        }
    }

    /**
     * Returns without an event when getSession gives null, the session has no uid, or its povUrl
     * is empty; otherwise tab creation and origin lookup follow loadUrlInBrowserTab, but the event
     * is loadUrlFromSession with no loader.
     */
    fun loadSession(sessionUId: String) {
        var tab: BrowserTabR? = null
        POPSessionManager.getInstance(getApplication()).getSession(sessionUId)?.let { session ->
            val sessionId = session.uid ?: return
            val url = session.povUrl
            if (url.isEmpty()) {
                return
            }
            serviceRegistry.matchServiceForUrl(url)?.let { serviceId ->
                if (serviceRegistry.findServiceInfo(serviceId) != null) {
                    realm.executeTransaction { realm ->
                        tab = browserTabManager.createTab(
                            url = url,
                            serviceId = serviceId,
                            realm = realm
                        )
                    }
                }
            }
            if (tab == null) {
                realm.executeTransaction { realm ->
                    tab = browserTabManager.createTab(
                        url = url,
                        serviceId = serviceRegistry.getSearchServiceId(),
                        realm = realm
                    )
                }
            }
            tab?.let { browserTab ->
                val originUrl = serviceRegistry.getServiceUrl(browserTab.serviceId)
                    ?: serviceRegistry.getSchemeAndHost(browserTab.currentUrl) ?: browserTab.currentUrl
                currentBrowserTabId = browserTab.uid
                loadUrlFromSessionSource.value = LoadUrlFromSessionDataEvent(
                        url = url,
                        originUrl = originUrl,
                        browserTabId = browserTab.uid,
                        sessionUId = sessionId,
                        serviceId = browserTab.serviceId,
                        showLoader = false
                )
            }
        }
    }

    /**
     * Same tab creation and origin lookup as loadUrlInBrowserTab for the suggestion's URL; the
     * event is loadUrlFromSuggestion with no loader.
     */
    fun loadSuggestion(suggestion: ChatRoomViewModel.ChatBotClickEvent) {
        var tab: BrowserTabR? = null

        serviceRegistry.matchServiceForUrl(suggestion.url)?.let { serviceId ->
            if (serviceRegistry.findServiceInfo(serviceId) != null) {

                realm.executeTransaction { realm ->
                    tab = browserTabManager.createTab(
                        url = suggestion.url,
                        serviceId = serviceId,
                        realm = realm
                    )
                }
            }
        }
        if (tab == null) {
            realm.executeTransaction { realm ->
                tab = browserTabManager.createTab(
                    url = suggestion.url,
                    serviceId = serviceRegistry.getSearchServiceId(),
                    realm = realm
                )
            }
        }

        tab?.let { browserTab ->
            val originUrl = serviceRegistry.getServiceUrl(browserTab.serviceId)
                ?: serviceRegistry.getSchemeAndHost(browserTab.currentUrl) ?: browserTab.currentUrl
            currentBrowserTabId = browserTab.uid
            loadUrlFromSuggestionSource.value = LoadUrlFromSuggestionDataEvent(
                url = suggestion.url,
                originUrl = originUrl,
                browserTabId = browserTab.uid,
                thumbUrl = suggestion.imageUrl ?: "",
                serviceId = browserTab.serviceId,
                showLoader = false
            )
        }
    }

    // Reuses a tab for the given url's service (or the saved/last active tab), creating one when none fits
    fun restoreTab(urlToReuse: String? = null) {
        // createdNewTab becomes the event's playBounceAnimation, so a reused or restored tab does
        // not bounce.
        var createdNewTab = false
        var tab: BrowserTabR? = null

        if (urlToReuse != null) {
            serviceRegistry.matchServiceForUrl(urlToReuse)?.let { serviceId ->
                if (serviceRegistry.findServiceInfo(serviceId) != null) {
                    // URLs of the search service get a newly created tab; other services reuse
                    // their last active tab when there is one.
                    if (serviceId == serviceRegistry.getSearchServiceId()) {
                        realm.executeTransaction { realm ->
                            tab = browserTabManager.createTab(
                                url = urlToReuse,
                                serviceId = serviceId,
                                realm = realm
                            )
                            createdNewTab = true
                        }
                    } else {
                        val reusable = browserTabManager.lastActiveTabByServiceId(
                            serviceId = serviceId,
                            realm = realm
                        )
                        if (reusable != null) {
                            tab = reusable
                        } else {
                            realm.executeTransaction { realm ->
                                tab = browserTabManager.createTab(
                                    url = urlToReuse,
                                    serviceId = serviceId,
                                    realm = realm
                                )
                                createdNewTab = true
                            }
                        }
                    }
                }
            }
        } else {
            // With no URL, the uid saved in preferences is tried first; only when none is saved is
            // the search service's last active tab tried. A saved uid whose record is gone gives
            // null and goes straight to a new tab below, skipping that fallback.
            val restoredId = POPSharedPreferencesManager.currentBrowserTabId
            if (restoredId != null) {
                tab = browserTabManager.tabById(
                    uid = restoredId,
                    realm = realm
                )
            } else {
                val fallback = browserTabManager.lastActiveTabByServiceId(
                    serviceId = serviceRegistry.getSearchServiceId(),
                    realm = realm
                )
                if (fallback != null) {
                    tab = fallback
                }
            }
        }

        // Last resort for every branch, including a URL whose service is unknown: a new search tab
        // at the default search URL, not at urlToReuse.
        if (tab == null) {
            realm.executeTransaction { realm ->
                tab = browserTabManager.createTab(
                    url = serviceRegistry.getDefaultSearchUrl(),
                    serviceId = serviceRegistry.getSearchServiceId(),
                    realm = realm
                )
                createdNewTab = true
            }
        }

        tab?.let { browserTab: BrowserTabR ->
            val originUrl = serviceRegistry.getServiceUrl(browserTab.serviceId)
                ?: serviceRegistry.getSchemeAndHost(browserTab.currentUrl) ?: browserTab.currentUrl
            currentBrowserTabId = browserTab.uid
            restoreUrlSource.value = RestoreUrlDataEvent(
                url = browserTab.currentUrl,
                originUrl = originUrl,
                browserTabId = browserTab.uid,
                serviceId = browserTab.serviceId,
                showLoader = true,
                playBounceAnimation = createdNewTab
            )
        }
    }

    /**
     * An unknown id posts nothing and leaves the current id as it was.
     */
    fun restoreTabById(browserTabId: String) {
        browserTabManager.tabById(uid = browserTabId, realm = realm)?.let { tab ->
            val originUrl = serviceRegistry.getServiceUrl(tab.serviceId)
                ?: serviceRegistry.getSchemeAndHost(tab.currentUrl) ?: tab.currentUrl
            currentBrowserTabId = tab.uid
            restoreUrlSource.value = RestoreUrlDataEvent(
                url = tab.currentUrl,
                originUrl = originUrl,
                browserTabId = tab.uid,
                serviceId = tab.serviceId,
                showLoader = false,
                playBounceAnimation = false
            )
        }
    }

    /**
     * The tutorial manager's capture step is disabled and its counter raised before the type is
     * posted.
     */
    fun startTutorial(type: SaveSendAction) {
        POPTutorialManager.getInstance(getApplication()).disableStepCapture()
        POPTutorialManager.getInstance(getApplication()).incrementCaptureCounter()
        tutorialTypeSource.value = type
    }

    /**
     * browserOpened is posted only when the caller says the browser is open, after the tabs are
     * removed.
     */
    fun closeTabs(browserTabIds: ArrayList<String>, isBrowserOpened: Boolean) {
        removeTabsById(browserTabIds.toList())
        if (isBrowserOpened) {
            browserOpenedSource.value = Unit
        }
    }

    /**
     * Same as closeTabs, for every tab record the manager returns from the realm.
     */
    fun closeAllTabs(isBrowserOpened: Boolean) {
        val uuIds = browserTabManager.tabs(realm).map { it.uid }
        removeTabsById(uuIds)
        if (isBrowserOpened) {
            browserOpenedSource.value = Unit
        }
    }

    fun requestPageCapture() {
        capturePageSource.value = Unit
    }

    /**
     * The current id is cleared before closedTabId is posted, so observers already see null when
     * the closed tab was current; the record is removed afterwards.
     */
    fun closeTab(browserTabId: String) {
        if (browserTabId == currentBrowserTabId) {
            currentBrowserTabId = null
            POPSharedPreferencesManager.currentBrowserTabId = null
        }
        closedTabIdSource.value = browserTabId
        removeTab(browserTabId)
    }

    /**
     * The record is looked up first so removeTabById runs only when it exists; the id is dropped
     * from browserTabIds either way.
     */
    fun removeTab(browserTabId: String) {
        browserTabManager.tabById(uid = browserTabId, realm = realm)?.let {
            realm.executeTransaction { realm ->
                browserTabManager.removeTabById(
                    uid = browserTabId,
                    realm = realm
                )
            }
        }
        browserTabIds.remove(browserTabId)
    }

    /**
     * Goes through removeTabsById, so the current tab is cleared when it belongs to this service.
     */
    fun closeTabsForService(serviceId: String) {
        val uuIds = browserTabManager.tabsByServiceId(serviceId, realm).map { it.uid }
        removeTabsById(uuIds)
    }

    /**
     * The whole list is posted on tabIds once, then each id goes through removeTab rather than
     * closeTab, so no closedTabId event is sent per tab; preferences are cleared when the list
     * holds the current id.
     */
    private fun removeTabsById(browserTabIds: List<String>) {
        if (browserTabIds.contains(currentBrowserTabId)) {
            currentBrowserTabId = null
            POPSharedPreferencesManager.currentBrowserTabId = null
        }
        tabIdsSource.value = browserTabIds
        browserTabIds.forEach { removeTab(it) }
    }

    fun hasBrowseTutorialSteps(): Boolean {
        return POPTutorialManager.getInstance(getApplication()).existStepsBrowse()
    }

    /**
     * Does nothing when the service has no tab; otherwise makes it current in memory and
     * preferences and posts updateTab, with no load event.
     */
    fun openLastActiveTab(serviceId: String) {
        val tab = browserTabManager.lastActiveTabByServiceId(
            serviceId = serviceId,
            realm = realm
        )
        tab?.let {
            POPSharedPreferencesManager.currentBrowserTabId = it.uid
            currentBrowserTabId = it.uid
            updateTabSource.value = UpdateBrowserTabDataViewDataEvent(browserTabId = it.uid, serviceId = it.serviceId)
        }
    }
}
