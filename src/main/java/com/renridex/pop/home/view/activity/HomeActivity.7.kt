package com.renridex.pop.home.view.activity

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.drawerlayout.widget.DrawerLayout
import com.renridex.pop.R
import com.renridex.pop.appLock.view.activity.AppLockActivity
import com.renridex.pop.browser.callback.BrowserSearchView
import com.renridex.pop.browser.BrowserUiViewModel
import com.renridex.pop.favourite.view.FavouriteView
import com.renridex.pop.featurelist.view.fragment.FeatureTitleListener
import com.renridex.pop.home.view.custom.TutorialContainerView
import com.renridex.pop.invite.InviteChannel
import com.renridex.pop.main.view.contract.BaseView
import com.renridex.pop.addcontact2.HomeSearchListener
import com.renridex.pop.feature.tabs.HomeViewModel
import com.renridex.pop.roomselector.view.RoomSelectorView
import com.renridex.pop.suggestions.callback.SuggestionFeedListener
import com.renridex.pop.view.activity.BaseActivity
import com.renridex.pop.view.activity.BaseActivity.StatusBarColor
import com.renridex.poplib.helpers.ImageLoader
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.navigation.NavigationView
import external.consent.core.ConsentHelper
import java.util.HashMap
import kotlin.jvm.functions.Function0
import pub.devrel.easypermissions.EasyPermissions

