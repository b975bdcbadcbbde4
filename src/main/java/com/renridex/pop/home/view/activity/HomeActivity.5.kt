package com.renridex.pop.home.view.activity

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import com.renridex.pop.R
import com.renridex.pop.browser.callback.BrowserSearchView
import com.renridex.pop.browser.BrowserUiViewModel
import com.renridex.pop.favourite.view.FavouriteView
import com.renridex.pop.featurelist.view.fragment.FeatureTitleListener
import com.renridex.pop.invite2.OpenInviteLink
import com.renridex.pop.main.view.callback.BaseView
import com.renridex.pop.addcontact2.HomeSearchListener
import com.renridex.pop.feature.tabs.HomeViewModel
import com.renridex.pop.roomselector.view.RoomSelectorView
import com.renridex.pop.suggestions.callback.SuggestionFeedListener
import com.renridex.pop.view.activity.BaseActivity
import com.google.android.material.navigation.NavigationView
import lib.consent.core.ConsentHelper
import pub.devrel.easypermissions.EasyPermissions

class HomeActivity() : BaseActivity(), BaseView,
    EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks,
    DrawerLayout.DrawerListener, BrowserSearchView, FavouriteView, RoomSelectorView, FeatureTitleListener,
    SuggestionFeedListener, HomeSearchListener {

    private lateinit var browserSharedViewModel : BrowserUiViewModel
    private lateinit var menuPresenter : OpenInviteLink

    private lateinit var viewModel : HomeViewModel

    private var consentHelper: ConsentHelper? = null

    private lateinit var titleTextView : TextView

    private var logoImageView : ImageView? = null

    private var loggedLayout : RelativeLayout? = null

    private var forwardWebViewImageButton : ImageButton? = null

    private var actionImageButton : ImageButton ? = null

    private var favIconGoHomeButtonLayout : FrameLayout ? = null

    private var closeOnboardingAfterAuth : Boolean = false

    // Subscribes the activity to the home view model's live data and passes each change on to the views.
    private fun observeViewModel() {
        // Every observer is tied to this activity's lifecycle, so updates arrive only while it is
        // started and stop when it is destroyed. Call observeViewModel once per instance, because
        // a second call registers every observer again and each change would then be handled
        // twice. Here the tabs are reloaded before the bottom sheet refreshes.
        viewModel.tabsRefresh.observe(this) {
            loadTabs()
            getBottomSheetFragment()?.refreshContent()
        }
        // The payload is ignored. The open state is read from the view model when the change is
        // delivered.
        viewModel.adblockChanged.observe(this) {
            browserSharedViewModel.setOpened(viewModel.isBrowserOpened())
        }
        viewModel.newsOpen.observe(this) {
            // If the pending-share or chat holder is absent, the safe call drops the change. The
            // value is not replayed later, since this observer has already received it.
            getPendingShareViewModel()?.suggestionsViewModel?.onCategoriesChanged()
        }
        viewModel.resetDone.observe(this) {
            getChatViewModel()?.viewModel?.resetSearch()
        }
        viewModel.selectedSearchProvider.observe(this) { providerId ->
            getChatViewModel()?.viewModel?.setProviderId(providerId)
        }
        viewModel.toastRes.observe(this) { resId ->
            showMessageById(resId)
        }
        viewModel.roomInfo.observe(this) {
            openChatRoomFromActivity(it.roomUid, it.roomName)
        }
        viewModel.expandRoom.observe(this) { event ->
            expandRoomFromEvent(event)
        }

        viewModel.session.observe(this) {
            onSessionUidChanged(it)
        }
        // The tab count is shown as a plain number, so 3 displays as "3".
        viewModel.tabCount.observe(this) { count ->
            findViewById<TextView>(R.id.tabsCountTextView).text = (count.toString())
        }
        viewModel.openedSession.observe(this) {
            openSession(it)
        }
        viewModel.browserOpenEvent.observe(this) { uiEvent ->
            loadUrlWithMode(uiEvent.url, uiEvent.isDesktopMode)
        }
        viewModel.browseUrl.observe(this) { url ->
            openUrlInBrowser(url)
        }
        viewModel.tabUids.observe(this) {
            onTabUidsChanged()
        }
        viewModel.searchOpen.observe(this) {
            openSearch()
        }
        viewModel.homeSearch.observe(this) {
            openHomeSearch()
        }
        viewModel.browserOpened.observe(this) { opened ->
            setBrowserOpened(opened)
        }
        viewModel.refresh.observe(this) {
            refreshFromActivity()
        }
        viewModel.userName.observe(this) { name ->
            updateFromName(name)
        }
        viewModel.version.observe(this) { version ->
            updateFromVersion(version)
        }
        viewModel.userId.observe(this) { userId ->
            updateUserId(userId)
        }
        // Whatever title emits is handed to openUrl as the URL.
        viewModel.title.observe(this) { url ->
            openUrl(url)
        }
        viewModel.onboardingShown.observe(this) {
            handleBrowserDismiss()
        }
        viewModel.contactResult.observe(this) { result ->
            onLoginResult(result.success, result.username)
        }
        viewModel.searchToggle.observe(this) { event ->
            browserSharedViewModel.sendEvent(event)
        }
        viewModel.settingsOpen.observe(this) {
            openSettings()
        }
        viewModel.historyOpen.observe(this) {
            openHistory()
        }
       viewModel.appLockSetup.observe(this) {
            openAppLockSetup()
        }
       viewModel.cleanup.observe(this) {
            onCleanup()
        }
        viewModel.webContent.observe(this) { content ->
            showWebSiteContent(content)
        }
        // Each menu observer looks the view up on every change. It needs navigationView in the
        // layout and the item id in its menu, because a missing item comes back as null and
        // setting isVisible on it throws. The emitted Boolean is used as the visibility directly,
        // so true shows the item.
        viewModel.historyEnabled.observe(this) { visible ->
            findViewById<NavigationView>(R.id.navigationView)
                .menu.findItem(R.id.home_drawer_history).isVisible = visible
        }
        viewModel.browserOnHome.observe(this) { visible ->
            findViewById<NavigationView>(R.id.navigationView)
                .menu.findItem(R.id.home_drawer_add_tab).isVisible = visible

        }
        viewModel.browserActive.observe(this) { visible ->
            findViewById<NavigationView>(R.id.navigationView)
                .menu.findItem(R.id.home_drawer_download).isVisible = visible
        }

        viewModel.browserVisible.observe(this) { visible ->
            findViewById<NavigationView>(R.id.navigationView)
                .menu.findItem(R.id.home_drawer_bookmarks).isVisible = visible
        }

        // The reset item's visibility follows adsEnabled.
        viewModel.adsEnabled.observe(this) { visible ->
            findViewById<NavigationView>(R.id.navigationView)
                .menu.findItem(R.id.home_drawer_reset).isVisible = visible
        }
        // The value from appLockHidden is used as is, so true shows the app-lock settings item.
        viewModel.appLockHidden.observe(this) { visible ->
            findViewById<NavigationView>(R.id.navigationView)
                .menu.findItem(R.id.home_drawer_applock_settings).isVisible = visible
        }
        viewModel.badges.observe(this) { state ->
            updateDrawerBadges(
                state.showAutoDelete,
                state.showAdblocker,
                state.showShield,
                state.showHistory,
                state.showChat,
            )
            // The burger-menu red dot has its own field, so it is set separately from the drawer
            // badges.
            setRedDotVisible(state.showBurgerMenuRedDot)
        }
        viewModel.featuresChanged.observe(this) {
            // If no bottom sheet is present, the feature refresh is skipped.
            getBottomSheetViewModel()?.viewModel?.refreshFeatures()
        }
        viewModel.featureInfo.observe(this) { info ->
            resetFavIconState()
            onFeatureSelected(info.name)
        }
        // GONE takes the tab counter out of the layout instead of leaving an empty gap.
        viewModel.browserTabsEnabled.observe(this) { enabled ->
            findViewById<FrameLayout>(R.id.tabsCountLayout)
                .visibility = if (enabled) View.VISIBLE else View.GONE
        }
        // The searchDisabled value is passed on as the welcome-message flag, so true shows the
        // message.
        viewModel.searchDisabled.observe(this) { shouldShowWelcomeMessage ->
            showWelcomeMessage(shouldShowWelcomeMessage)
        }
        viewModel.adblockState.observe(this) { state ->
            updateAdblockState(
                state.isVisible,
                state.isEnabled,
                state.isWhitelisted,
                state.showRedDot,
            )
        }
        viewModel.shieldState.observe(this) { state ->
            updateFullMenuState(
                state.isVisible,
                state.isEnabled,
                state.isWhitelisted,
                state.showRedDot,
            )
        }
        viewModel.browserState.observe(this) { state ->
            updateHeaderState(state.isVisible, state.isEnabled, state.showRedDot)
        }
        viewModel.historySwitch.observe(this) { state ->
            updateMenuState(state.isVisible, state.isEnabled, state.showRedDot)
        }
        viewModel.chatState.observe(this) { state ->
            updateNavigationState(
                state.isVisible,
                state.isEnabled,
                state.showRedDot,
            )
        }
        viewModel.appLockState.observe(this) { state ->
            updateAppLockState(
                state.isVisible,
                state.isEnabled,
                state.showRedDot,
            )
        }
        viewModel.onboardingPrompt.observe(this) {
            onBadgeRefreshRequested()
        }
        viewModel.createRoom.observe(this) {
            onChatRefreshRequested()
        }
    }

}
