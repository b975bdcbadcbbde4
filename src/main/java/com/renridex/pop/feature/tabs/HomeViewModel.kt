/*
 * Backs the home screen by turning launch parameters, user actions and feature-manager flags into
 * LiveData that the screen observes. Construction opens a Realm for browser tabs and listens for
 * tab insertions and deletions to keep a tab count. It also publishes badges and enables features
 * whose prerequisites are already met. The screen must call onHomeStarted to restore the
 * browser-opened flag and, when no saved state is passed, route the launch intent.
 * reloadWithIntent replaces every launch field and routes again, and onCleared releases the tab
 * listener and its Realm.
 */
package com.renridex.pop.feature.tabs

import android.app.Application
import android.os.Bundle

import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.renridex.pop.BooleanFlags
import com.renridex.pop.R
import com.renridex.pop.browser.LoadUrlDataEvent
import com.renridex.pop.browser.NewTabDataEvent
import com.renridex.pop.invite.InviteDataEvent
import com.renridex.pop.services.ServiceManager
import com.renridex.pop.utils.ResourceProvider
import com.renridex.pop.utils.toSingleEvent
import com.renridex.poplib.helpers.ImageLoader
import com.renridex.poplib.manager.Feature
import com.renridex.poplib.manager.LockMode
import com.renridex.poplib.manager.LockState
import com.renridex.poplib.manager.POPAdBlockManager
import com.renridex.poplib.manager.POPAnalyticsManager
import com.renridex.poplib.manager.POPApiManager
import com.renridex.poplib.manager.POPAppLockManager
import com.renridex.poplib.manager.POPAuthManager
import com.renridex.poplib.manager.POPBrowserTabManager
import com.renridex.poplib.manager.POPChatManager
import com.renridex.poplib.manager.POPFeatureManager
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPRoomManager
import com.renridex.poplib.manager.POPSharedPreferencesManager
import com.renridex.poplib.manager.POPSuggestionManager
import com.renridex.poplib.manager.POPTutorialManager
import com.renridex.poplib.manager.POPVariationManager
import com.renridex.poplib.model.realmPersisted.BrowserTabR
import com.renridex.poplib.model.realmPersisted.ContactR
import com.renridex.poplib.model.realmPersisted.RoomR

import io.realm.Realm
import io.realm.RealmResults

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.adblockplus.libadblockplus.android.settings.AdblockHelper

/**
 * ViewModel de la pantalla principal.
 *
 * Concentra estado y comandos de negocio de la navegación principal y los publica como eventos
 * observables.
 */
