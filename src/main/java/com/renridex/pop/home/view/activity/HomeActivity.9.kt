package com.renridex.pop.home.view.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import com.renridex.pop.R
import com.renridex.pop.browser.model.OpenBrowserData
import com.renridex.pop.browser.callback.BrowserSearchView
import com.renridex.pop.browser.search.item.ChatResultItem
import com.renridex.pop.browser.search.item.PageResultItem
import com.renridex.pop.browser.search.item.WebAppSearchItem
import com.renridex.pop.g.cache.action.SearchResultData
import com.renridex.pop.browser.viewmodel.BrowserSharedViewModel
import com.renridex.pop.browser.SaveSendAction
import com.renridex.pop.favourite.view.FavouriteView
import com.renridex.pop.favourite.viewmodel.FavouriteSharedViewModel
import com.renridex.pop.featurelist.view.fragment.FeatureTitleListener
import com.renridex.pop.home.view.custom.ToastType
import com.renridex.pop.main.view.base.BaseView
import com.renridex.pop.addcontact2.HomeSearchListener
import com.renridex.pop.feature.tabs.HomeViewModel
import com.renridex.pop.main.viewmodel.HomeViewModelFactory
import com.renridex.pop.roomselector.view.RoomSelectorView
import com.renridex.pop.service.ServiceManager
import com.renridex.pop.suggestions.callback.SuggestionFeedListener
import com.renridex.pop.utils.KeyboardUtils
import com.renridex.pop.view.activity.BaseActivity
import com.renridex.poplib.manager.Feature
import com.renridex.poplib.manager.LockMode
import com.renridex.poplib.manager.POPAnalyticsManager
import com.renridex.poplib.manager.POPFeatureManager
import com.renridex.poplib.manager.POPServiceIconManager
import com.renridex.poplib.manager.POPSharedPreferencesManager
import com.google.firebase.perf.FirebasePerformance
import io.realm.Realm
import pub.devrel.easypermissions.c

/**
 * Home screen that hosts the browser, search, favourites and navigation drawer. Most callbacks
 * forward to one of the three view models, and the ones it does not act on have empty bodies.
 */
