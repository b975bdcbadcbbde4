package com.renridex.pop.home.view.activity

import android.os.Handler
import android.view.MenuItem
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.drawerlayout.widget.DrawerLayout
import com.renridex.pop.R
import com.renridex.pop.addcontact2.HomeSearchFragment
import com.renridex.pop.addcontact2.HomeSearchListener
import com.renridex.pop.bottomSheet.view.fragment.ChatBottomSheetFragment
import com.renridex.pop.browser.BrowserUiViewModel
import com.renridex.pop.browser.SaveSendAction
import com.renridex.pop.browser.callback.BrowserSearchView
import com.renridex.pop.favourite.FavouriteFragment
import com.renridex.pop.favourite.view.FavouriteView
import com.renridex.pop.feature.tabs.HomeViewModel
import com.renridex.pop.links.suggestion.ui.LinksSuggestionFragment
import com.renridex.pop.featurelist.view.fragment.FeatureListFragment
import com.renridex.pop.featurelist.view.fragment.FeatureTitleListener
import com.renridex.pop.roomselector.view.RoomSelectorView
import com.renridex.pop.main.view.callback.BaseView
import com.renridex.pop.suggestions.callback.SuggestionFeedListener
import com.renridex.pop.view.activity.BaseActivity
import com.renridex.poplib.manager.POPAnalyticsManager
import com.google.android.material.appbar.AppBarLayout
import f.i.l.y
import kotlinx.android.synthetic.main.activity_home.*
import org.jetbrains.anko.sdk21.coroutines.onClick
import pub.devrel.easypermissions.c