@Suppress("TooManyFunctions")
class HomeViewModel(
    openUrl: String?,
    desktopMode: Boolean,
    roomUid: String?,
    contactUid: String?,
    sessionUid: String?,
    shouldOpenBrowser: Boolean,
    shouldExpandChat: Boolean,
    shouldOpenKeyboard: Boolean,
    shouldDisplayOverlay: Boolean,
    fromExternalShare: Boolean,
    fromContactNotification: Boolean,
    application: Application
) : AndroidViewModel(application) {

    // ---- Eventos de visibilidad / badges --------------------------------------------------
    val browserOpened = MutableLiveData<Boolean>()
    /**
     * Rewritten as a whole by updateFeatureBadges with six flags read fresh from the feature
     * manager and shared preferences.
     */
    val featureBadges = MutableLiveData<FeatureBadgesDataEvent>()
    /**
     * Mirrors whether the BROWSER feature is enabled and is refreshed together with featureBadges.
     */
    val browserTabsEnabled = MutableLiveData<Boolean>()
    /**
     * Holds the negation of the SEARCH feature flag, so true means the search entry point should
     * be off.
     */
    val searchDisabled = MutableLiveData<Boolean>()

    // ---- Comandos de navegación / acciones -------------------------------------------------
    private val _roomInfo = MutableLiveData<RoomInfoDataEvent>()
    /**
     * Each private MutableLiveData below is written only inside this class, and observers read it
     * through its toSingleEvent wrapper. This one is filled by openRoom with the room uid and its
     * resolved name.
     */
    val roomInfo: LiveData<RoomInfoDataEvent> = _roomInfo.toSingleEvent()
    private val _expandRoomWithKeyboard = MutableLiveData<ExpandRoomWithKeyboardEvent>()
    /**
     * Filled only by showSuggestion, which inverts its suggestion flag into hideSuggestion.
     */
    val expandRoom: LiveData<ExpandRoomWithKeyboardEvent> = _expandRoomWithKeyboard.toSingleEvent()
    private val _session = MutableLiveData<String>()
    /**
     * Set only by the overlay branch of handleLaunchIntent, and only when a session uid was
     * supplied.
     */
    val session: LiveData<String> = _session.toSingleEvent()
    private val _refresh = MutableLiveData<Unit>()
    val refresh: LiveData<Unit> = _refresh.toSingleEvent()
    private val _userId = MutableLiveData<String?>()
    /**
     * Carries the signed-in user's uid when ImageLoader reports a cached image for it, and null
     * otherwise, so observers can fall back to a placeholder.
     */
    val userId: LiveData<String?> = _userId.toSingleEvent()
    private val _title = MutableLiveData<String>()
    val title: LiveData<String> = _title.toSingleEvent()
    private val _contactDialog = MutableLiveData<ContactResultDialogDataEvent>()
    /**
     * Reports the outcome of addContact together with the username or phone that was submitted.
     */
    val contactDialog: LiveData<ContactResultDialogDataEvent> = _contactDialog.toSingleEvent()
    private val _onboarding = MutableLiveData<Unit>()
    val onboarding: LiveData<Unit> = _onboarding.toSingleEvent()
    private val _newTab = MutableLiveData<NewTabDataEvent>()
    /**
     * The flag inside tells whether the new tab should open with the keyboard, and toggleSearch
     * computes it before marking the browser opened.
     */
    val newTab: LiveData<NewTabDataEvent> = _newTab.toSingleEvent()
    private val _settings = MutableLiveData<Unit>()
    val settings: LiveData<Unit> = _settings.toSingleEvent()
    private val _history = MutableLiveData<Unit>()
    val history: LiveData<Unit> = _history.toSingleEvent()
    private val _appLockSetup = MutableLiveData<Unit>()
    /**
     * Emitted by setAppLockEnabled when the lock has not been set up yet, in place of enabling the
     * feature.
     */
    val appLockSetup: LiveData<Unit> = _appLockSetup.toSingleEvent()
    private val _loadUrlShortcut = MutableLiveData<LoadUrlDataEvent>()
    /**
     * Written by openUrl, which passes desktop mode false, and by openUrlWithDesktop, which passes
     * the caller's flag.
     */
    val loadUrlShortcut: LiveData<LoadUrlDataEvent> = _loadUrlShortcut.toSingleEvent()
    private val _browserLoadedUrl = MutableLiveData<String>()
    val browserLoadedUrl: LiveData<String> = _browserLoadedUrl.toSingleEvent()
    private val _tabUids = MutableLiveData<List<String>>()
    /**
     * Holds the uids of every stored tab as captured just before clearAndCaptureAllTabs deletes
     * them.
     */
    val tabUids: LiveData<List<String>> = _tabUids.toSingleEvent()
    private val _openedSession = MutableLiveData<String>()
    val openedSession: LiveData<String> = _openedSession.toSingleEvent()
    private val _search = MutableLiveData<Unit>()
    val search: LiveData<Unit> = _search.toSingleEvent()
    private val _homeSearch = MutableLiveData<Unit>()
    val homeSearch: LiveData<Unit> = _homeSearch.toSingleEvent()
    /**
     * Starts at 0, then updateTabCount replaces the value with the size of the live tab results.
     */
    private val _tabsCount = MutableLiveData(0)
    val tabsCount: LiveData<Int> = _tabsCount.toSingleEvent()
    private val _resetTabs = MutableLiveData<Unit>()
    val resetTabs: LiveData<Unit> = _resetTabs.toSingleEvent()
    private val _toastMessage = MutableLiveData<Int>()
    /**
     * Carries a string resource id rather than text, so the observer resolves it in its own
     * context.
     */
    val toastMessage: LiveData<Int> = _toastMessage.toSingleEvent()
    private val _webSiteContent = MutableLiveData<POPSuggestionManager.WebSiteContent>()
    /**
     * Filled only from the external-share flow, when the suggestion manager returns non-null
     * content for the shared URL.
     */
    val webSiteContent: LiveData<POPSuggestionManager.WebSiteContent> = _webSiteContent.toSingleEvent()
    private val _openBrowser = MutableLiveData<Unit>()
    val openBrowserEvent: LiveData<Unit> = _openBrowser.toSingleEvent()

    /**
     * Emitted after any adblocker or shield toggle so the screen re-reads switch state.
     */
    private val _updateAdBlockSwitchState = MutableLiveData<Unit>()
    val updateAdBlockSwitchState: LiveData<Unit> = _updateAdBlockSwitchState.toSingleEvent()
    private val _openNewsShortCut = MutableLiveData<Unit>()
    val openNewsShortCut: LiveData<Unit> = _openNewsShortCut.toSingleEvent()
    private val _updateFeatureSwitchers = MutableLiveData<Unit>()
    val featureSwitchersUpdate: LiveData<Unit> = _updateFeatureSwitchers.toSingleEvent()
    /**
     * Emitted instead of toggling a feature while that feature still shows its red dot, which
     * sends the user to the feature's info first.
     */
    private val _openFeatureInfo = MutableLiveData<Feature>()
    val openFeatureInfo: LiveData<Feature> = _openFeatureInfo.toSingleEvent()

    /**
     * These switch states are written by updateFeatureSwitchers and updateAdblockBadges, which
     * build them from the feature manager on every refresh.
     */
    val adblockState = MutableLiveData<FeatureSwitcherAdBlockDataEvent>()
    val shieldState = MutableLiveData<FeatureSwitcherAdBlockDataEvent>()
    val browserState = MutableLiveData<FeatureSwitcherDataEvent>()
    val historyState = MutableLiveData<FeatureSwitcherDataEvent>()
    val chatState = MutableLiveData<FeatureSwitcherDataEvent>()
    val appLockState = MutableLiveData<FeatureSwitcherDataEvent>()

    /**
     * Seeded from the feature manager at construction and overwritten by every updateFeatureBadges
     * call. The three browser fields below always receive the same BROWSER value.
     */
    val historyEnabled = MutableLiveData(POPFeatureManager.getInstance(getApplication()).isFeatureEnabled(Feature.HISTORY))
    val browserVisible = MutableLiveData(POPFeatureManager.getInstance(getApplication()).isFeatureEnabled(Feature.BROWSER))
    val browserOnHome = MutableLiveData(POPFeatureManager.getInstance(getApplication()).isFeatureEnabled(Feature.BROWSER))
    val browserActive = MutableLiveData(POPFeatureManager.getInstance(getApplication()).isFeatureEnabled(Feature.BROWSER))

    /**
     * True when the feature manager says APPLOCK should not be displayed on home, and recomputed
     * the same way in updateFeatureBadges.
     */
    val appLockHidden = MutableLiveData(!POPFeatureManager.getInstance(getApplication()).shouldDisplayFeatureOnHome(Feature.APPLOCK))

    val adsEnabled = MutableLiveData<Boolean>(BooleanFlags.falseFlag)
    private val _showOnboarding = MutableLiveData<Unit>()
    val showOnboarding: LiveData<Unit> = _showOnboarding.toSingleEvent()

    private val _createRoom = MutableLiveData<Unit>()
    /**
     * Emitted when a signed-in user asks for chat but has no room yet.
     */
    val createRoom: LiveData<Unit> = _createRoom.toSingleEvent()

    private val navigationEvents = MutableLiveData<InviteDataEvent>()

    init {
        navigationEvents.toSingleEvent()
    }

    private val _resetData = MutableLiveData<Unit>()
    /**
     * Emitted after a real search-provider choice and at the end of resetAllData.
     */
    val resetData: LiveData<Unit> = _resetData.toSingleEvent()

    private val _selectedSearchProvider = MutableLiveData<Int>()
    val selectedSearchProvider: LiveData<Int> = _selectedSearchProvider.toSingleEvent()
    /**
     * userName and version are plain LiveData filled by refreshHome, and userName is set only
     * while signed in.
     */
    val userName = MutableLiveData<String>()
    val version = MutableLiveData<String>()

    // Managers acceso
    private val browserTabManager = POPBrowserTabManager.getInstance(getApplication())
    private val analyticsManager = POPAnalyticsManager.getInstance(getApplication())
    private val adBlockManager = POPAdBlockManager.getInstance(getApplication())
    private val authManager = POPAuthManager.getInstance(getApplication())
    private val featureManager: POPFeatureManager = POPFeatureManager.getInstance(getApplication())
    /**
     * Lazy, so the resource provider is first fetched when loadVersionLabel runs.
     */
    private val stringResolver: ResourceProvider by lazy { ResourceProvider.getInstance(getApplication()) }
    private val tutorialManager = POPTutorialManager.getInstance(getApplication())
    private val serviceManager = ServiceManager.getInstance(getApplication())
    private val suggestionsManager = POPSuggestionManager.getInstance(getApplication())
    /**
     * Opened at construction and kept open for the ViewModel's whole life, because the live tabs
     * results and their change listener belong to this Realm instance. onCleared closes it.
     */
    private val tabsRealm: Realm = Realm.getDefaultInstance()

    /**
     * Live query over stored tabs, so its size always reflects the current database contents.
     */
    private var tabs: RealmResults<BrowserTabR>? = browserTabManager.tabs(tabsRealm)
    /**
     * Bundle key shared by savedInstanceState and restoreBrowserState, and both must use the same
     * string.
     */
    private val browserOpenedKey = "restoreIsBrowserOpenedKey"

    // Estado recibido al lanzar la pantalla
    private var initialUrl: String? = openUrl
    /**
     * The launch fields below start from constructor arguments, are overwritten as a group by
     * reloadWithIntent, and are read only by handleLaunchIntent.
     */
    private var desktopMode: Boolean = desktopMode
    /**
     * Publicly readable but private to write. refreshCurrentRoom also replaces it with the room
     * manager's current room, which may be null.
     */
    var roomUid: String? = roomUid
        private set
    private var contactUid: String? = contactUid
    private var sessionUid: String? = sessionUid
    private var openBrowserWithNextUrl: Boolean = shouldOpenBrowser
    private var expandRoomWithMiniPlayer: Boolean = shouldExpandChat
    private var expandRoomWithKeyboard: Boolean = shouldOpenKeyboard
    private var openBrowserWithNextUrlDisplayOverlay: Boolean = shouldDisplayOverlay
    private var comesFromExternalShare: Boolean = fromExternalShare
    private var comesFromContactNotification: Boolean = fromContactNotification

    /**
     * Starts empty and changes only through setWhitelistDomain. updateAdblockBadges reads it to
     * decide the whitelisted flag.
     */
    private var whitelistDomain: String = ""

    /**
     * Kotlin runs property initializers and init blocks in textual order, so this block sees tabs,
     * the managers and the launch fields already assigned. If it were placed above them,
     * observeTabs would find tabs unset.
     */
    init {
        observeTabs()
        updateFeatureBadges()
        // Records the room manager's current room in shared preferences before feature settings
        // are evaluated.
        POPSharedPreferencesManager.currentChatRoom = POPRoomManager.getInstance(getApplication()).getCurrentRoom()
        refreshFeatureSettings()
    }

    // ----------------------------------------------------------------------
    // Public API
    // ----------------------------------------------------------------------
    fun onHomeStarted(outState: Bundle?) {
        // Restores the browser-opened flag before counting tabs, and only then routes the intent,
        // so launch actions run against the restored state.
        authManager.isHomeStarted = true
        restoreBrowserState(outState)
        updateTabCount()

        // A null bundle means no saved state. In that case the launch intent is routed, and when
        // the screen is recreated with saved state it is not replayed.
        if (outState == null) handleLaunchIntent()
    }

    /**
     * Overwrites every launch field, including clearing any left null, and routes immediately
     * without checking saved state.
     */
    fun reloadWithIntent(
        roomUid: String?, desktopMode: Boolean, sessionUid: String?,
        contactUid: String?, browserUrl: String?, shouldOpenBrowser: Boolean,
        shouldExpandChat: Boolean, shouldOpenKeyboard: Boolean,
        shouldDisplayOverlay: Boolean,
        fromExternalShare: Boolean,
        fromContactNotification: Boolean
    ) {
        this.roomUid = roomUid
        this.sessionUid = sessionUid

        initialUrl = browserUrl
        this.desktopMode = desktopMode
        this.contactUid = contactUid

        this.openBrowserWithNextUrl = shouldOpenBrowser
        this.expandRoomWithMiniPlayer = shouldExpandChat
        this.expandRoomWithKeyboard = shouldOpenKeyboard
        this.openBrowserWithNextUrlDisplayOverlay = shouldDisplayOverlay
        this.comesFromExternalShare = fromExternalShare
        this.comesFromContactNotification = fromContactNotification

        handleLaunchIntent()
    }

    /**
     * Persists only whether the browser was opened, under browserOpenedKey.
     */
    fun savedInstanceState(outState: Bundle) {
        outState.putBoolean(browserOpenedKey, isBrowserOpened())
    }

    /**
     * Chooses among three outcomes. A signed-in user with a room gets chat enabled and that room
     * opened, a signed-in user without a room gets the createRoom event, and a signed-out user
     * gets onboarding. refreshCurrentRoom runs afterwards in every case.
     */
    private fun createRoomFromUser() {
        if (isSignedIn()) {
            val rm = POPRoomManager.getInstance(getApplication())
            if (rm.hasRoom()) {
                featureManager.enableFeature(Feature.CHAT)
                // When the manager reports a room but returns no current uid, nothing is opened
                // here.
                rm.getCurrentRoom()?.let { uid ->
                    POPSharedPreferencesManager.currentChatRoom = uid
                    openRoom(uid)
                }
            } else {
                analyticsManager.sendCreateRoomFromFeatureInfo()
                _createRoom.value = Unit
            }
        } else {
            analyticsManager.sendOnboardingFromFeatureInfo()
            _showOnboarding.value = Unit
        }

        refreshCurrentRoom()
    }

    /**
     * Feature.valueOf throws IllegalArgumentException when the string matches no enum constant
     * name. The toasts below report the flag's current value, because the toggle itself happened
     * before this call.
     */
    fun handleFeatureAction(featureString: String, selectedSearchProvider: Int?) {
        when (Feature.valueOf(featureString)) {
            Feature.SEARCH -> {
                // Both null and -1 mean no provider was chosen. For example, 2 emits 2 followed by
                // resetData, while -1 emits nothing.
                selectedSearchProvider?.takeIf { it != -1 }?.let {
                    _selectedSearchProvider.value = it
                    _resetData.value = Unit
                }
            }
            Feature.CHAT -> createRoomFromUser()
            Feature.NEWS -> openNews()
            Feature.HISTORY -> {
                if (featureManager.isFeatureEnabled(Feature.HISTORY)) _toastMessage.value = R.string.feature_history_enable_message
                else _toastMessage.value = R.string.feature_history_disable_message
            }
            Feature.ADBLOCKER -> {
                _updateAdBlockSwitchState.value = Unit
                if (featureManager.isFeatureEnabled(Feature.ADBLOCKER)) _toastMessage.value = R.string.feature_adblocker_enable_message
                else _toastMessage.value = R.string.feature_adblocker_disable_message
            }
            Feature.SHIELD -> {
                _updateAdBlockSwitchState.value = Unit
                if (featureManager.isFeatureEnabled(Feature.SHIELD)) _toastMessage.value = R.string.feature_shield_enable_message
                 else _toastMessage.value = R.string.feature_shield_disable_message
            }
            Feature.APPLOCK -> {
                refreshFeatureSettings()
            }
            else -> {}
        }

        // Runs after every branch, including the empty else, so badges and switchers are always
        // re-read.
        updateFeatureBadges()
        _updateFeatureSwitchers.value = Unit
    }

    /**
     * The browser is marked opened before the event is emitted, so observers that call
     * isBrowserOpened already see true.
     */
    fun openSession(sessionUId: String) {
        markBrowserOpened()
        _openedSession.value = sessionUId
    }

    fun openUrl(url: String) {
        markBrowserOpened()
        _loadUrlShortcut.value = LoadUrlDataEvent(url, false)
    }

    fun browseUrl(url: String) {
        markBrowserOpened()
        _browserLoadedUrl.value = url
    }

    fun browseUrlWithDesktopMode() {}

    /**
     * Uses a short-lived Realm that use closes after the lookup. The name falls back to "Room"
     * when the room is missing or has no name.
     */
    private fun openRoom(uid: String) {
        val room = Realm.getDefaultInstance().use { realm ->
            RoomR.findInDb(uid, realm)?.getRoomName(getApplication()) ?: "Room"
        }
        _roomInfo.value = RoomInfoDataEvent(uid, room)
    }

    /**
     * withKeyboard must be read before markBrowserOpened. With the browser closed it yields true,
     * and with the browser already open it yields false, so swapping the lines would always give
     * false.
     */
    fun toggleSearch() {
        val withKeyboard = !isBrowserOpened()
        markBrowserOpened()
        _newTab.value = NewTabDataEvent(withKeyboard)
    }

    fun openHomeSearch() {
        markBrowserOpened()
        _homeSearch.value = Unit
        analyticsManager.sendHomeSearchEvent()
    }

    /**
     * Unlike the URL and session openers, this only emits the event and leaves the browser-opened
     * flag unchanged.
     */
    fun openBrowser() { _openBrowser.value = Unit }

    fun openNews() { _openNewsShortCut.value = Unit }

    fun openHistory() {
        markBrowserOpened()
        _history.value = Unit
    }

    fun openSearch() {
        markBrowserOpened()
        _search.value = Unit
    }

    fun onTabsReset() { clearBrowserState() }

    fun refreshAll() {
        updateFeatureBadges()
        notifyFeaturesChanged()
    }

    /**
     * Name and avatar are reloaded only while signed in, otherwise their previous values stay. The
     * version label, refresh event and switcher states are updated every time.
     */
    fun refreshHome() {
        if (isSignedIn()) {
            loadUserName()
            loadAvatarKey()
        }
        loadVersionLabel()
        notifyHomeRefresh()
        updateFeatureSwitchers()
    }

    /**
     * The request starts on the IO dispatcher. The callback switches to Main before writing,
     * because LiveData.value may only be set on the main thread. success is nullable, and null or
     * false both produce the failure dialog.
     */
    fun addContact(usernameOrPhone: String) {
        GlobalScope.launch(Dispatchers.IO) {
            POPApiManager.addContact(usernameOrPhone) { success, _ ->
                GlobalScope.launch(Dispatchers.Main) {
                    if (success == true) {
                        _contactDialog.value = ContactResultDialogDataEvent(true, usernameOrPhone)
                        analyticsManager.sendAddUserEvent(usernameOrPhone)
                    } else {
                        _contactDialog.value = ContactResultDialogDataEvent(false, usernameOrPhone)
                    }
                }
            }
        }
    }

    /**
     * Every favourite is removed inside a single transaction, and the Realm is closed by use
     * afterwards.
     */
    fun resetAllData() {
        Realm.getDefaultInstance().use { r ->
            r.executeTransaction { realm ->
                serviceManager.getFavouritesSorted(realm).forEach {
                    serviceManager.removeFavourite2(it.url, realm)
                }
            }
        }

        // After the features are reset, news and browser events fire, badges refresh, the tab uids
        // are captured and the tabs deleted, and app-lock preferences are cleared. resetData is
        // emitted last.
        featureManager.resetFeatures()
        openNews()
        openBrowser()
        updateFeatureBadges()
        clearAndCaptureAllTabs()
        POPAppLockManager.getInstance(getApplication()).clearSharedPreferences()
        _resetData.value = Unit
    }

    /**
     * The change listener is removed before tabsRealm is closed, since the results it observes
     * belong to that Realm.
     */
    override fun onCleared() {
        super.onCleared()
        tabs?.removeAllChangeListeners()
        tabsRealm.close()
    }

    // ----------------------------------------------------------------------
    // Helpers
    // ----------------------------------------------------------------------
    private fun handleLaunchIntent() {
        when {
            comesFromContactNotification && contactUid != null -> {
                val uid = contactUid!!
                // Looks the notified contact up by uid. If it is not found, the branch does
                // nothing except return.
                val contact = POPRealmManager.getRealm().let { r ->
                    ContactR.findInDb(uid, r)
                }

                if (contact != null) {
                    // When no room exists for the contact, an empty direct room is created inside
                    // a write transaction, and its uid becomes the chat to open.
                    var room: RoomR? = POPRoomManager.getInstance(getApplication()).getRoom(contact)
                    var chatUid: String? = room?.uid
                    if (room == null) {
                        POPRealmManager.getRealm().executeTransaction { r ->
                            room = POPChatManager.getInstance(getApplication()).createEmptyDirectRoom(contact, r)
                            chatUid = room?.uid
                        }
                    }
                    // Cancels the notification whose id is the contact uid's hashCode.
                    NotificationManagerCompat.from(getApplication()).cancel(uid.hashCode())

                    chatUid?.let { openRoom(it) }
                    // Opens the keyboard and hides the suggestion, since showSuggestion inverts
                    // its second argument.
                    showSuggestion(shouldOpenKeyboard = true, shouldShowSuggestion = false)
                }
                return
            }

            comesFromExternalShare -> {
                POPAnalyticsManager.getInstance(getApplication()).sendExternalShareEvent()

                // The web content lookup is asynchronous. Its callback publishes content only when
                // it is non-null and opens the room again after the content arrives.
                initialUrl?.let { url ->
                    POPSuggestionManager.getInstance(getApplication()).getWebContentForUrl(url) { content ->
                        if (content != null) _webSiteContent.value = content

                        roomUid?.let { openRoom(it) }
                    }
                }

                // The room is opened right away as well, so the chat appears without waiting for
                // the content lookup.
                roomUid?.let { openRoom(it) }
                showSuggestion(shouldOpenKeyboard = true, shouldShowSuggestion = true)
                return
            }

            // isNullOrBlank makes both an empty and a whitespace-only URL fall through to the room
            // case.
            !initialUrl.isNullOrBlank() -> {
                openUrlWithDesktop(initialUrl!!, desktopMode)
                return
            }

            // Among the flags, the first one that is true decides the action. When all are false,
            // the room is only opened.
            roomUid != null -> {
                val uid = roomUid!!
                when {
                    openBrowserWithNextUrl -> {
                        featureManager.enableFeature(Feature.CHAT, false, true)
                        openBrowser()
                        openRoom(uid)

                        // With a session uid, that session is opened and the room's notification
                        // cancelled. Without one, the service manager's default search URL is
                        // loaded.
                        if (sessionUid != null) {
                            openSession(sessionUid!!)
                            NotificationManagerCompat.from(getApplication()).cancel(uid.hashCode())
                        } else {
                            val defaultUrl = ServiceManager.getInstance(getApplication()).getDefaultSearchUrl()
                            openUrl(defaultUrl)
                        }

                    }
                    expandRoomWithMiniPlayer -> {
                        featureManager.enableFeature(Feature.CHAT, false, true)
                        // This branch marks the browser opened explicitly, because openBrowser
                        // does not do so itself.
                        markBrowserOpened()
                        openBrowser()
                        openRoom(uid)
                        showSuggestion(expandRoomWithKeyboard, false)
                    }
                    // This branch acts only when a session uid is present. Without one, nothing
                    // happens here.
                    openBrowserWithNextUrlDisplayOverlay -> {
                        sessionUid?.let { sessionUid ->
                            featureManager.enableFeature(Feature.CHAT, false, true)
                            openBrowser()
                            openRoom(uid)
                            _session.value = sessionUid
                        }

                    }
                    else -> {
                        openRoom(uid)
                    }
                }
            }
        }

        updateFeatureBadges()
    }

    /**
     * Marks the browser opened, then requests the URL with the caller's desktop-mode flag.
     */
    fun openUrlWithDesktop(url: String, desktopMode: Boolean) {
        markBrowserOpened()
        _loadUrlShortcut.value = LoadUrlDataEvent(url, desktopMode)
    }

    /**
     * Inverts the suggestion flag, so showSuggestion(true, false) yields openKeyboard = true and
     * hideSuggestion = true.
     */
    private fun showSuggestion(shouldOpenKeyboard: Boolean, shouldShowSuggestion: Boolean) {
        _expandRoomWithKeyboard.value = ExpandRoomWithKeyboardEvent(shouldOpenKeyboard, !shouldShowSuggestion)
    }

    private fun notifyHomeRefresh() {
        _refresh.value = Unit
    }

    private fun loadUserName() {
        // Joins first and last name with a single space.
        setUserName(authManager.firstName + " " + authManager.lastName)
    }

    private fun setUserName(name: String) {
        userName.value = name
    }

    private fun loadAvatarKey() {
        val uid = authManager.uid
        // Publishes the uid only when an image is cached for it, and null otherwise.
        _userId.value = if (ImageLoader.isImageForKeyAvailable(uid)) uid else null
    }

    private fun loadVersionLabel() {
        // Formats the version resource from fixed version arguments together with the service
        // manager's file version and the current variation id.
        version.value = stringResolver.getFormattedString(
            R.string.version,
            "2.24.0",
            281,
            ServiceManager.getInstance(getApplication()).getFileVersion(),
            POPVariationManager.getInstance(getApplication()).getCurrentVariationId()
        )
    }

    /**
     * Modifications to existing tabs are ignored, and only insertions or deletions trigger a
     * recount.
     */
    private fun observeTabs() {
        tabs?.addChangeListener { _, changeSet ->
            // Only insertions and deletions change the tab count.
            if (changeSet.deletions.isNotEmpty() || changeSet.insertions.isNotEmpty()) {
                updateTabCount()
            }
        }
    }

    /**
     * The first field of each switcher event is the negation of shouldDisplayFeatureOnHome, and
     * chat's is fixed to false. The browser row takes visibility from BROWSER but its enabled and
     * red-dot values from CLEARTABS.
     */
    private fun updateFeatureSwitchers() {
        updateAdblockBadges()

        historyState.value = FeatureSwitcherDataEvent(!featureManager.shouldDisplayFeatureOnHome(Feature.HISTORY), featureManager.isFeatureEnabled(Feature.HISTORY), featureManager.shouldDisplayRedDot(Feature.HISTORY))
        chatState.value = FeatureSwitcherDataEvent(false, featureManager.isFeatureEnabled(Feature.CHAT), featureManager.shouldDisplayRedDot(Feature.CHAT))
        appLockState.value = FeatureSwitcherDataEvent(!featureManager.shouldDisplayFeatureOnHome(Feature.APPLOCK), featureManager.isFeatureEnabled(Feature.APPLOCK), featureManager.shouldDisplayRedDot(Feature.APPLOCK))
        browserState.value = FeatureSwitcherDataEvent(!featureManager.shouldDisplayFeatureOnHome(Feature.BROWSER), featureManager.isFeatureEnabled(Feature.CLEARTABS), featureManager.shouldDisplayRedDot(Feature.CLEARTABS))
    }

    private fun updateAdblockBadges() {
        // A switch counts as enabled only if the stored adblock config is enabled and the feature
        // flag is on, and a missing config counts as disabled. Both switches check the same
        // whitelistDomain.
        adblockState.value = FeatureSwitcherAdBlockDataEvent(!featureManager.shouldDisplayFeatureOnHome(Feature.ADBLOCKER), (AdblockHelper.get().storage.load()?.isAdblockEnabled ?: false) && featureManager.isFeatureEnabled(Feature.ADBLOCKER), adBlockManager.isWhiteListedDomain(whitelistDomain), featureManager.shouldDisplayRedDot(Feature.ADBLOCKER))
        shieldState.value = FeatureSwitcherAdBlockDataEvent(!featureManager.shouldDisplayFeatureOnHome(Feature.SHIELD), (AdblockHelper.get().storage.load()?.isAdblockEnabled ?: false) && featureManager.isFeatureEnabled(Feature.SHIELD), adBlockManager.isWhiteListedDomain(whitelistDomain), featureManager.shouldDisplayRedDot(Feature.SHIELD))
    }

    /**
     * Any stored tab force-enables BROWSER. For example, 3 tabs with the browser off enables it
     * and rebadges, while 0 tabs never disables it.
     */
    private fun updateTabCount() {
        val count = tabs?.size ?: 0
        _tabsCount.value = count
        if (count > 0 && !featureManager.isFeatureEnabled(Feature.BROWSER)) {
            featureManager.enableFeature(Feature.BROWSER)
            updateFeatureBadges()
        }
    }

    /**
     * Overwrites roomUid even with null. It opens the room only when one exists, but always emits
     * openBrowser.
     */
    fun refreshCurrentRoom() {
        roomUid = POPRoomManager.getInstance(getApplication()).getCurrentRoom()
        roomUid?.let { openRoom(it) }
        openBrowser()
    }

    /**
     * Only enables features, never disables them. Services need a display flag plus at least one
     * favourite, news needs at least one selected category, and applock needs a lock mode other
     * than DISABLED or LATER. Observers are notified only when something was enabled.
     */
    private fun refreshFeatureSettings() {
        var changed = false

        if (featureManager.shouldDisplayFeatureOnHome(Feature.SERVICES) && serviceManager.getFavouritesSorted().isNotEmpty()) {
            featureManager.enableFeature(Feature.SERVICES)
            changed = true
        }

        if (featureManager.shouldDisplayFeatureOnHome(Feature.NEWS) && suggestionsManager.getSelectedCategories().isNotEmpty()) {
            featureManager.enableFeature(Feature.NEWS)
            changed = true
        }


        if (featureManager.shouldDisplayFeatureOnHome(Feature.APPLOCK)) {
            val appLockMode = POPSharedPreferencesManager.appLockMode
            if (appLockMode != LockMode.DISABLED && appLockMode != LockMode.LATER) {
                featureManager.enableFeature(Feature.APPLOCK)
                changed = true
            }
        }

        if (changed) {
            notifyFeaturesChanged()
            updateFeatureBadges()
        }
    }

    private fun notifyFeaturesChanged() {
        _updateFeatureSwitchers.value = Unit
    }

    /**
     * Recomputes every flag from the managers on each call, so calling it extra times only
     * re-emits the current state.
     */
    private fun updateFeatureBadges() {
        val autoDeleteTabsOnExit = POPSharedPreferencesManager.clearAllTabsOnExit
        val showAdblocker = featureManager.isFeatureEnabled(Feature.ADBLOCKER)
        val showShield = featureManager.isFeatureEnabled(Feature.SHIELD)
        val showHistory = featureManager.isFeatureEnabled(Feature.HISTORY)
        val showChat = featureManager.isFeatureEnabled(Feature.CHAT)
        val showRedDot = featureManager.shouldDisplayBurgerMenuRedDot()

        featureBadges.value =
            FeatureBadgesDataEvent(
                autoDeleteTabsOnExit,
                showAdblocker,
                showShield,
                showHistory,
                showChat,
                showRedDot
            )

        browserTabsEnabled.value = featureManager.isFeatureEnabled(Feature.BROWSER)

        searchDisabled.value = !featureManager.isFeatureEnabled(Feature.SEARCH)

        historyEnabled.value = featureManager.isFeatureEnabled(Feature.HISTORY)
        browserVisible.value = featureManager.isFeatureEnabled(Feature.BROWSER)
        browserOnHome.value = featureManager.isFeatureEnabled(Feature.BROWSER)
        browserActive.value = featureManager.isFeatureEnabled(Feature.BROWSER)


        appLockHidden.value = !featureManager.shouldDisplayFeatureOnHome(Feature.APPLOCK)

    }

    /**
     * The uids are collected and emitted before the delete transaction runs, so observers receive
     * the tabs that existed. Each step opens its own Realm, which use closes.
     */
    fun clearAndCaptureAllTabs() {
        val captured = ArrayList<String>()
        Realm.getDefaultInstance().use { r ->
            val stored = POPBrowserTabManager.getInstance(getApplication()).tabs(r)
            for (tab in stored) captured.add(tab.uid)
        }

        _tabUids.value = captured

        Realm.getDefaultInstance().use { r ->
            r.executeTransaction { POPBrowserTabManager.getInstance(getApplication()).removeAllTabs(it) }
        }
    }

    /**
     * Passing an empty string takes the blank branch of setWhitelistDomain, so the domain is
     * always cleared and the adblock badges refreshed.
     */
    fun clearBrowserState() {
        browserOpened.value = false
        setWhitelistDomain("")
    }

    fun enableBrowseTutorial() { tutorialManager.enableStepsBrowse() }

    /**
     * A null bundle gives false, and so does a bundle without the key, because getBoolean defaults
     * to false.
     */
    fun restoreBrowserState(outState: Bundle?) {
        browserOpened.value = outState?.getBoolean(browserOpenedKey) ?: false
    }

    /**
     * An unset value counts as not opened.
     */
    fun isBrowserOpened() = (browserOpened.value == true)

    fun markBrowserOpened() {
        browserOpened.value = true
    }

    /**
     * A non-blank domain is stored only while the browser is opened, and otherwise the old value
     * is kept. A blank value is always stored. The adblock badges are refreshed in every case.
     */
    fun setWhitelistDomain(value: String) {
        if (!value.isNullOrBlank() && isBrowserOpened()) whitelistDomain = value
        else if (value.isNullOrBlank()) whitelistDomain = value
        updateAdblockBadges()
    }

    /**
     * While the adblocker still shows its red dot, this reports false regardless of the config.
     * Otherwise a missing config counts as off.
     */
    fun isAdblockOff(): Boolean {
        if (featureManager.shouldDisplayRedDot(Feature.ADBLOCKER)) return false

        val config = AdblockHelper.get().storage.load()
        return !(config?.isAdblockEnabled ?: false)
    }

    fun isShieldOff(): Boolean {
        if (featureManager.shouldDisplayRedDot(Feature.SHIELD)) return false

        val config = AdblockHelper.get().storage.load()
        return !(config?.isAdblockEnabled ?: false)
    }

    /**
     * While CLEARTABS shows its red dot this returns false, and otherwise it returns the stored
     * preference.
     */
    fun shouldShowClearTabsAlert(): Boolean {
        if (featureManager.shouldDisplayRedDot(Feature.CLEARTABS)) return false
        return POPSharedPreferencesManager.shouldShowAlertClearAllTabsOnExit
    }

    fun isChatEnabled(): Boolean {
        return POPFeatureManager.getInstance(getApplication()).isFeatureEnabled(Feature.CHAT)
    }

    fun isSignedIn(): Boolean {
        return authManager.isConnected()
    }

    /**
     * While the red dot shows, the toggle is turned into a feature-info request and nothing
     * changes. Otherwise the feature is switched with a matching toast, then the switch state and
     * badges refresh.
     */
    fun setShieldEnabled(checked: Boolean) {
        if (featureManager.shouldDisplayRedDot(Feature.SHIELD)) {
                analyticsManager.sendOpenFeatureInfo(Feature.SHIELD.toString())
                _openFeatureInfo.value = Feature.SHIELD
                return
        }

        if (checked) {
            featureManager.enableFeature(Feature.SHIELD, true)
            _toastMessage.value = R.string.feature_shield_enable_message
        } else {
            featureManager.disableFeature(Feature.SHIELD, true)
            _toastMessage.value = R.string.feature_shield_disable_message
        }

        _updateAdBlockSwitchState.value = Unit
        updateFeatureBadges()
    }

    fun setAdblockEnabled(checked: Boolean) {
        if (featureManager.shouldDisplayRedDot(Feature.ADBLOCKER)) {
            analyticsManager.sendOpenFeatureInfo(Feature.ADBLOCKER.toString())
            _openFeatureInfo.value = Feature.ADBLOCKER
            return
        }

        if (checked) {
            featureManager.enableFeature(Feature.ADBLOCKER, true)
            _toastMessage.value = R.string.feature_adblocker_enable_message
        } else {
            featureManager.disableFeature(Feature.ADBLOCKER, true)
            _toastMessage.value = R.string.feature_adblocker_disable_message
        }

        _updateAdBlockSwitchState.value = Unit
        updateFeatureBadges()
    }

    /**
     * Unlike the other toggles, only enabling shows a toast.
     */
    fun setClearTabsOnExit(checked: Boolean) {
        if (featureManager.shouldDisplayRedDot(Feature.CLEARTABS)) {
            analyticsManager.sendOpenFeatureInfo(Feature.CLEARTABS.toString())
            _openFeatureInfo.value = Feature.CLEARTABS
            return
        }

        if (checked) {
            featureManager.enableFeature(Feature.CLEARTABS, true)
            _toastMessage.value = R.string.feature_clear_all_tabs_on_exit
        } else {
            featureManager.disableFeature(Feature.CLEARTABS, true)
        }

        updateFeatureBadges()
    }

    fun setHistoryEnabled(checked: Boolean) {
        if (featureManager.shouldDisplayRedDot(Feature.HISTORY)) {
            analyticsManager.sendOpenFeatureInfo(Feature.HISTORY.toString())
            _openFeatureInfo.value = Feature.HISTORY
            return
        }

        if (checked) {
            featureManager.enableFeature(Feature.HISTORY, true)
            _toastMessage.value = R.string.feature_history_enable_message
        } else {
            featureManager.disableFeature(Feature.HISTORY, true)
            _toastMessage.value = R.string.feature_history_disable_message
        }

        updateFeatureBadges()
    }

    /**
     * After the switch, refreshCurrentRoom reopens the current room, if any, and emits openBrowser
     * before the badges refresh.
     */
    fun setChatEnabled(checked: Boolean) {
        if (featureManager.shouldDisplayRedDot(Feature.CHAT)) {
            analyticsManager.sendOpenFeatureInfo(Feature.CHAT.toString())
            _openFeatureInfo.value = Feature.CHAT
            return
        }

        if (checked) {
            featureManager.enableFeature(Feature.CHAT, true)
            _toastMessage.value = R.string.feature_chat_enable_message
        } else {
            featureManager.disableFeature(Feature.CHAT,true)
            _toastMessage.value = R.string.feature_chat_disable_message
        }

        refreshCurrentRoom()
        updateFeatureBadges()
    }

    /**
     * Checking the switch while the lock state is NOT_INITIALIZED or LATER requests the setup flow
     * and leaves the feature disabled. Any other state enables it directly.
     */
    fun setAppLockEnabled(checked: Boolean) {
        if (featureManager.shouldDisplayRedDot(Feature.APPLOCK)) {
            analyticsManager.sendOpenFeatureInfo(Feature.APPLOCK.toString())
            _openFeatureInfo.value = Feature.APPLOCK
            return
        }

        if (checked) {
            val lockState = POPAppLockManager.getInstance(getApplication()).lockState
            if (lockState == LockState.NOT_INITIALIZED || lockState == LockState.LATER) {
                _appLockSetup.value = Unit
            } else {
                featureManager.enableFeature(Feature.APPLOCK, true)
            }
        } else {
            featureManager.disableFeature(Feature.APPLOCK, true)
        }

        refreshCurrentRoom()
        updateFeatureBadges()
    }

    /** LiveData value con el uid y el nombre de la sala abierta. */
    data class RoomInfoDataEvent(val roomUid: String, val roomName: String)

    /** LiveData value para expandir la sala con o sin teclado. */
    data class ExpandRoomWithKeyboardEvent(
        val openKeyboard: Boolean = false,
        val hideSuggestion: Boolean = false
    )

    /**
     * Built by updateAdblockBadges. isVisible holds the negated display-on-home flag, and
     * isWhitelisted reflects the current whitelistDomain.
     */
    data class FeatureSwitcherAdBlockDataEvent(
        val isVisible: Boolean,
        val isEnabled: Boolean,
        val isWhitelisted: Boolean,
        val showRedDot: Boolean)

    /**
     * Built by updateFeatureSwitchers for history, chat, applock and browser.
     */
    data class FeatureSwitcherDataEvent(
        val isVisible: Boolean,
        val isEnabled: Boolean,
        val showRedDot: Boolean)

    /**
     * Built only by updateFeatureBadges. showAutoDelete comes from the clear-tabs-on-exit
     * preference, and the burger-menu dot from the feature manager.
     */
    data class FeatureBadgesDataEvent(
        val showAutoDelete: Boolean,
        val showAdblocker: Boolean,
        val showShield: Boolean,
        val showHistory: Boolean,
        val showChat: Boolean,
        val showBurgerMenuRedDot: Boolean
    )

    /** LiveData value para informar el resultado (éxito/fallo) de añadir un contacto. */
    data class ContactResultDialogDataEvent(val success: Boolean, val username: String)


}