class HomeActivity : BaseActivity(), BaseView, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks,
    DrawerLayout.DrawerListener, BrowserSearchView, FavouriteView,
    RoomSelectorView, FeatureTitleListener, SuggestionFeedListener, HomeSearchListener {

    private var viewCache: HashMap<Int, View>? = null
    private var consentHelper: ConsentHelper? = null
    /**
     * Last fraction passed to updateAppBarScroll, compared against the next call's percent.
     */
    private var headerCollapseFraction: Float = 0f
    private var closeOnboardingAfterAuth: Boolean = false

    /**
     * Last app bar offset handled. -1 means no offset has been seen yet.
     */
    private var currentRequest: Int = -1
    private lateinit var viewModel: HomeViewModel
    private lateinit var browserSharedViewModel: BrowserUiViewModel

    private var actionImageButton: ImageButton? = null
    private var logoImageView: ImageView? = null
    private lateinit var profilePictureImageView: ImageView
    private lateinit var browserNavigationLayout: RelativeLayout
    private var titleTextView: TextView? = null

    override fun showEmptyState() {
        unlockDrawer(); setAlpha(0f)
    }

    override fun showProgress() {
        viewModel.enableBrowseTutorial()
        findInviteFragment()?.getViewModel()?.refreshItems()
        findProfileFragment()?.getViewModel()?.refreshEditInterests()
    }

    override fun showTutorialOverlay(animation: Int, mainAction: Function0<Unit>, marginLeft: Float, marginTop: Float) {
        findViewById<TutorialContainerView>(R.id.frameTutorialContainer)?.showTutorial(animation, mainAction, marginLeft, marginTop)
    }

    override fun onResume2() { findBottomSheetFragment()?.hideSheet() }

    /**
     * Sets the overlay alpha before the range check, so the overlay follows percent even when the
     * bar has no height. The range falls back to the bar height when totalScrollRange is 0, and it
     * returns early only when both are 0. For example, with range 300 and percent 0.5 the offset
     * is 150, passed as -150.
     */
    private fun updateAppBarScroll(percent: Float, force: Boolean = false) {
        val height = findViewById<AppBarLayout>(R.id.homeAppBarLayout).height
        val scrolledOffset = height - findViewById<AppBarLayout>(R.id.homeAppBarLayout).bottom
        val range = if (findViewById<AppBarLayout>(R.id.homeAppBarLayout).totalScrollRange > 0) findViewById<AppBarLayout>(R.id.homeAppBarLayout).totalScrollRange else findViewById<AppBarLayout>(R.id.homeAppBarLayout).height
        findViewById<View>(R.id.homeOverlayLayout).alpha = percent
        if (range == 0) return
        val offset = (range * percent).toInt()
        // Moves the bar when forced, when it is not scrolled exactly to totalScrollRange, or when
        // percent is at or below the last stored fraction.
        if (force || scrolledOffset != findViewById<AppBarLayout>(R.id.homeAppBarLayout).totalScrollRange || percent <= headerCollapseFraction) {
            headerCollapseFraction = percent
            ((findViewById<AppBarLayout>(R.id.homeAppBarLayout).layoutParams as? CoordinatorLayout.LayoutParams)?.getBehavior<CoordinatorLayout.Behavior<*>>() as? AppBarLayout.Behavior)?.c(-offset)
            updateHeaderCollapse(percent)
        } else headerCollapseFraction = percent // already fully collapsed and still collapsing: only remember the fraction
    }

    private fun updateBrowserMenuItems() {
        val isOpen = viewModel.isBrowserOpened()
        // A missing search fragment makes this false, so the browser items stay hidden.
        if (isOpen && findSearchFragment()?.isShowingTabs() == false) {
            browserNavigationLayout.visibility = View.VISIBLE
            findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.home_drawer_translate).isVisible = true
            findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.home_drawer_share).isVisible = true
            findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.home_drawer_desktop).isVisible = true
            findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.home_drawer_clear_tabs).isVisible = true
        } else {
            browserNavigationLayout.visibility = View.GONE
            // In this branch, clear tabs shows only while the tab list is showing and the browser
            // is open.
            findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.home_drawer_clear_tabs).isVisible = (findSearchFragment()?.isShowingTabs() == true) && viewModel.isBrowserOpened()
            findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.home_drawer_translate).isVisible = false
            findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.home_drawer_share).isVisible = false
            findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.home_drawer_desktop).isVisible = false
        }
    }

    /**
     * If there is no bottom sheet fragment, both branches do nothing.
     */
    private fun setBottomSheetVisible(visible: Boolean) { if (visible) findBottomSheetFragment()?.showSheet() else findBottomSheetFragment()?.hideSheet() }
    private fun showRoomInBottomSheet(roomUid: String, roomName: String) { findBottomSheetFragment()?.openRoom(roomUid, roomName) }
    /**
     * Collapse is requested only while the sheet is expanded. If there is no sheet fragment,
     * nothing happens.
     */
    private fun hideBottomSheetContent() { if (findBottomSheetFragment()?.isExpanded() == true) findBottomSheetFragment()?.getViewModel()?.collapse() }
    /**
     * A null uid shows a fixed placeholder image instead of loading one.
     */
    private fun loadProfilePicture(uid: String?) { if (uid != null) ImageLoader.load(uid).into(profilePictureImageView) else profilePictureImageView.setImageResource(2131233429) }
    /**
     * verticalOffset runs from 0 down to -totalScrollRange, so abs gives a fraction from 0 to 1.
     * For example, offset -120 with range 240 gives 0.5.
     */
    private fun onAppBarOffsetChanged(verticalOffset: Int) {
        // A repeated offset does nothing, which avoids reapplying the same collapse.
        if (currentRequest == verticalOffset) return
        // On the first offset seen, with the bottom sheet expanded and the browser closed, the
        // header is forced fully collapsed instead of following the offset.
        if (currentRequest == -1 && findBottomSheetFragment()?.isExpanded() == true && !viewModel.isBrowserOpened()) {
            currentRequest = verticalOffset; updateAppBarScroll(1f, true); return
        }
        currentRequest = verticalOffset
        val range = if (findViewById<AppBarLayout>(R.id.homeAppBarLayout).totalScrollRange > 0) findViewById<AppBarLayout>(R.id.homeAppBarLayout).totalScrollRange else findViewById<AppBarLayout>(R.id.homeAppBarLayout).height
        updateHeaderCollapse(Math.abs(verticalOffset.toFloat() / range))
    }

    /**
     * The phone path passes null for every share field. The share path below passes a null phone.
     * Both go through dispatchInvite.
     */
    private fun sendInvite(phone: String, inviteMode: InviteChannel) = dispatchInvite(phone, inviteMode, null, null, null, null, null)
    private fun shareInvitation(inviteMode: InviteChannel, invitationId: String?, sessionUid: String?, invitationLinkDomain: String?, thumbPublicId: String?, shareImageUri: Uri?) = dispatchInvite(null, inviteMode, invitationId, sessionUid, invitationLinkDomain, thumbPublicId, shareImageUri)

    /**
     * Outline only while scrolled. A null provider gives the bar no outline at the top.
     */
    private fun updateAppBarOutline(scrollY: Int) { findViewById<AppBarLayout>(R.id.homeAppBarLayout).outlineProvider = if (scrollY > 0) ViewOutlineProvider.BACKGROUND else null }
    private fun updateBottomSheetVisibility(isVisible: Boolean) { if (isVisible) showBrowserFragment() else closeBrowserView() }
    private fun setNotificationDotVisible(showRedDot: Boolean) { if (showRedDot) findViewById<ImageView>(R.id.imgvBell).setImageResource(2131233305) else findViewById<ImageView>(R.id.imgvBell).setImageResource(2131233304) }
    private fun resetBrowserState() { browserSharedViewModel.closeAllTabs(); setBottomSheetVisible(false) }
    /**
     * The drawer closes without animation before the status bar color changes and the reload is
     * requested.
     */
    private fun resetBrowserUi() { closeNavigationDrawer(animated = false); applyStatusBarColor(StatusBarColor.PALE_GREY); setBottomSheetVisible(false); browserSharedViewModel.requestReload() }
    /**
     * Both reset extras are set to true. The result comes back under request code 879.
     */
    private fun launchAppLockReset() { val intent = Intent(this, AppLockActivity::class.java).apply { putExtra("APPLOCK_EXTRA_RESET", true); putExtra("APPLOCK_FEATURE_RESET", true) }; startActivityForResult(intent, 879) }
    private fun updateBadges(showAutoDelete: Boolean, showAdblocker: Boolean, showShield: Boolean, showHistory: Boolean, showChat: Boolean) {
        findViewById<ImageView>(R.id.autoDeleteBadgeImageView).visibility = if (showAutoDelete) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.adblockerBadgeImageView).visibility = if (showAdblocker) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.shieldBadgeImageView).visibility = if (showShield) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.historyBadgeImageView).visibility = if (showHistory) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.chatBadgeImageView).visibility = if (showChat) View.VISIBLE else View.GONE
    }
    /**
     * Each feature row follows one pattern. The icon depends on the red dot flag, and the switch
     * in the item's action view mirrors isEnabled.
     */
    private fun setChatFeatureState(isVisible: Boolean, isEnabled: Boolean, showRedDot: Boolean) { val item = findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.home_drawer_chat_feature); val switcher = item.actionView.findViewById<SwitchCompat>(R.id.switcher); if (showRedDot) item.setIcon(2131231001) else item.setIcon(2131231000); item.isVisible = isVisible; switcher.isChecked = isEnabled }
    /**
     * Adblock also applies the whitelist style to the same item after the switch is set.
     */
    private fun setAdblockFeatureState(isVisible: Boolean, isEnabled: Boolean, isWhitelisted: Boolean, showRedDot: Boolean) { val item = findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.home_drawer_adblock_feature); val switcher = item.actionView.findViewById<SwitchCompat>(R.id.switcher); if (showRedDot) item.setIcon(2131230999) else item.setIcon(2131230998); item.isVisible = isVisible; switcher.isChecked = isEnabled; applyWhitelistStyle(isWhitelisted, item) }
    private fun setAppLockFeatureState(isVisible: Boolean, isEnabled: Boolean, showRedDot: Boolean) { val item = findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.home_drawer_applock_feature); val switcher = item.actionView.findViewById<SwitchCompat>(R.id.switcher); if (showRedDot) item.setIcon(2131230997) else item.setIcon(2131233439); item.isVisible = isVisible; switcher.isChecked = isEnabled }
    private fun setClearTabsOnExitState(isVisible: Boolean, isEnabled: Boolean, showRedDot: Boolean) { val item = findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.home_drawer_clear_tabs_on_exit); val switcher = item.actionView.findViewById<SwitchCompat>(R.id.switcher); if (showRedDot) item.setIcon(2131233329) else item.setIcon(2131233328); item.isVisible = isVisible; switcher.isChecked = isEnabled }
}