class HomeActivity : BaseActivity(),
    BaseView,
    c.a,
    c.b,
    DrawerLayout.DrawerListener,
    BrowserSearchView,
    FavouriteView,
    RoomSelectorView,
    FeatureTitleListener,
    SuggestionFeedListener,
    HomeSearchListener {

    private lateinit var viewModel: HomeViewModel
    private lateinit var browserSharedViewModel: BrowserSharedViewModel
    private lateinit var favouriteSharedViewModel: FavouriteSharedViewModel

    private lateinit var titleTextView: TextView
    private lateinit var backWebViewImageButton: ImageButton
    private lateinit var forwardWebViewImageButton: ImageButton
    private lateinit var actionImageButton: ImageButton
    private lateinit var headerRelativeLayout: RelativeLayout
    private lateinit var iconImageView: ImageView
    private lateinit var contentFrameLayout: FrameLayout

    /**
     * Set by onNewIntent and consumed once in onResume, so the overlays close and the keyboard
     * hides only after the activity is back in the foreground.
     */
    private var closeOnboardingAfterAuth = false
    private var consentHelper: g.e.a.a? = null
    /**
     * Lazily created by findCachedView and kept for the lifetime of the activity.
     */
    private var viewCache: HashMap<Int, View?>? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Checked before any request or result code, so a result carrying CLEAR_ALL_TABS clears
        // tabs whatever screen returned it.
        data?.getStringArrayListExtra("CLEAR_ALL_TABS")?.let { clearAllTabsDatas ->
            findSearchFragment()?.clearTabs(clearAllTabsDatas, viewModel.isBrowserOpened())
            viewModel.clearBrowserState()
        }
        // For request 879 the app lock state follows the stored lock mode, not resultCode. Only
        // modes other than LATER and DISABLED enable the feature.
        if (requestCode == 879) {
            if (POPSharedPreferencesManager.appLockMode != LockMode.LATER &&
                POPSharedPreferencesManager.appLockMode != LockMode.DISABLED
            ) {
                POPFeatureManager.getInstance(this).enableFeature(Feature.APPLOCK, true)
                viewModel.setAppLockEnabled(true)
                setAppLockFeatureState(true, true, false)
            } else {
                viewModel.setAppLockEnabled(false)
                setAppLockFeatureState(true, false, false)
            }
        }
        // 535 and 635 carry a URL in different extras. A missing extra opens an empty string
        // through orEmpty, and a null intent skips the branch entirely.
        when (resultCode) {
            Activity.RESULT_OK -> handleActivityResult(requestCode, data)
            Activity.RESULT_CANCELED -> handleProfileResult(requestCode, data)
            535 -> {
                data?.let { intent ->
                    viewModel.openUrl(intent.getStringExtra("HISTORY_URL_RESULT").orEmpty())
                    resetFavIconState()
                }
            }
            635 -> {
                data?.let { intent ->
                    viewModel.openUrl(intent.getStringExtra("BOOKMARK_URL_RESULT").orEmpty())
                    resetFavIconState()
                }
            }
            555 -> {
                viewModel.refreshHome()
                resetFavIconState()
            }
            666 -> openOnboardingSteps()
        }
    }

    /**
     * Order matters. The drawer closes first, then the bottom sheet may consume the press, then
     * the browser, then the invite fragment. Otherwise the task moves to the back instead of
     * finishing.
     */
    override fun onBackPressed() {
        if (isNavigationDrawerOpen()) {
            closeOverlays()
        } else if (findBottomSheetFragment()?.handleBackPressed() == true) {
            return
        } else if (viewModel.isBrowserOpened()) {
            // The check is "== false", so when no search fragment is found the browser state is
            // kept.
            if (findSearchFragment()?.handleBackPressed() == false) {
                viewModel.clearBrowserState()
            }
        } else {
            // The check is "!= true", so a missing invite fragment counts as not handled.
            if (findInviteFragment()?.handleBackPressed() != true) {
                moveTaskToBack(true)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The trace spans super.onCreate, layout inflation, view model setup and applyViewState.
        val trace = FirebasePerformance.startTrace("onCreate|HomeActivity")

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        // The URL, desktop mode and external share are read only on first creation, so a recreated
        // activity does not reopen the URL or repeat the share. The other extras are read on every
        // creation.
        val openUrl = if (savedInstanceState == null) intent.getStringExtra("EXTRA_OPEN_URL") else null
        val desktopMode = savedInstanceState == null && intent.getBooleanExtra("EXTRA_BROWSER_DESKTOP_MODE", false)
        val roomUid = intent.getStringExtra("EXTRA_ROOM_UID")
        val sessionUid = intent.getStringExtra("EXTRA_SESSION_UID")
        val contactUid = intent.getStringExtra("EXTRA_CONTACT_UID")
        val openBrowserChat = intent.getBooleanExtra("EXTRA_OPEN_BROWSER_CHAT", false)
        // Expanding the chat is ignored whenever the browser chat is requested.
        val expandChat = openBrowserChat.not() && intent.getBooleanExtra("EXTRA_EXPAND_CHAT", false)
        val isShouldOpenKeyboardOnHome = intent.getBooleanExtra("SHOULD_OPEN_KEYBOARD", false)
        val isShouldDisplayOverlay = intent.getBooleanExtra("EXTRA_SHOULD_DISPLAY_OVERLAY", false)
        val fromExternalShare = savedInstanceState == null && intent.getBooleanExtra("EXTRA_FROM_EXTERNAL_SHARE", false)
        val comesFromContactNotification = intent.getBooleanExtra("EXTRA_COMES_FROM_CONTACT_NOTIFICATION", false)

        val application = application
        val viewModelFactory = HomeViewModelFactory(
            openUrl,
            desktopMode,
            roomUid,
            contactUid,
            sessionUid,
            openBrowserChat,
            expandChat,
            isShouldOpenKeyboardOnHome,
            isShouldDisplayOverlay,
            fromExternalShare,
            comesFromContactNotification,
            application
        )
        // ViewModelProvider reuses an existing HomeViewModel across configuration changes, so
        // these factory arguments take effect only when it is first created.
        viewModel = ViewModelProvider(this, viewModelFactory).get(HomeViewModel::class.java)
        browserSharedViewModel = ViewModelProvider(this).get(BrowserSharedViewModel::class.java)
        favouriteSharedViewModel = ViewModelProvider(this).get(FavouriteSharedViewModel::class.java)

        // The view model must process the saved state before applyViewState reads from it.
        viewModel.onHomeStarted(savedInstanceState)
        applyViewState()

        trace.stop()
    }

    override fun onDrawerOpened(drawerView: View) {
        POPAnalyticsManager.getInstance(application).sendOpenBurgerMenuEvent()
    }

    override fun onDrawerClosed(drawerView: View) {}

    override fun onDrawerStateChanged(newState: Int) {
        // Refreshes on any non-dragging state while the drawer is closed, which includes both
        // settling and idle. A single close can therefore refresh more than once.
        if (newState != DrawerLayout.STATE_DRAGGING && isNavigationDrawerOpen().not()) {
            viewModel.refreshHome()
        }
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

    /**
     * Unlike onCreate, nothing here depends on saved state. Every new intent reloads the view
     * model unless it is a close-onboarding intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            val closeOnBoarding = intent.getBooleanExtra("EXTRA_CLOSE_ONBOARDING_AFTER_AUTH", false)
            if (closeOnBoarding) {
                closeOnboardingAfterAuth = true
                if (intent.hasExtra("EXTRA_ONBOARDING_CAPTURING")){
                    postBrowserEvent(SaveSendAction.Send)
                }
            } else {
                // A parcelable OpenBrowserData URL takes priority over EXTRA_OPEN_URL.
                val urlToOpen = (intent.getParcelableExtra<Parcelable>("EXTRA_OPEN_BROWSER") as? OpenBrowserData)?.url
                    ?: intent.getStringExtra("EXTRA_OPEN_URL")

                // The browser state is reset before reloadWithIntent, so the push's URL opens on a
                // fresh state.
                if (intent.getBooleanExtra("EXTRA_COMES_FROM_MARKETING_PUSH_NOTIF", false)) {
                    viewModel.resetBrowserState()
                }

                val newContactUid = intent.getStringExtra("EXTRA_CONTACT_UID")
                val roomUid = intent.getStringExtra("EXTRA_ROOM_UID")
                val sessionUid = intent.getStringExtra("EXTRA_SESSION_UID")
                val isBrowserChat = intent.getBooleanExtra("EXTRA_OPEN_BROWSER_CHAT", false)
                val desktopMode = intent.getBooleanExtra("EXTRA_BROWSER_DESKTOP_MODE", false)
                val expandChat = isBrowserChat.not() && intent.getBooleanExtra("EXTRA_EXPAND_CHAT", false)
                // The keyboard request and the external share are honoured only when signed in.
                val isShouldOpenKeyboardOnHome = viewModel.isSignedIn()
                        && intent.getBooleanExtra("SHOULD_OPEN_KEYBOARD", false)
                val isShouldDisplayOverlay = intent.getBooleanExtra("EXTRA_SHOULD_DISPLAY_OVERLAY", false)
                // Arrivée dans home depuis et external Share
                val fromExternalShare = viewModel.isSignedIn()
                        && intent.getBooleanExtra("EXTRA_FROM_EXTERNAL_SHARE", false)
                val comesFromContactNotification = intent.getBooleanExtra("EXTRA_COMES_FROM_CONTACT_NOTIFICATION", false)

                viewModel.reloadWithIntent(
                    roomUid,
                    desktopMode,
                    sessionUid,
                    newContactUid,
                    urlToOpen,
                    isBrowserChat,
                    expandChat,
                    isShouldOpenKeyboardOnHome,
                    isShouldDisplayOverlay,
                    fromExternalShare,
                    comesFromContactNotification
                )
            }
        }
    }

    override fun onPageRemoved(resultPageItem: PageResultItem) {}

    override fun onChatSelected(resultChatItem: ChatResultItem) {}

    override fun onPageSelected(resultPageItem: PageResultItem) {}

    override fun onPause() {
        super.onPause()
        consentHelper?.j()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        c.d(requestCode, permissions, grantResults, this)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // After restore, overlays are closed and the bottom sheet stays hidden while search
        // results are showing in the browser.
        closeOverlays()
        if (viewModel.isBrowserOpened()
            && findSearchFragment()?.isResultsShown() == true
        ) {
            setBottomSheetVisible(false)
        }
    }

    override fun onResume() {
        super.onResume()
        consentHelper?.k()
        if (closeOnboardingAfterAuth) {
            // The flag is cleared first so that this runs once per close-onboarding intent.
            closeOnboardingAfterAuth = false
            KeyboardUtils.hideKeyboard(this)
            closeOverlays()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Browser state from both view models is written after super.
        viewModel.saveBrowserState(outState)
        browserSharedViewModel.saveState(outState)
    }

    override fun onScaleChanged(percent: Float, from: SearchResultData?) {
        // The status bar colour changes only while the browser is open, but the bottom sheet
        // offset always follows percent.
        if(viewModel.isBrowserOpened()) {
            applyStatusBarColor(BaseActivity.StatusBarColor.PALE_GREY)
        }
        findBottomSheetFragment()?.updateSlideOffset(percent)
    }

    override fun onServiceSelected(resultServiceItem: WebAppSearchItem) {}

    override fun showKeyboard() {
        clearSelection()
        setAlpha(1f)
    }

    override fun onChatToggled(state: Boolean, from: SearchResultData?) {
        // A disabled button is dimmed to half alpha.
        backWebViewImageButton.alpha = if (state) 1f else 0.5f
        backWebViewImageButton.isEnabled = state
    }

    override fun onPreviewRemoved(from: SearchResultData?) {
        browserSharedViewModel.setVisibleState(false)
        findBottomSheetFragment()?.resetContent()
    }

    override fun notifyDataChanged() {
        findSearchFragment()?.resetSearch()
    }

    override fun hideProgress() {}

    override fun setQuery(serviceId: String) {
        favouriteSharedViewModel.selectService(serviceId)
    }

    override fun refreshResults() {}

    override fun onTitleChanged(serviceUrl: String) {
        // The ServiceManager title is used only when the icon manager returns null for the URL.
        val titleByUrl = POPServiceIconManager.getInstance(application).getTitleByUrl(
            serviceUrl,
            Realm.getDefaultInstance()
        ) ?: ServiceManager.getInstance(application).getServiceTitle(serviceUrl)
        showCustomToastDefaults(
            ToastType.SERVICE_ADDED,
            titleByUrl,
            400
        )
    }

    override fun onMuteToggled(state: Boolean, from: SearchResultData?) {
        forwardWebViewImageButton.alpha = if (state) 1f else 0.5f
        forwardWebViewImageButton.isEnabled = state
    }

    private fun shareScreenshot(
        url: String,
        message: String,
        screenshotUri: Uri
    ) {
    }

    override fun start() {}

    private fun clearPendingShare() {}

    private fun sendInvitationByPhone(
        phone: String,
        invitationId: String,
        sessionUid: String,
        invitationLinkDomain: String,
        thumbPublicId: String
    ) {
    }

    override fun stop() {}

    private fun shareInvitationLink(
        phone: String,
        invitationId: String,
        sessionUid: String,
        invitationLinkDomain: String,
        thumbPublicId: String,
        shareImageUri: Uri?
    ) {
    }

    /**
     * A null result from findViewById is stored, but because get then returns null again, the
     * lookup is retried on the next call.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    private fun shareInvitationImage(
        phone: String,
        invitationId: String,
        sessionUid: String,
        invitationLinkDomain: String,
        thumbPublicId: String,
        shareImageUri: Uri
    ) {
    }

    override fun g0(requestCode: Int, list: List<String>) {}

    override fun r0(requestCode: Int) {}

    override fun x(requestCode: Int) {}
}