class HomeActivity : BaseActivity(), BaseView, c.a, c.b, DrawerLayout.DrawerListener, BrowserSearchView, FavouriteView, RoomSelectorView, FeatureTitleListener,
    SuggestionFeedListener, HomeSearchListener {

    /**
     * Null until initKeyboardHeightWatcher runs, and it is only used there.
     */
    private var consentHelper: g.e.a.a? = null
    private lateinit var browserSharedViewModel: BrowserUiViewModel
    private var drawerLayout: DrawerLayout? = null

    private var currentRequest = -1
    private var headerCollapseFraction = 0f

    private var titleTextView: TextView? = null
    private var profilePictureImageView: ImageView? = null
    private var actionImageButton: ImageButton? = null
    private var toolbarLayout: RelativeLayout? = null
    private var logoImageView: ImageView? = null

    private lateinit var viewModel: HomeViewModel

    private fun handleDrawerMenuItem(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.home_drawer_add_tab -> {
                viewModel.openHistory()
            }

            R.id.home_drawer_reset -> {
                viewModel.resetAllData()
                // Skipped without error when no browser fragment or view model is present.
                findBrowserFragment()?.viewModel?.refreshFeatures()

                resetFavIconState()
            }

            R.id.home_drawer_applock_settings -> openAppLockSettings()
            R.id.home_drawer_settings -> openSettingsForResult()
            R.id.home_drawer_history -> openHistory()
            R.id.home_drawer_bookmarks -> openMediaLibrary()
            R.id.home_drawer_download -> openDownloadManager()
            R.id.home_drawer_translate -> {
                POPAnalyticsManager.getInstance(application).sendTranslatePageEvent()
                resetFavIconState()
                findSearchFragment()?.translatePage()
            }

            R.id.home_drawer_desktop -> {
                POPAnalyticsManager.getInstance(application).sendOpenDesktopModeEvent()
                resetFavIconState()
                findSearchFragment()?.openDesktopMode()
            }

            R.id.home_drawer_share -> {
                resetFavIconState()
                findSearchFragment()?.sharePage()
            }

            R.id.home_drawer_clear_tabs -> {
                resetFavIconState()
                // The event is sent before the tabs are cleared.
                POPAnalyticsManager.getInstance(application).sendDeleteAllTabsEvent()
                viewModel.snapshotAndClearTabs()
            }
        }
        // Always returns true, including for item ids not listed above.
        return true
    }

    private fun showFavouriteFragment() {
        val ft = supportFragmentManager.beginTransaction()
        var inviteFragment = findInviteFragment()
        if (inviteFragment == null) inviteFragment = FavouriteFragment()

        // Adding an instance that is already added would fail, so in that case the transaction is
        // committed with no operations. The same rule applies in the other show methods.
        if (!inviteFragment!!.isAdded) {
            ft.add(R.id.favouriteFragmentContainer, inviteFragment)
        }
        ft.i()
    }

    private fun postBrowserEvent(type: SaveSendAction) {
        browserSharedViewModel.sendType(type)
    }

    private fun showFeatureListFragment() {
        val traffic = supportFragmentManager.beginTransaction()
        var browserFragment = findBrowserFragment()
        if (browserFragment == null) browserFragment = FeatureListFragment()
        if (!browserFragment!!.isAdded) {
            traffic.add(R.id.featureListFragmentContainer, browserFragment)
        }
        traffic.i()
    }

    private fun closeBrowserView() {
        supportFragmentManager.V()
        // The loading overlay shown below stays up until this transaction has been committed.
        val transaction = supportFragmentManager.beginTransaction().apply {
            runOnCommit {
                hideLoading()
            }
        }
        showLoading(R.color.main_purple)

        findSearchFragment()?.let {
            // If the search fragment is not added, only the status bar, sheet visibility and
            // collapse fraction are reset.
            if (it.isAdded) {
                browserSharedViewModel.hideTabs()
                it.view?.let { it1 -> y.a(it1, false) }
                transaction.p(it)
            }
        }
        applyStatusBarColor(BaseActivity.StatusBarColor.PALE_VIOLET)
        setBottomSheetVisible(false)
        transaction.i()

        // The sheet and the local field are both reset to zero so they agree once the browser is
        // closed.
        findBottomSheetFragment()?.updateCollapseFraction(0f)
        headerCollapseFraction = 0f
    }

    private fun initViewListeners() {
        tabsCountLayout.onClick {
            getViewModel(this@HomeActivity).openSearch()
        }
        headerBarLayout.onClick {
            onHeaderBarClicked(this@HomeActivity)
        }
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            forwardVerticalOffset(this@HomeActivity, verticalOffset)
        })
        layoutScrollView.setOnScrollChangeListener { _: NestedScrollView?, _: Int, scrollY: Int, _: Int, _: Int ->
            forwardScrollY(this@HomeActivity, scrollY)
        }

        setupAppBarBehavior()
    }

    private fun showSearchFragment() {
        val fragmentManager = supportFragmentManager.beginTransaction()
        var searchFragment = findFeatureFragment()
        if (searchFragment == null) searchFragment = HomeSearchFragment()
        if (!searchFragment!!.isAdded) {
            fragmentManager.add(R.id.homeSearchFragmentContainer, searchFragment)
        }
        fragmentManager.i()
    }

    private fun lockDrawer() {
        // Swiping can no longer open the drawer. This does nothing if drawerLayout is null.
        drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    private fun initViews() {
        initKeyboardHeightWatcher()
        initViewListeners()
        setupListeners()
    }

    private fun scheduleBottomSheetLoad(getString: String) {
        // The no-argument Handler posts to the calling thread's looper. The sheet fragment is
        // looked up only when the one-second delay ends, so if none exists by then the content is
        // not loaded.
        Handler().postDelayed({
            getBottomSheetFragment(this@HomeActivity)?.apply {
                loadContent(getString)
            }
        }, 1000)
    }

    private fun showSuggestionFragment() {
        val fragmentManager = supportFragmentManager.beginTransaction()
        var suggestionsFragment = findProfileFragment()
        if (suggestionsFragment == null) suggestionsFragment = LinksSuggestionFragment()
        if (!suggestionsFragment!!.isAdded) {
            fragmentManager.add(R.id.suggestionFragmentContainer, suggestionsFragment)
        }
        fragmentManager.i()
    }

    private fun unlockDrawer() {
        drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    // Keeps the bottom sheet and the browser in step with the soft keyboard height.
    private fun initKeyboardHeightWatcher() {
        consentHelper = g.e.a.a(this)
        consentHelper?.e(object : g.e.a.a.a_2 {
            override fun a(i: Int) {
                getBottomSheetFragment(this@HomeActivity)?.apply {
                    // Height events that arrive while the sheet fragment is not attached are
                    // dropped.
                    if (isAdded) {
                        // Any height above zero counts as a visible keyboard; zero or a negative
                        // value is treated as hidden.
                        val keyboardVisible = i > 0
                        // This check must run before setKeepOpen below, because that call clears
                        // the keep-open flag when the keyboard hides and getKeepOpen would then be
                        // false.
                        if (!keyboardVisible && getKeepOpen() && getViewModel(this@HomeActivity).isBrowserOpen())
                            getBrowserSession(this@HomeActivity)?.onKeyboardHidden()
                        setKeepOpen(keyboardVisible)
                        // Read after setKeepOpen so it reflects the updated state; a missing
                        // fragment counts as closed.
                        val isOpen = getBottomSheetFragment(this@HomeActivity)?.isOpen() ?: false
                        // A closed sheet receives the height only when the keyboard hides, so it
                        // is never given a positive keyboard height.
                        if (isOpen || !keyboardVisible) getBottomSheetFragment(this@HomeActivity)?.updateKeyboardHeight(i)
                        getBottomSheetFragment(this@HomeActivity)?.onKeyboardVisibilityChanged(keyboardVisible)
                        getBrowserSession(this@HomeActivity)?.onKeyboardStateChanged(keyboardVisible, isOpen)
                    }
                }
            }
        })
    }

    private fun onExpandRoomEvent(expandRoomEvent: HomeViewModel.ExpandRoomEvent) {
        findBottomSheetFragment()?.apply {
            expandRoom(expandRoomEvent.openKeyboard, true)
        }
        if (expandRoomEvent.hideSuggestion)
            // The suggestion is hidden only when the event asks for it, and only after the room
            // has been expanded.
            findBottomSheetFragment()?.e1()
    }
    companion object {
        fun applyFragmentAnimation(activity: HomeActivity, animate: Boolean) {
            activity.closeNavigationDrawer(animate)
        }

        fun loadUrlWithMode(
            activity: HomeActivity,
            url: String,
            autoDetectDesktop: Boolean
        ) {
            activity.openUrl(url, autoDetectDesktop)
        }

        fun openSession(activity: HomeActivity, id: String) {
            activity.openSession(id)
        }

        fun onHeaderBarClicked(activity: HomeActivity) {
            activity.hideBottomSheetContent()
        }
    }
}
