/*
 * Runs the home screen and passes events between a home view model, two activity-scoped shared
 * view models and the child fragments it places in fixed containers: feature list, home search,
 * favourites, link suggestions, a search fragment for the browser and a chat bottom sheet.
 * onCreate builds the home view model from launch extras. applyViewState then adds the fragments,
 * binds the drawer header views, subscribes the observers and only after that attaches listeners
 * that use those views. Observers turn view-model events into fragment calls, drawer-menu updates
 * and activity launches, and the interface callbacks carry events the other way. Activity results
 * are handled first for request 879, then by result code and request code.
 */
package com.renridex.pop.home.view.activity

import android.animation.Animator
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import com.renridex.pop.R
import com.renridex.pop.addcontact2.AddContactDialogFragment
import com.renridex.pop.addcontact2.HomeSearchFragment
import com.renridex.pop.addcontact2.HomeSearchListener
import com.renridex.pop.appLock.view.activity.AppLockActivity
import com.renridex.pop.appLock.view.activity.AppLockSettingsActivity
import com.renridex.pop.bottomSheet.view.fragment.ChatBottomSheetFragment
import com.renridex.pop.browser.BrowserUiViewModel
import com.renridex.pop.browser.SaveSendAction
import com.renridex.pop.browser.SearchTabViewModel
import com.renridex.pop.browser.callback.BrowserSearchView
import com.renridex.pop.browser.search.item.ChatResultItem
import com.renridex.pop.browser.search.item.PageResultItem
import com.renridex.pop.browser.search.item.WebAppSearchItem
import com.renridex.pop.capture.model.ChatRoomViewModel
import com.renridex.pop.favourite.FavouriteFragment
import com.renridex.pop.favourite.view.FavouriteView
import com.renridex.pop.favourite.viewmodel.ServicePickerViewModel
import com.renridex.pop.feature.tabs.HomeViewModel
import com.renridex.pop.feature.tabs.HomeViewModelFactory
import com.renridex.pop.featureInfo.view.activity.FeatureAdBlockerActivity
import com.renridex.pop.featureInfo.view.activity.FeatureInfoActivity
import com.renridex.pop.featureInfo.view.activity.FeatureTrackerShieldActivity
import com.renridex.pop.featureInfo.view.activity.SearchFeatureInfoActivity
import com.renridex.pop.featurelist.view.fragment.FeatureListFragment
import com.renridex.pop.featurelist.view.fragment.FeatureTitleListener
import com.renridex.pop.g.cache.action.SearchFragment
import com.renridex.pop.g.cache.action.SearchResultData
import com.renridex.pop.home.view.custom.ToastType
import com.renridex.pop.home.view.custom.TutorialContainerView
import com.renridex.pop.invite.InviteChannel
import com.renridex.pop.invite2.OpenInvite
import com.renridex.pop.invite2.OpenInviteLink
import com.renridex.pop.legalDocument.view.activity.LegalDocumentActivity
import com.renridex.pop.links.suggestion.ui.LinksSuggestionFragment
import com.renridex.pop.linksSuggestion.view.activity.LinksSuggestionSettingsActivity
import com.renridex.pop.listener.BaseView
import com.renridex.pop.medialibrary.view.activity.MediaLibraryActivity
import com.renridex.pop.model.OpenBrowser
import com.renridex.pop.onboarding.view.activity.OnboardingProfileActivity
import com.renridex.pop.onboarding.view.activity.OnboardingRoomActivity
import com.renridex.pop.onboarding.view.activity.OnboardingStepsActivity
import com.renridex.pop.profile.view.activity.ProfileActivity
import com.renridex.pop.roomselector.view.RoomSelectorView
import com.renridex.pop.services.ServiceManager
import com.renridex.pop.servicepicker.view.activity.ServicePickerActivity
import com.renridex.pop.settings.view.activity.SettingsActivity
import com.renridex.pop.suggestions.callback.SuggestionFeedListener
import com.renridex.pop.utils.KeyboardUtils
import com.renridex.pop.utils.dpToPx
import com.renridex.pop.utils.setMargins
import com.renridex.pop.utils.setMarginsPx
import com.renridex.pop.view.activity.BaseActivity
import com.renridex.pop.view.activity.BaseActivity.StatusBarColor
import com.renridex.poplib.helpers.ImageLoader
import com.renridex.poplib.manager.Feature
import com.renridex.poplib.manager.LockMode
import com.renridex.poplib.manager.POPAnalyticsManager
import com.renridex.poplib.manager.POPFeatureManager
import com.renridex.poplib.manager.POPServiceIconManager
import com.renridex.poplib.manager.POPSharedPreferencesManager
import com.renridex.poplib.manager.POPSuggestionManager
import com.renridex.poplib.model.realmPersisted.SessionR
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import io.github.florent37.shapeofview.shapes.RoundRectView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.navigation.NavigationView
import com.google.firebase.perf.FirebasePerformance
import androidx.core.view.isVisible
import io.realm.Realm
import kotlinx.android.synthetic.main.activity_home.*
import org.jetbrains.anko.sdk21.coroutines.onClick
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import com.hold1.keyboardheightprovider.KeyboardHeightProvider

/**
 * Child fragments are looked up by type in supportFragmentManager rather than held in fields, and
 * calls made through those lookup helpers are safe calls that do nothing while the fragment is
 * absent or its add has not run yet. The overrides near the end are this class's side of the
 * callback interfaces it implements. Most of them forward straight to a view model or to one of
 * those fragments.
 */
class HomeActivity : BaseActivity(), BaseView, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks, DrawerLayout.DrawerListener, BrowserSearchView, FavouriteView, RoomSelectorView, FeatureTitleListener, SuggestionFeedListener, HomeSearchListener {

    // Local ViewModel
    private lateinit var viewModel: HomeViewModel
    // Shared ViewModels
    private lateinit var browserSharedViewModel: BrowserUiViewModel
    private lateinit var favouriteSharedViewModel: ServicePickerViewModel
    /**
     * Last collapse fraction given to updateAppBarScroll, from 0 (header expanded) to 1
     * (collapsed). updateAppBarScroll compares each new fraction with it to decide whether the
     * offsets must be applied again, and closeBrowserView sets it back to 0.
     */
    private var headerCollapseFraction: Float = 0f

    /**
     * Queued phone invite, filled by openChat or from the EXTRA_OPEN_INVITE extra in
     * handleInviteResult. sendPendingInvites sends it at most once and then sets it back to null.
     */
    private var pendingInvite: OpenInvite? = null
    /**
     * Queued link-share invite from the EXTRA_OPEN_INVITE_LINK extra, sent and cleared the same
     * way as pendingInvite. Its channel is stored as an ordinal into InviteChannel.values().
     */
    private var pendingShareInvite: OpenInviteLink? = null

    /**
     * Assigned in setupNavigationHeader. Until then every drawer call goes through a safe call and
     * does nothing, and isNavigationDrawerOpen reports false.
     */
    private var drawerLayout: DrawerLayout? = null

    // The navigation header's views, assigned in setupNavigationHeader.
    private lateinit var loggedLayout: RelativeLayout
    private lateinit var fullNameTextView: TextView
    private lateinit var profilePictureImageView: ImageView
    private lateinit var backWebViewImageButton: ImageButton
    private lateinit var forwardWebViewImageButton: ImageButton
    private lateinit var bookmarkWebViewImageButton: ImageButton
    private lateinit var reloadWebViewImageButton: ImageButton
    private lateinit var browserNavigationLayout: RelativeLayout
    private lateinit var favIconImageView: ImageView
    private lateinit var favIconAddFavouriteButtonLayout: FrameLayout
    private lateinit var favIconGoHomeButtonLayout: FrameLayout

    /**
     * Read and written through getKeepOpen and setKeepOpen. The keyboard watcher stores whether
     * the soft keyboard was visible at its last height change, so a true value followed by a zero
     * height marks the moment the keyboard closes.
     */
    private var isMenuOpen: Boolean = false
    /**
     * Set by onNewIntent and consumed once in onResume, so the drawer closes and the keyboard
     * hides only after the activity is back in the foreground.
     */
    private var closeOnboardingAfterAuth: Boolean = false
    /**
     * Null until initKeyboardHeightWatcher runs.
     */
    private var consentHelper: KeyboardHeightProvider? = null
    /**
     * Vertical offset last handled by onAppBarOffsetChanged. A repeated offset is ignored, and the
     * starting value of -1 lets the first callback force the header fully collapsed when the chat
     * sheet is already full screen.
     */
    private var currentRequest: Int = -1
    /**
     * Backing map for findCachedView, created on first use and keyed by view id. A null entry is
     * looked up again on the next call.
     */
    private var viewCache: HashMap<Int, View?>? = null

    // Fades the new-tab card in at the screen centre, then scales it up before resetting the views.
    private fun navigateToSearchFromNewTab() {
        // The scrim stays transparent for the whole transition and is set back to black_60 in
        // finishTransition. scrollBarFadeDuration gets the same 300 ms used by each animation
        // step.
        drawerLayout?.setScrimColor(Color.TRANSPARENT)
        drawerLayout?.scrollBarFadeDuration = 300
        val visibleFrame = Rect()
        val decor = window.decorView
        decor.getWindowVisibleDisplayFrame(visibleFrame)
        // The card is half the window width and half the height below the visible frame's top, and
        // it is then centred in the full window. Example: a 1080x2340 px window with the frame top
        // at 90 gives a 540x1125 card placed at x=270, y=607.5.
        findViewById<RoundRectView>(R.id.transitionNewTabView).layoutParams.width = decor.width / 2
        findViewById<RoundRectView>(R.id.transitionNewTabView).layoutParams.height = (decor.height - visibleFrame.top) / 2
        findViewById<RoundRectView>(R.id.transitionNewTabView).x = (decor.width - findViewById<RoundRectView>(R.id.transitionNewTabView).layoutParams.width) / 2f
        findViewById<RoundRectView>(R.id.transitionNewTabView).y = (decor.height - findViewById<RoundRectView>(R.id.transitionNewTabView).layoutParams.height) / 2f
        findViewById<RoundRectView>(R.id.transitionNewTabView).setBottomLeftRadiusDp(20f)
        findViewById<RoundRectView>(R.id.transitionNewTabView).setBottomRightRadiusDp(20f)
        findViewById<RoundRectView>(R.id.transitionNewTabView).setTopLeftRadiusDp(20f)
        findViewById<RoundRectView>(R.id.transitionNewTabView).setTopRightRadiusDp(20f)
        // The card starts nearly transparent over the opaque background, and the animate() call
        // below fades it to full alpha over 300 ms before its listener chains the expand step.
        findViewById<RoundRectView>(R.id.transitionNewTabView).alpha = 0.1f
        findViewById<RoundRectView>(R.id.transitionNewTabView).visibility = View.VISIBLE
        findViewById<RoundRectView>(R.id.transitionNewTabView).requestLayout()
        findViewById<RoundRectView>(R.id.transitionNewTabView).invalidate()
        findViewById<View>(R.id.backgroundTransitionNewTabView).visibility = View.VISIBLE
        findViewById<View>(R.id.backgroundTransitionNewTabView).alpha = 1f
        findViewById<RoundRectView>(R.id.transitionNewTabView).animate()
            .alpha(1f)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator?) { expandTransition() }
                override fun onAnimationCancel(animation: Animator?) { expandTransition() }
                override fun onAnimationRepeat(animation: Animator?) {}
                override fun onAnimationStart(animation: Animator?) {}
                // Runs on both end and cancel, so an interrupted fade still goes on to the expand
                // step. The background fades out while the card grows to 2.2 times its size, both
                // over 300 ms.
                private fun expandTransition() {
                    findViewById<View>(R.id.backgroundTransitionNewTabView).animate().alpha(0f).setDuration(300)
                    findViewById<RoundRectView>(R.id.transitionNewTabView).animate()
                        .scaleX(2.2f)
                        .scaleY(2.2f)
                        .setListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator?) {}
                            override fun onAnimationRepeat(animation: Animator?) {}
                            override fun onAnimationEnd(animation: Animator?) { finishTransition(this) }
                            override fun onAnimationCancel(animation: Animator?) { finishTransition(this) }
                            // Undoes what the transition changed (scrim colour, scale, both views
                            // made GONE) before it toggles search in the view model and sets the
                            // pale grey status bar. The card is left at scale 1 and GONE, ready
                            // for the next transition.
                            private fun finishTransition(animatorListener: Animator.AnimatorListener) {
                                drawerLayout?.setScrimColor(resources.getColor(R.color.black_60))
                                findViewById<RoundRectView>(R.id.transitionNewTabView).scaleX = 1f
                                findViewById<RoundRectView>(R.id.transitionNewTabView).scaleY = 1f
                                findViewById<RoundRectView>(R.id.transitionNewTabView).visibility = View.GONE
                                findViewById<View>(R.id.backgroundTransitionNewTabView).visibility = View.GONE
                                findViewById<RoundRectView>(R.id.transitionNewTabView).animate().setListener(animatorListener)
                                viewModel.toggleSearch()
                                applyStatusBarColor(StatusBarColor.PALE_GREY)
                            }
                        })
                        .setDuration(300)
                }
            })
            .setDuration(300)
        // The drawer close is requested right after the fade starts, not after the transition
        // ends, so both run at the same time. It does nothing if the drawer is already closed.
        closeNavigationDrawer(closeWithAnimation = true)
    }

    /**
     * Applies one history state from the view model: the red-dot flag picks between two drawable
     * ids, then the item's visibility and the switch position are set. Setting isChecked in code
     * does not trigger the switch's click listener from setupListeners, so the value is not
     * written back to the view model.
     */
    private fun updateHistoryFeatureItem(isVisible: Boolean, isEnabled: Boolean, showRedDot: Boolean) {
        val nav = findViewById<NavigationView>(R.id.navigationView)
        val historyFeatureMenuItem = nav.menu.findItem(R.id.home_drawer_history_feature)
        val historyFeatureSwitch = historyFeatureMenuItem.actionView.findViewById<SwitchCompat>(R.id.switcher)
        if (showRedDot) historyFeatureMenuItem.setIcon(2131231002)
        else historyFeatureMenuItem.setIcon(2131231003)
        historyFeatureMenuItem.isVisible = isVisible
        historyFeatureSwitch.isChecked = isEnabled
    }

    private fun syncViewModelSession() {
        // Pushes the view model's browser-opened flag into the search fragment. Nothing happens if
        // that fragment has not been added yet.
        findSearchFragment()?.setBrowserOpened(viewModel.isBrowserOpened())
    }

    // Whitelisted features are shown faded and without their switch.
    private fun applyWhitelistStyle(isWhitelisted: Boolean, menuItem: MenuItem) {
        if (isWhitelisted) {
            // 127 is about half of the 255 used in the other branch, so whitelisted items look
            // faded. The colour span runs from 0 to the title's length, so it recolours the whole
            // title.
            menuItem.icon.alpha = 127
            menuItem.actionView.visibility = View.GONE
            val spannableString = SpannableString(menuItem.title)
            spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.main_purple_50)), 0, spannableString.length, 0)
            menuItem.setTitle(spannableString)
        } else {
            menuItem.icon.alpha = 255
            menuItem.actionView.visibility = View.VISIBLE
            val spannableString = SpannableString(menuItem.title)
            spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.main_purple)), 0, spannableString.length, 0)
            menuItem.setTitle(spannableString)
        }
    }

    /**
     * Switches the shared browser view model to SERVICE search mode, sets the grey status bar and
     * hides the bottom sheet's soft input through setBottomSheetVisible(false).
     */
    private fun selectServiceTab() {
        browserSharedViewModel.setSearchMode(SearchTabViewModel.SearchMode.SERVICE)
        applyStatusBarColor(StatusBarColor.PALE_GREY)
        setBottomSheetVisible(false)
    }

    /**
     * Maps a collapse fraction onto the header. The tab-count and burger buttons fade with 1 -
     * percent and accept taps only at exactly 0. The title image moves from a 27 dp left margin
     * towards the centre: with a 360 dp header, centerTitleOffset is (360 - 52) / 2 - 27 = 127, so
     * at percent 1 the left margin is 154 dp, which centres the 52 dp collapsed title.
     */
    private fun updateHeaderCollapse(percent: Float) {
        val headerBar = findViewById<RelativeLayout>(R.id.headerBarLayout)
        val centerTitleOffset = (headerBar.width - dpToPx(52f)) / 2f - dpToPx(27f)
        val fullyExpanded = percent == 0f
        findViewById<FrameLayout>(R.id.tabsCountLayout).alpha = 1 - percent
        findViewById<FrameLayout>(R.id.burgerLayout).alpha = 1 - percent
        findViewById<FrameLayout>(R.id.tabsCountLayout).isEnabled = fullyExpanded
        findViewById<FrameLayout>(R.id.burgerLayout).isEnabled = fullyExpanded
        findViewById<ImageView>(R.id.headerTitleImageView).apply {
            setMarginsPx(
                this@HomeActivity.dpToPx(27f) + (centerTitleOffset * percent),
                this@HomeActivity.dpToPx(15f) + (this@HomeActivity.dpToPx(22f) * percent))
            // Width shrinks from 95 dp at percent 0 to 52 dp at percent 1, and height from 19 dp
            // to 11 dp, so at 0.5 the title is 73.5 by 15 dp. The top margin set above grows from
            // 15 dp to 37 dp over the same range.
            layoutParams.width = this@HomeActivity.dpToPx(52f + ((1f - percent) * 43f))
            layoutParams.height = this@HomeActivity.dpToPx(11f + ((1f - percent) * 8f))
        }
        // A single requestLayout on the parent bar applies the margin and size changes made above.
        findViewById<RelativeLayout>(R.id.headerBarLayout).requestLayout()
    }

    /**
     * Same steps as updateHistoryFeatureItem for the shield switch, plus the whitelist styling,
     * which can hide the switch and fade the item.
     */
    private fun updateShieldFeatureItem(isVisible: Boolean, isEnabled: Boolean, isWhitelisted: Boolean, showRedDot: Boolean) {
        val nav = findViewById<NavigationView>(R.id.navigationView)
        val shieldFeatureMenuItem = nav.menu.findItem(R.id.home_drawer_shield_feature)
        val shieldFeatureSwitch = shieldFeatureMenuItem.actionView.findViewById<SwitchCompat>(R.id.switcher)
        if (showRedDot) shieldFeatureMenuItem.setIcon(2131231004)
        else shieldFeatureMenuItem.setIcon(2131231005)
        shieldFeatureMenuItem.isVisible = isVisible
        shieldFeatureSwitch.isChecked = isEnabled
        applyWhitelistStyle(isWhitelisted, shieldFeatureMenuItem)
    }

    /**
     * A null or blank imageUrl falls back to a bundled image. Both paths decode to a bitmap capped
     * at 200x200 dp and hand it, with the page title, to the chat bottom sheet. Nothing is
     * delivered if that fragment is absent.
     */
    private fun loadWebsiteIcon(h: POPSuggestionManager.WebSiteContent) {
        // The sticker title is built once from the page content before either image load starts,
        // and both load callbacks use this value.
        var pageTitle: String? = null
        pageTitle = SessionR.updatePageTitleFromPayload(null, h.title)
        val imageUrl = h.imageUrl
        if (imageUrl.isNullOrBlank()) {
            val glideUrl2: RequestBuilder<Bitmap> = Glide.with(this)
                .asBitmap()
                .load(2131233482)
                .apply(RequestOptions().override(dpToPx(200f), dpToPx(200f)))
            glideUrl2.into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // The sticker uses the page's full URL, position 0.0, 0.0 and no HTML. The
                    // bottom sheet is looked up when the image arrives, not when the load starts.
                    findBottomSheetFragment()?.onStickerSelected(h.fullUrl, 0.0, 0.0, null, pageTitle, resource)
                }

                // The bitmap is not kept anywhere, so there is nothing to release when Glide
                // clears the target.
                override fun onLoadCleared(placeholder: Drawable?) {}
            })
        } else {
            val glideUrl: RequestBuilder<Bitmap> = Glide.with(this)
                .asBitmap()
                .load(h.imageUrl)
                .apply(RequestOptions().override(dpToPx(200f), dpToPx(200f)))
            glideUrl.into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    findBottomSheetFragment()?.onStickerSelected(h.fullUrl, 0.0, 0.0, null, pageTitle, resource)
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            })
        }
    }

    private fun setFullName(name: String) {
        fullNameTextView.text = name
    }

    /**
     * The version text sits in the action view of the nav_log_version menu item. The casts need
     * that action view to be a LinearLayout and the found view to be a TextView; otherwise a
     * ClassCastException is thrown.
     */
    private fun setVersionText(version: String) {
        val nav = findViewById<NavigationView>(R.id.navigationView)
        val menu = nav.menu
        val item = menu.findItem(R.id.nav_log_version)
        val actionView = item.actionView as LinearLayout
        val textView = actionView.findViewById<View>(R.id.menuFooterVersion) as TextView
        textView.text = version
    }

    private fun openBrowserUrl(url: String) {
        browserSharedViewModel.setUrl(url)
        applyStatusBarColor(StatusBarColor.PALE_GREY)
        setBottomSheetVisible(true)
    }

    // Sends and clears any queued phone invite and share invite.
    private fun sendPendingInvites() {
        val invite = pendingInvite
        if (invite != null) {
            // The stored ordinal must be a valid index into InviteChannel.values(). A value
            // outside that range throws ArrayIndexOutOfBoundsException.
            sendInvite(invite.phone, InviteChannel.values()[invite.inviteModeOrdinal])
            // Cleared right after sending, so a later call, such as from a second invite result,
            // does not send the same invite again.
            pendingInvite = null
        }
        val shareInvite = pendingShareInvite
        if (shareInvite != null) {
            // Only the channel comes from the stored ordinal. The remaining fields are passed on
            // as stored, and shareInvitation leaves the phone null.
            shareInvitation(
                InviteChannel.values()[shareInvite.inviteModeOrdinal],
                shareInvite.invitationId,
                shareInvite.sessionUid,
                shareInvite.invitationLinkDomain,
                shareInvite.thumbPublicId,
                shareInvite.shareImageUri
            )
            pendingShareInvite = null
        }
    }


    /**
     * Order matters here. setupNavigationHeader assigns the lateinit header views that
     * setupListeners (inside initViews) reads, so running them the other way round throws
     * UninitializedPropertyAccessException. The feature, search, favourite and suggestion
     * fragments use commit(), which runs later, while showChatBottomSheet uses commitNow and comes
     * last.
     */
    private fun applyViewState() {

        // The cast is non-null, so the layout must contain layoutScrollView. Its current scrollY
        // sets the app bar outline before any scroll listener exists.
        val nestedScrollView = findCachedView(R.id.layoutScrollView) as NestedScrollView

        updateAppBarOutline(nestedScrollView.scrollY)
        applyStatusBarColor(StatusBarColor.PALE_VIOLET)
        adjustScrollViewMargin()

        showFeatureListFragment()
        showSearchFragment()
        showFavouriteFragment()
        showSuggestionFragment()
        setupNavigationHeader()
        observeViewModel()
        initViews()
        showChatBottomSheet()

    }

    /**
     * Keeps a behaviour already set on the app bar or installs a new AppBarLayout.Behavior, then
     * gives it a NoDragBehavior drag callback. Because the behaviour is assigned back before the
     * cast, the cast does not fail when none was set.
     */
    private fun setupAppBarBehavior() {
        val appBarLayout = findCachedView(R.id.homeAppBarLayout) as AppBarLayout

        val layoutParams = appBarLayout.layoutParams as CoordinatorLayout.LayoutParams

        val behavior = layoutParams.behavior ?: AppBarLayout.Behavior()
        layoutParams.behavior = behavior

        (layoutParams.behavior as AppBarLayout.Behavior).setDragCallback(NoDragBehavior())
    }

    /**
     * Adds the chat sheet only when a current chat room is stored, and reuses an existing sheet.
     * commitNow runs the add at once, so findBottomSheetFragment finds the sheet straight away,
     * unlike the fragments that applyViewState commits asynchronously.
     */
    private fun showChatBottomSheet() {
        val currentChatRoom = POPSharedPreferencesManager.currentChatRoom
        if (currentChatRoom != null) {
            var bottomSheetFragment = findBottomSheetFragment()
            if (bottomSheetFragment == null) {
                bottomSheetFragment = ChatBottomSheetFragment.newInstance(currentChatRoom)
            }
            if (!bottomSheetFragment.isAdded) {
                val transaction = supportFragmentManager.beginTransaction()
                transaction.add(R.id.bottomSheetFragmentContainer, bottomSheetFragment)
                transaction.commitNow()
            }
        }
    }

    private fun setupNavigationHeader() {
        drawerLayout = findViewById(R.id.drawerLayout)
        // black_60 is the same scrim colour that finishTransition restores after the new-tab
        // animation. Registering this activity as listener sends drawer events to onDrawerOpened
        // and onDrawerStateChanged.
        drawerLayout?.setScrimColor(ContextCompat.getColor(this, R.color.black_60))
        drawerLayout?.addDrawerListener(this)

        (findCachedView(R.id.navigationView) as NavigationView).setItemIconTintList(null)

        // A null icon tint list keeps the menu icons in their own colours. Only the first header
        // view is used, and every header field assigned below is found inside it.
        val headerView = (findCachedView(R.id.navigationView) as NavigationView).getHeaderView(0)

        fullNameTextView = headerView.findViewById(R.id.fullNameTextView)
        profilePictureImageView = headerView.findViewById(R.id.profilePictureImageView)
        loggedLayout = headerView.findViewById(R.id.loggedLayout)

        backWebViewImageButton = headerView.findViewById(R.id.backWebViewImageButton)
        bookmarkWebViewImageButton = headerView.findViewById(R.id.bookmarkWebViewImageButton)
        forwardWebViewImageButton = headerView.findViewById(R.id.forwardWebViewImageButton)
        reloadWebViewImageButton = headerView.findViewById(R.id.reloadWebViewImageButton)

        browserNavigationLayout = headerView.findViewById(R.id.browserNavigationLayout)

        favIconAddFavouriteButtonLayout = headerView.findViewById(R.id.favIconAddFavouriteButtonLayout)
        favIconGoHomeButtonLayout = headerView.findViewById(R.id.favIconGoHomeButtonLayout)
        favIconImageView = headerView.findViewById(R.id.favIconImageView)

        // The drawer starts unlocked. onSheetOpening locks it closed and onSheetCollapsed unlocks
        // it again.
        unlockDrawer()

    }

    /**
     * Routes an invite by channel: SMS, WhatsApp and More each call their own handler (SMS without
     * the image URI), and any other channel does nothing.
     */
    private fun dispatchInvite(
        phone: String?,
        inviteMode: InviteChannel,
        invitationId: String?,
        sessionUid: String?,
        invitationLinkDomain: String?,
        thumbPublicId: String?,
        shareImageUri: Uri?
    ) {
        when (inviteMode) {
            InviteChannel.SMS -> {
                sendInvitationByPhone(phone, invitationId, sessionUid, invitationLinkDomain, thumbPublicId)
            }
            InviteChannel.WhatsApp -> {
                shareInvitationLink(phone, invitationId, sessionUid, invitationLinkDomain, thumbPublicId, shareImageUri)
            }
            InviteChannel.More -> {
                shareInvitationImage(phone, invitationId, sessionUid, invitationLinkDomain, thumbPublicId, shareImageUri)
            }
            else -> {}
        }
    }

    /**
     * Uses anko's onClick, which runs each handler in a coroutine started from the click. The
     * header views it reads must already be assigned by setupNavigationHeader.
     */
    private fun setupListeners() {
        (findCachedView(R.id.burgerLayout) as FrameLayout).onClick {
            openNavigationDrawer()
        }
        loggedLayout.onClick {
            openProfileForResult()
        }
        backWebViewImageButton.onClick {
            // The drawer is closed before every toolbar action.
            closeNavigationDrawer()
            // With no browser fragment the safe call skips the action, and the click does nothing
            // beyond closing the drawer.
            findSearchFragment()?.navigateBack()
        }
        forwardWebViewImageButton.onClick {
            closeNavigationDrawer()
            findSearchFragment()?.navigateForward()
        }
        reloadWebViewImageButton.onClick {
            closeNavigationDrawer()
            findSearchFragment()?.reloadPage()
        }
        bookmarkWebViewImageButton.onClick {
            closeNavigationDrawer()
            postBrowserEvent(SaveSendAction.Save)
        }
        favIconAddFavouriteButtonLayout.onClick {
            closeNavigationDrawer()
            findSearchFragment()?.showAddFavouriteDialog()
        }
        favIconGoHomeButtonLayout.onClick {
            closeNavigationDrawer()
            findSearchFragment()?.goHome()
        }
        
        val navigationView = findCachedView(R.id.navigationView) as NavigationView
        // handleDrawerMenuItem returns true for every item, which tells NavigationView the tap was
        // handled and shows the item as selected.
        navigationView.setNavigationItemSelectedListener {
            handleDrawerMenuItem(it)
        }
        
        // The sign-up and log-in buttons send the same analytics event and open the same
        // onboarding screen. If the header lacks either button, the safe calls skip it.
        navigationView.getHeaderView(0)?.findViewById<Button>(R.id.signUpButton)?.onClick {
            POPAnalyticsManager.getInstance(application).sendOnboardingFromBurgerMenu()
            openOnboardingProfile()
        }
        
        navigationView.getHeaderView(0)?.findViewById<Button>(R.id.loginButton)?.onClick {
            POPAnalyticsManager.getInstance(application).sendOnboardingFromBurgerMenu()
            openOnboardingProfile()
        }
        
        // Turning a switch on may first ask the user to confirm
        navigationView.menu.findItem(R.id.home_drawer_adblock_feature).actionView.apply {
            findViewById<View>(R.id.switcher).onClick {
                val switchView = it as SwitchCompat
                // CompoundButton toggles before its click listener runs, so isChecked is already
                // the requested state. Turning the switch off, or turning it on while
                // viewModel.isAdblockOff() is false, applies at once; only turning it on with
                // adblock off asks first.
                if (switchView.isChecked) {
                    if (viewModel.isAdblockOff()) {
                        showAlert(
                            getString(R.string.adblock_content_2),
                            getString(R.string.yes),
                            {
                                POPAnalyticsManager.getInstance(application)
                                    .sendPerformanceWarningPopup(true, true)
                                // isChecked is read when the user answers the alert, not when the
                                // click happened.
                                postMainViewUpdate(switchView.isChecked)
                            },
                            getString(R.string.no_thanks),
                            {
                                POPAnalyticsManager.getInstance(application)
                                    .sendPerformanceWarningPopup(false, true)
                                // On refusal the switch is still on from the click, so flipping it
                                // puts it back off without calling postMainViewUpdate.
                                switchView.setChecked(!switchView.isChecked)
                            },
                            false
                        )
                    } else {
                        postMainViewUpdate(switchView.isChecked)
                    }
                } else {
                    postMainViewUpdate(switchView.isChecked)
                }
            }
        }
        
        navigationView.menu.findItem(R.id.home_drawer_shield_feature).actionView.apply {
            findViewById<View>(R.id.switcher).onClick {
                val switchView = it as SwitchCompat
                // Same confirmation flow as the adblock switch, gated by viewModel.isShieldOff()
                // and applied through postSearchUpdate.
                if (switchView.isChecked) {
                    if (viewModel.isShieldOff()) {
                        showAlert(
                            getString(R.string.adblock_content_2),
                            getString(R.string.yes),
                            {
                                POPAnalyticsManager.getInstance(application)
                                    .sendPerformanceWarningPopup(true, false)
                                postSearchUpdate(switchView.isChecked)
                            },
                            getString(R.string.no_thanks),
                            {
                                POPAnalyticsManager.getInstance(application)
                                    .sendPerformanceWarningPopup(false, false)
                                // This reverts the visual toggle only. postSearchUpdate is
                                // not called, so nothing is applied.
                                switchView.setChecked(!switchView.isChecked)
                            },
                            false
                        )
                    } else {
                        postSearchUpdate(switchView.isChecked)
                    }
                } else {
                    postSearchUpdate(switchView.isChecked)
                }
            }
        }
        
        navigationView.menu.findItem(R.id.home_drawer_clear_tabs_on_exit).actionView.apply {
            findViewById<View>(R.id.switcher).onClick {
                val switchView = it as SwitchCompat
                if (switchView.isChecked) {
                    // The confirmation appears only when the option is turned on and the view
                    // model asks for it. Cancelling flips the switch back without saving anything.
                    if (viewModel.shouldShowClearTabsAlert()) {
                        showAlert(
                            getString(R.string.nav_menu_clear_tabs_confirmation),
                            getString(R.string.ok),
                            { viewModel.setClearTabsOnExit(switchView.isChecked) },
                            getString(R.string.cancel),
                            { switchView.setChecked(!switchView.isChecked) },
                            false
                        )
                    } else {
                        viewModel.setClearTabsOnExit(switchView.isChecked)
                    }
                } else {
                    viewModel.setClearTabsOnExit(switchView.isChecked)
                }
            }
        }
        
        // The history, chat and app-lock switches have no confirmation step: each click writes the
        // new checked state straight to the view model.
        navigationView.menu.findItem(R.id.home_drawer_history_feature).actionView.apply {
            findViewById<View>(R.id.switcher).onClick {
                viewModel.setHistoryEnabled((it as SwitchCompat).isChecked)
            }
        }
        
        navigationView.menu.findItem(R.id.home_drawer_chat_feature).actionView.apply {
            findViewById<View>(R.id.switcher).onClick {
                viewModel.setChatEnabled((it as SwitchCompat).isChecked)
            }
        }
        
        navigationView.menu.findItem(R.id.home_drawer_applock_feature).actionView.apply {
            findViewById<View>(R.id.switcher).onClick {
                viewModel.setAppLockEnabled((it as SwitchCompat).isChecked)
            }
        }
    }

    private fun handleDrawerMenuItem(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.home_drawer_add_tab -> {
                // The add-tab item calls viewModel.openHistory() and leaves the drawer open.
                viewModel.openHistory()
            }

            // Reset clears data in the view model, asks the feature list to refresh its features,
            // then closes the drawer.
            R.id.home_drawer_reset -> {
                viewModel.resetAllData()
                findBrowserFragment()?.viewModel?.refreshFeatures()

                closeNavigationDrawer()
            }

            // These items start other screens without closing the drawer here. For settings
            // (request 434), a RESULT_OK carrying EXTRA_FEATURE closes it later in
            // handleActivityResult, and the custom result codes 535 and 635 close it in
            // onActivityResult.
            R.id.home_drawer_applock_settings -> openAppLockSettings()
            R.id.home_drawer_settings -> openSettingsForResult()
            R.id.home_drawer_history -> openHistory()
            R.id.home_drawer_bookmarks -> openMediaLibrary()
            R.id.home_drawer_download -> openDownloadManager()
            R.id.home_drawer_translate -> {
                POPAnalyticsManager.getInstance(application).sendTranslatePageEvent()
                closeNavigationDrawer()
                findSearchFragment()?.translatePage()
            }

            R.id.home_drawer_desktop -> {
                POPAnalyticsManager.getInstance(application).sendOpenDesktopModeEvent()
                closeNavigationDrawer()
                findSearchFragment()?.openDesktopMode()
            }

            R.id.home_drawer_share -> {
                closeNavigationDrawer()
                findSearchFragment()?.sharePage()
            }

            R.id.home_drawer_clear_tabs -> {
                closeNavigationDrawer()
                POPAnalyticsManager.getInstance(application).sendDeleteAllTabsEvent()
                viewModel.clearAndCaptureAllTabs()
            }
        }
        return true
    }

    /**
     * Adds the FavouriteFragment only if none is attached yet. The transaction is committed even
     * when it is empty, and because commit() is asynchronous, findInviteFragment may still return
     * null right after this returns.
     */
    private fun showFavouriteFragment() {
        val ft = supportFragmentManager.beginTransaction()
        var inviteFragment = findInviteFragment()
        if (inviteFragment == null) inviteFragment = FavouriteFragment()

        if (!inviteFragment!!.isAdded) {
            ft.add(R.id.favouriteFragmentContainer, inviteFragment)
        }
        ft.commit()
    }

    private fun postBrowserEvent(type: SaveSendAction) {
        browserSharedViewModel.sendType(type)
    }

    /**
     * Same reuse-or-add pattern for the FeatureListFragment in featureListFragmentContainer.
     */
    private fun showFeatureListFragment() {
        val traffic = supportFragmentManager.beginTransaction()
        var browserFragment = findBrowserFragment()
        if (browserFragment == null) browserFragment = FeatureListFragment()
        if (!browserFragment!!.isAdded) {
            traffic.add(R.id.featureListFragmentContainer, browserFragment)
        }
        traffic.commit()
    }

    /**
     * Hides the search fragment without removing it, so showBrowserFragment can show it again.
     * executePendingTransactions first lets findSearchFragment see fragments from earlier commit()
     * calls. runOnCommit hides the loading indicator once the transaction runs, even when nothing
     * was hidden. Afterwards the sheet is told its slide is 0 and headerCollapseFraction is reset
     * to 0.
     */
    private fun closeBrowserView() {
        supportFragmentManager.executePendingTransactions()
        val transaction = supportFragmentManager.beginTransaction().apply {
            runOnCommit {
                hideLoading()
            }
        }
        showLoading(R.color.main_purple)

        findSearchFragment()?.let {
            if (it.isAdded) {
                browserSharedViewModel.hideTabs()
                // The view is hidden directly as well as through the transaction, so it disappears
                // before the asynchronous commit runs.
                it.view?.let { it1 -> it1.isVisible = false }
                transaction.hide(it)
            }
        }
        applyStatusBarColor(BaseActivity.StatusBarColor.PALE_VIOLET)
        setBottomSheetVisible(false)
        transaction.commit()

        findBottomSheetFragment()?.onSlidePercentChanged(0f)
        headerCollapseFraction = 0f
    }

    /**
     * Uses the synthetic view properties from activity_home. The tab-count button opens search, a
     * tap on the header bar collapses a full-screen sheet, app bar offsets drive the header
     * collapse and scrolling drives the outline.
     */
    private fun initViewListeners() {
        tabsCountLayout.onClick {
            viewModel.openSearch()
        }
        headerBarLayout.onClick {
            hideBottomSheetContent()
        }
        homeAppBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            onAppBarOffsetChanged(verticalOffset)
        })
        layoutScrollView.setOnScrollChangeListener { _: NestedScrollView?, _: Int, scrollY: Int, _: Int, _: Int ->
            updateAppBarOutline(scrollY)
        }

        setupAppBarBehavior()
    }

    /**
     * Reuse-or-add for the HomeSearchFragment, which findFeatureFragment returns. It is committed
     * asynchronously like the other home fragments.
     */
    private fun showSearchFragment() {
        val fragmentManager = supportFragmentManager.beginTransaction()
        var searchFragment = findFeatureFragment()
        if (searchFragment == null) searchFragment = HomeSearchFragment()
        if (!searchFragment!!.isAdded) {
            fragmentManager.add(R.id.homeSearchFragmentContainer, searchFragment)
        }
        fragmentManager.commit()
    }

    private fun lockDrawer() {
        drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    private fun initViews() {
        initKeyboardHeightWatcher()
        initViewListeners()
        setupListeners()
    }

    /**
     * The bottom sheet is looked up when the one-second delay ends, so a sheet added in the
     * meantime still receives the session. Handler() binds to the calling thread's looper.
     */
    private fun scheduleBottomSheetLoad(getString: String) {
        Handler().postDelayed({
            findBottomSheetFragment()?.apply {
                showSessionInOverlay(getString)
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
        fragmentManager.commit()
    }

    private fun unlockDrawer() {
        drawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    // Keeps the bottom sheet and the browser in step with the soft keyboard height.
    private fun initKeyboardHeightWatcher() {
        // Created once per onCreate, and onResume and onPause forward to it. Its listener is the
        // only caller of setKeepOpen in this class.
        consentHelper = KeyboardHeightProvider(this)
        consentHelper?.addKeyboardListener(object : KeyboardHeightProvider.KeyboardListener {
            override fun onHeightChanged(i: Int) {
                findBottomSheetFragment()?.apply {
                    if (isAdded) {
                        val keyboardVisible = i > 0
                        // The height is in pixels, and 0 means hidden. Focus mode is cleared only
                        // on a visible-to-hidden change while the browser is open, because
                        // getKeepOpen still holds the previous visibility until setKeepOpen runs
                        // on the next line.
                        if (!keyboardVisible && getKeepOpen() && this@HomeActivity.viewModel.isBrowserOpened())
                            findSearchFragment()?.clearFocusMode()
                        setKeepOpen(keyboardVisible)
                        val isOpen = findBottomSheetFragment()?.isFullScreen() ?: false
                        // The margin follows the keyboard only when the sheet is full screen or
                        // the keyboard has closed. Example: a 900 px keyboard over a half-open
                        // sheet leaves the margin unchanged, and closing the keyboard then sets
                        // the margin to 0.
                        if (isOpen || !keyboardVisible) findBottomSheetFragment()?.setBottomMargin(i.toFloat())
                        findBottomSheetFragment()?.onKeyboardToggled(keyboardVisible)
                        findSearchFragment()?.setInputState(keyboardVisible, isOpen)
                    }
                }
            }
        })
    }

    /**
     * The sheet opens its session input, with or without the keyboard as the event says, then
     * clears its input chat state when the event asks to hide the suggestion.
     */
    private fun onExpandRoomEvent(expandRoomEvent: HomeViewModel.ExpandRoomWithKeyboardEvent) {
        findBottomSheetFragment()?.apply {
            toggleSessionInput(expandRoomEvent.openKeyboard, true)
        }
        if (expandRoomEvent.hideSuggestion)
            findBottomSheetFragment()?.clearInputChatState()
    }
    /**
     * Static entry points that take the activity as an argument and call its private members, for
     * callers that hold an activity reference.
     */
    companion object {
        /**
         * Only closes the drawer, animated when animate is true.
         */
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

    // Subscribes the activity to the home view model's live data and passes each change on to the views.
    private fun observeViewModel() {
        // Observers use this activity as lifecycle owner, so they receive values only while it is
        // at least started and are removed when it is destroyed. A new browser event syncs the
        // browser-opened flag to the search fragment and refreshes the sheet's room fragments.
        viewModel.openBrowserEvent.observe(this) {
            syncViewModelSession()
            findBottomSheetFragment()?.updateRoomFragments()
        }
        // The emitted value is not used; the current opened flag is read from the view model
        // instead.
        viewModel.updateAdBlockSwitchState.observe(this) {
            browserSharedViewModel.setOpened(viewModel.isBrowserOpened())
        }
        viewModel.openNewsShortCut.observe(this) {
            // If the link suggestions fragment is absent, the safe call drops the change. The
            // value is not replayed later, since this observer has already received it.
            findProfileFragment()?.viewModel?.onCategoriesChanged()
        }
        // A data reset refreshes the home search fragment's view model.
        viewModel.resetData.observe(this) {
            findFeatureFragment()?.viewModel?.refresh()
        }
        viewModel.selectedSearchProvider.observe(this) { providerId ->
            findFeatureFragment()?.viewModel?.setSearchProvider(providerId)
        }
        viewModel.toastMessage.observe(this) { resId ->
            showMessage(resId)
        }
        viewModel.roomInfo.observe(this) {
            showRoomInBottomSheet(it.roomUid, it.roomName)
        }
        viewModel.expandRoom.observe(this) { event ->
            onExpandRoomEvent(event)
        }

        // Posted to the handler instead of run inline, so the session is handled after the current
        // observer dispatch has finished.
        viewModel.session.observe(this) {
            Handler().post(SessionUidRunnable(it, this))
        }
        viewModel.tabsCount.observe(this) { count ->
            findViewById<TextView>(R.id.tabsCountTextView).text = (count.toString())
        }
        // Three routes into the browser: an opened session, a shortcut URL with its desktop flag,
        // and a loaded URL. Each one goes through the shared browser view model and shows the
        // sheet's input.
        viewModel.openedSession.observe(this) {
            openSession(it)
        }
        viewModel.loadUrlShortcut.observe(this) { uiEvent ->
            openUrl(uiEvent.url, uiEvent.desktopMode)
        }
        viewModel.browserLoadedUrl.observe(this) { url ->
            openBrowserUrl(url)
        }
        // A change to the tab ids closes every tab in the shared browser view model and hides the
        // sheet's input.
        viewModel.tabUids.observe(this) {
            resetBrowserState()
        }
        viewModel.search.observe(this) {
            selectServiceTab()
        }
        viewModel.homeSearch.observe(this) {
            navigateToSearchFromNewTab()
        }
        // true shows or adds the search fragment, and false hides it; see
        // updateBottomSheetVisibility.
        viewModel.browserOpened.observe(this) { opened ->
            updateBottomSheetVisibility(opened)
        }
        // Refreshes which browser actions appear in the drawer.
        viewModel.refresh.observe(this) {
            updateBrowserMenuItems()
        }
        viewModel.userName.observe(this) { name ->
            setFullName(name)
        }
        viewModel.version.observe(this) { version ->
            setVersionText(version)
        }
        viewModel.userId.observe(this) { userId ->
            loadProfilePicture(userId)
        }
        // The value is passed to openUrl(url), which hands it back to viewModel.openUrl.
        viewModel.title.observe(this) { url ->
            openUrl(url)
        }
        // Going to onboarding hides the browser fragment.
        viewModel.onboarding.observe(this) {
            closeBrowserView()
        }
        viewModel.contactDialog.observe(this) { result ->
            showContactAddResult(result.success, result.username)
        }
        viewModel.newTab.observe(this) { event ->
            browserSharedViewModel.sendEvent(event)
        }
        viewModel.settings.observe(this) {
            openSettingsForResult()
        }
        viewModel.history.observe(this) {
            openHistory()
        }
       // App-lock setup starts AppLockActivity under request 879, whose reply is handled at the
       // top of onActivityResult.
       viewModel.appLockSetup.observe(this) {
            launchAppLockReset()
        }
       viewModel.resetTabs.observe(this) {
            resetBrowserUi()
        }
        viewModel.webSiteContent.observe(this) { content ->
            loadWebsiteIcon(content)
        }
        // Each of the following observers shows or hides exactly one drawer menu item: history,
        // add tab, download, bookmarks, reset and app-lock settings, in that order.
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

        viewModel.adsEnabled.observe(this) { visible ->
            findViewById<NavigationView>(R.id.navigationView)
                .menu.findItem(R.id.home_drawer_reset).isVisible = visible
        }
        viewModel.appLockHidden.observe(this) { visible ->
            findViewById<NavigationView>(R.id.navigationView)
                .menu.findItem(R.id.home_drawer_applock_settings).isVisible = visible
        }
        // The five badge flags go to the feature badge images, and the burger-menu flag swaps the
        // bell icon.
        viewModel.featureBadges.observe(this) { state ->
            updateBadges(
                state.showAutoDelete,
                state.showAdblocker,
                state.showShield,
                state.showHistory,
                state.showChat,
            )
            setNotificationDotVisible(state.showBurgerMenuRedDot)
        }
        // A switcher update reaches the feature list by asking it to refresh its features.
        viewModel.featureSwitchersUpdate.observe(this) {
            // If no feature list is present, the feature refresh is skipped.
            findBrowserFragment()?.viewModel?.refreshFeatures()
        }
        // The drawer closes before the feature screen opens. onFeatureSelected throws if the name
        // is not a Feature constant.
        viewModel.openFeatureInfo.observe(this) { info ->
            closeNavigationDrawer()
            onFeatureSelected(info.name)
        }
        viewModel.browserTabsEnabled.observe(this) { enabled ->
            findViewById<FrameLayout>(R.id.tabsCountLayout)
                .visibility = if (enabled) View.VISIBLE else View.GONE
        }
        // true shows the welcome message and hides home search; see updateWelcomeVisibility.
        viewModel.searchDisabled.observe(this) { shouldShowWelcomeMessage ->
            updateWelcomeVisibility(shouldShowWelcomeMessage)
        }
        // Adblock and shield carry a whitelist flag, while history, clear-tabs-on-exit, chat and
        // app-lock do not, so only the first two can be faded by applyWhitelistStyle.
        viewModel.adblockState.observe(this) { state ->
            setAdblockFeatureState(
                state.isVisible,
                state.isEnabled,
                state.isWhitelisted,
                state.showRedDot,
            )
        }
        viewModel.shieldState.observe(this) { state ->
            updateShieldFeatureItem(
                state.isVisible,
                state.isEnabled,
                state.isWhitelisted,
                state.showRedDot,
            )
        }
        viewModel.browserState.observe(this) { state ->
            setClearTabsOnExitState(state.isVisible, state.isEnabled, state.showRedDot)
        }
        viewModel.historyState.observe(this) { state ->
            updateHistoryFeatureItem(state.isVisible, state.isEnabled, state.showRedDot)
        }
        viewModel.chatState.observe(this) { state ->
            setChatFeatureState(
                state.isVisible,
                state.isEnabled,
                state.showRedDot,
            )
        }
        viewModel.appLockState.observe(this) { state ->
            setAppLockFeatureState(
                state.isVisible,
                state.isEnabled,
                state.showRedDot,
            )
        }
        // Both of these observers start onboarding screens with the slide-in-from-top transition.
        viewModel.showOnboarding.observe(this) {
            openOnboardingProfile()
        }
        viewModel.createRoom.observe(this) {
            openOnboardingRoom()
        }
    }

    /**
     * The lookup helpers scan only fragments attached directly to supportFragmentManager, in
     * order, and return the first one of the type. A fragment whose commit() has not run yet is
     * not found.
     */
    private fun findBottomSheetFragment(): ChatBottomSheetFragment? {
        return supportFragmentManager.fragments.filterIsInstance<ChatBottomSheetFragment>().firstOrNull()
    }

    private fun adjustScrollViewMargin() {
        // Leave space at the bottom of the home components for the chat button
        val scrollView = findViewById<NestedScrollView>(R.id.layoutScrollView)
        // The bottom margin is 68 when chat is enabled and 0 otherwise. Only applyViewState and
        // restoreLayout call this, so a change to chat takes effect on the margin when one of them
        // runs.
        val bottomMargin = if (viewModel.isChatEnabled()) 68f else 0f
        scrollView.setMargins(bottom = bottomMargin)
        findViewById<NestedScrollView>(R.id.layoutScrollView).requestLayout()
    }

    /**
     * The SearchFragment is added by showBrowserFragment and afterwards only hidden or shown, so
     * once added it keeps being found.
     */
    private fun findSearchFragment(): SearchFragment? {
        return supportFragmentManager.fragments.filterIsInstance<SearchFragment>().firstOrNull()
    }

    /**
     * No tag is given, so the dialog cannot be looked up later by tag.
     */
    private fun showFeatureDialog() {
        AddContactDialogFragment.newInstance().show(supportFragmentManager, null)
    }

    /**
     * Both outcomes show a single OK alert with no action. The failure text is formatted with the
     * username.
     */
    private fun showContactAddResult(success: Boolean, username: String) {
        if (success) {
            showAlert(
                getString(R.string.add_contact_success),
                getString(R.string.ok),
                null,
                null,
                null
            )
        } else {
            showAlert(
                getString(R.string.add_contact_failure, username),
                getString(R.string.ok),
                null,
                null,
                null
            )
        }
    }

    /**
     * Returns the FavouriteFragment placed by showFavouriteFragment.
     */
    private fun findInviteFragment(): FavouriteFragment? {
        return supportFragmentManager.fragments.filterIsInstance<FavouriteFragment>().firstOrNull()
    }

    /**
     * Returns the FeatureListFragment placed by showFeatureListFragment.
     */
    private fun findBrowserFragment(): FeatureListFragment? {
        return supportFragmentManager.fragments.filterIsInstance<FeatureListFragment>().firstOrNull()
    }

    /**
     * Counterpart of closeBrowserView: it reuses the search fragment and shows it if present, or
     * else adds a new one to containerFragmentLayout. The view is made visible directly because
     * closeBrowserView hides it directly. openTabs runs right after commit(), before the
     * transaction has executed.
     */
    private fun showBrowserFragment() {

        supportFragmentManager.executePendingTransactions()

        val transaction = supportFragmentManager.beginTransaction()

        // Hide the loading indicator once the transaction has been committed
        transaction.runOnCommit { hideLoading() }
        showLoading(R.color.main_purple)

        // Check if the fragment is there and reuse it
        val fragment = findSearchFragment() ?: SearchFragment()
        if (fragment.isAdded) {
            fragment.view?.let { it.isVisible = true }
            transaction.show(fragment)
        } else {
            transaction.add(R.id.containerFragmentLayout, fragment)
        }

        transaction.commit()

        browserSharedViewModel.openTabs()
    }

    /**
     * Returns the HomeSearchFragment placed by showSearchFragment.
     */
    private fun findFeatureFragment(): HomeSearchFragment? {
        return supportFragmentManager.fragments.filterIsInstance<HomeSearchFragment>().firstOrNull()
    }

    /**
     * The drawer sits on the END edge, matching closeNavigationDrawer and isNavigationDrawerOpen.
     * Only a closed-to-open call triggers refreshHome; a call while the drawer is open does
     * nothing.
     */
    private fun openNavigationDrawer() {
        // Check if the drawer is already open before opening
        if (isNavigationDrawerOpen().not()) {
            // Reload data
            viewModel.refreshHome()

            // Open drawer
            drawerLayout?.openDrawer(Gravity.END)
        }
    }


    /**
     * The document URL goes in EXTRA_LEGAL_DOCUMENT_URL, and the new screen slides in from the top
     * while this one stays in place.
     */
    private fun openLegalDocument(documentURL: String) {

        // Open Legal Document activity
        val intent = Intent(this, LegalDocumentActivity::class.java)
        intent.putExtra("EXTRA_LEGAL_DOCUMENT_URL", documentURL)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_top, R.anim.stay)
    }

    /**
     * Returns the LinksSuggestionFragment placed by showSuggestionFragment.
     */
    private fun findProfileFragment(): LinksSuggestionFragment? {
        return supportFragmentManager.fragments.filterIsInstance<LinksSuggestionFragment>().firstOrNull()
    }

    /**
     * Resolves a string resource id from the toastMessage observer and shows it through
     * showCustomToast with a 50 dp offset value.
     */
    private fun showMessage(resourceId: Int) {
        val message = getString(resourceId)
        showCustomToast(message, dpToPx(50f), 0)
    }

    /**
     * Closes with animation by default. resetBrowserUi passes false so the drawer goes at once.
     */
    private fun closeNavigationDrawer(closeWithAnimation: Boolean = true) {
        // Check if the drawer is already open before closing
        if (isNavigationDrawerOpen())
            drawerLayout?.closeDrawer(Gravity.END, closeWithAnimation)
    }

    private fun openAppLockSettings() {
        startActivity(Intent(this, AppLockSettingsActivity::class.java))
    }

    private fun isNavigationDrawerOpen(): Boolean {
        return drawerLayout?.isDrawerOpen(Gravity.END) ?: false
    }

    /**
     * Reached through result code 666. finishAfterTransition ends this activity once the
     * transition completes, so onboarding replaces the home screen.
     */
    private fun openOnboardingSteps() {
        val intent = Intent(this, OnboardingStepsActivity::class.java)
        startActivity(intent)

        // Finish activity after the transition
        finishAfterTransition()
    }

    /**
     * openSession, openSuggestion and openUrl share one shape: close the emoji panel, hand the
     * target to the shared browser view model, switch to the grey status bar and show the sheet's
     * input.
     */
    private fun openSession(sessionUid: String) {
        findBottomSheetFragment()?.viewModel?.closeEmojiPanel()

        // Update current session
        browserSharedViewModel.setSessionUid(sessionUid)

        // Show the bottom sheet
        applyStatusBarColor(BaseActivity.StatusBarColor.PALE_GREY)
        setBottomSheetVisible(true)
    }

    private fun openOnboardingProfile() {
        val intent = Intent(this, OnboardingProfileActivity::class.java)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_top, R.anim.stay)
    }

    private fun openSuggestion(event: ChatRoomViewModel.ChatBotClickEvent) {
        findBottomSheetFragment()?.viewModel?.closeEmojiPanel()

        // Update suggestion
        browserSharedViewModel.setSuggestion(event)

        // Show the bottom sheet
        applyStatusBarColor(BaseActivity.StatusBarColor.PALE_GREY)
        setBottomSheetVisible(true)
    }

    private fun openOnboardingRoom() {
        val intent = Intent(this, OnboardingRoomActivity::class.java)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_top, R.anim.stay)
    }

    private fun openUrl(url: String, forceDesktopMode: Boolean) {
        findBottomSheetFragment()?.viewModel?.closeEmojiPanel()

        // Load the url
        browserSharedViewModel.loadUrl(url, forceDesktopMode)

        // Show the bottom sheet
        applyStatusBarColor(BaseActivity.StatusBarColor.PALE_GREY)
        setBottomSheetVisible(true)
    }

    /**
     * Request 435 has no case in handleActivityResult, and a RESULT_CANCELED reply goes to
     * handleProfileResult, which acts only on 6001. So only the CLEAR_ALL_TABS extra and the
     * custom result codes affect this screen on return.
     */
    private fun openProfileForResult() {
        val intent = Intent(this, ProfileActivity::class.java)
        startActivityForResult(intent, 435)
        overridePendingTransition(R.anim.slide_in_top, R.anim.stay)
    }

    /**
     * The count always reaches the shared browser view model. A non-null toastType only turns the
     * toast on: the toast shown is MESSAGE_SENT_EMPTY with empty text and a 120 dp offset,
     * whatever type was passed.
     */
    private fun showNewPopToast(
        popEntriesCount: Int,
        toastType: ToastType?
    ) {
        browserSharedViewModel.setCount(popEntriesCount)
        if (toastType != null) {
            showCustomToast(ToastType.MESSAGE_SENT_EMPTY, "", dpToPx(120f), 0)
        }
    }

    /**
     * Request 434: handleActivityResult reads EXTRA_FEATURE from a RESULT_OK reply.
     */
    private fun openSettingsForResult() {
        val intent = Intent(this, SettingsActivity::class.java)
        startActivityForResult(intent, 434)
        overridePendingTransition(R.anim.slide_in_top, R.anim.stay)
    }

    /**
     * Holds the activity until it runs. It is scheduled 500 ms after a media library result.
     */
    private class OpenSessionRunnable(
        private val sessionUid: String,
        private val activity: HomeActivity
    ) : Runnable {
        override fun run() {
            activity.openSession(sessionUid)
        }
    }

    /**
     * Called for RESULT_CANCELED replies. Only request 6001, used by the feature screens and the
     * service picker, triggers a full refresh.
     */
    private fun handleProfileResult(requestCode: Int, data: Intent?) {
        if (requestCode == 6001) {
            viewModel.refreshAll()
        }
    }

    /**
     * The loading indicator is shown first, and setAdblockEnabled runs in a later main-thread
     * message, after this click handler has returned. hideLoading follows in that same message.
     */
    private fun postMainViewUpdate(isAdditionalBlockEnabled: Boolean) {
        showLoading(R.color.main_purple)
        Handler().post {
            viewModel.setAdblockEnabled(isAdditionalBlockEnabled)
            hideLoading()
        }
    }

    /**
     * A new pop card takes priority over a pop shot. With a card, both pending invites are
     * replaced from the extras, becoming null when an extra is missing. Example: a count of 3
     * shows the count toast and leaves the invites queued, while a count of 0 sends them at once.
     * A shot alone sets the count to 1.
     */
    private fun handleInviteResult(data: Intent?) {
        data?.let {
            val showNewPopCard = it.getBooleanExtra(
                "EXTRA_NEW_POP_CARD",
                false
            )
            val showNewPopShot = it.getBooleanExtra(
                "EXTRA_NEW_POP_SHOT",
                false
            )

            if (showNewPopCard) {
                val popEntriesCount =
                    it.getIntExtra(
                        "EXTRA_NEW_POP_CARD_COUNT",
                        0
                    )

                pendingInvite =
                    it.getParcelableExtra("EXTRA_OPEN_INVITE")

                pendingShareInvite =
                    it.getParcelableExtra("EXTRA_OPEN_INVITE_LINK")

                if (popEntriesCount > 0) {
                    showNewPopToast(popEntriesCount, null)
                } else {
                    sendPendingInvites()
                }
            } else if (showNewPopShot) {
                showNewPopToast(1, null)
            }
        }
    }
    /**
     * Shield counterpart of postMainViewUpdate, with the same order: show loading, post, apply,
     * hide loading.
     */
    private fun postSearchUpdate(enableShield: Boolean) {
        showLoading(R.color.main_purple)
        Handler().post {
            viewModel.setShieldEnabled(enableShield)
            hideLoading()
        }
    }

    /**
     * Handles RESULT_OK replies by request code. 434 (settings) refreshes features, runs the
     * feature action with no provider and closes the drawer, but only when EXTRA_FEATURE is
     * present. 1002 goes to handleInviteResult. 2001 opens the default room and closes the sheet
     * when the room was deleted. 5003 opens the chosen session after 500 ms. 6001 runs the feature
     * action with the selected provider, or -1 when that extra is absent.
     */
    private fun handleActivityResult(requestCode: Int, data: Intent?) {
        when (requestCode) {
            434 -> data?.let {
                val featureId = it.getStringExtra("EXTRA_FEATURE")
                if (featureId != null) {
                    findBrowserFragment()?.viewModel?.refreshFeatures()
                    viewModel.handleFeatureAction(featureId, null)
                    closeNavigationDrawer()
                }
            }
            1002 -> { handleInviteResult(data) }
            2001 -> if (data != null && data.getBooleanExtra("EXTRA_CLOSE_ROOM_AFTER_DELETE", false)) {
                findBottomSheetFragment()?.openDefaultRoom()
                findBottomSheetFragment()?.onCloseSheet()
            }
            5003 -> { data?.let {
                    val sessionUid = it.getStringExtra("EXTRA_OPEN_SESSION_UID")
                    if (sessionUid != null) {
                        // Open the session after a short delay
                        Handler().postDelayed(OpenSessionRunnable(sessionUid, this), 500L)
                    }
                }
            }
            6001 -> data?.let {
                val featureId = it.getStringExtra("EXTRA_FEATURE")
                if (featureId != null) {
                    viewModel.handleFeatureAction(
                        featureId,
                        it.getIntExtra("EXTRA_SELECTED_SEARCH_PROVIDER", -1)
                    )
                }
            }
        }
    }

    /**
     * true shows the welcome message, hides home search and raises the toolbar's minimum height to
     * 120 dp. false does the reverse and uses 70 dp.
     */
    private fun updateWelcomeVisibility(isVisible: Boolean) {
        findViewById<FrameLayout>(R.id.homeSearchFragmentContainer).visibility =
            if (!isVisible) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.welcomeMessageLinearLayout).visibility =
            if (!isVisible) View.GONE else View.VISIBLE
        findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarLayout).minimumHeight =
            if (isVisible) {
                dpToPx(120f)
            } else {
                dpToPx(70f)
            }
    }

    /**
     * Paired with onSheetOpening. Collapsing unlocks the drawer, and setAlpha(0f) expands the
     * header back, or resets the browser panel fade when the browser is open.
     */
    override fun onSheetCollapsed() {
        unlockDrawer(); setAlpha(0f)
    }

    /**
     * Enables the browse tutorial and refreshes the favourite items and the link suggestion
     * interests. hideProgress, by contrast, does nothing.
     */
    override fun showProgress() {
        viewModel.enableBrowseTutorial()
        findInviteFragment()?.viewModel?.refreshItems()
        findProfileFragment()?.viewModel?.refreshEditInterests()
    }

    override fun showTutorial(animation: Int, mainAction: () -> Unit, marginLeft: Float, marginTop: Float) {
        // The safe call skips the animation if the layout has no frameTutorialContainer.
        findViewById<TutorialContainerView>(R.id.frameTutorialContainer)?.showAnimation(animation, mainAction, marginLeft, marginTop)
    }

    override fun onResume2() { findBottomSheetFragment()?.hideAlertSoftInput() }

    /**
     * Drives the header from the sheet's slide fraction. The overlay alpha follows percent even
     * when the range is 0. Otherwise the offset is range * percent: with a 300 px range and
     * percent 0.5, the app bar is pushed to -150. When the bar is already fully scrolled and
     * percent grows, only the fraction is stored; force skips that check.
     */
    private fun updateAppBarScroll(percent: Float, force: Boolean = false) {
        val height = findViewById<AppBarLayout>(R.id.homeAppBarLayout).height
        val scrolledOffset = height - findViewById<AppBarLayout>(R.id.homeAppBarLayout).bottom
        val range = if (findViewById<AppBarLayout>(R.id.homeAppBarLayout).totalScrollRange > 0) findViewById<AppBarLayout>(R.id.homeAppBarLayout).totalScrollRange else findViewById<AppBarLayout>(R.id.homeAppBarLayout).height
        findViewById<View>(R.id.homeOverlayLayout).alpha = percent
        if (range == 0) return
        val offset = (range * percent).toInt()
        // scrolledOffset equals totalScrollRange when the bar is fully collapsed. A move back,
        // with percent at or below the last fraction, is applied in every case.
        if (force || scrolledOffset != findViewById<AppBarLayout>(R.id.homeAppBarLayout).totalScrollRange || percent <= headerCollapseFraction) {
            headerCollapseFraction = percent
            ((findViewById<AppBarLayout>(R.id.homeAppBarLayout).layoutParams as? CoordinatorLayout.LayoutParams)?.behavior as? AppBarLayout.Behavior)?.setTopAndBottomOffset(-offset)
            updateHeaderCollapse(percent)
        } else headerCollapseFraction = percent // already fully collapsed and still collapsing: only remember the fraction
    }

    /**
     * Browser actions show only when the browser is open and the tab grid is not visible, and with
     * the grid visible only clear-tabs stays. If the search fragment is missing,
     * isMultiTabsVisible() yields null, so the first test fails and every browser item is hidden.
     */
    private fun updateBrowserMenuItems() {
        val isOpen = viewModel.isBrowserOpened()
        if (isOpen && findSearchFragment()?.isMultiTabsVisible() == false) {
            browserNavigationLayout.visibility = View.VISIBLE
            findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.home_drawer_translate).isVisible = true
            findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.home_drawer_share).isVisible = true
            findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.home_drawer_desktop).isVisible = true
            findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.home_drawer_clear_tabs).isVisible = true
        } else {
            browserNavigationLayout.visibility = View.GONE
            findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.home_drawer_clear_tabs).isVisible = (findSearchFragment()?.isMultiTabsVisible() == true) && viewModel.isBrowserOpened()
            findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.home_drawer_translate).isVisible = false
            findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.home_drawer_share).isVisible = false
            findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.home_drawer_desktop).isVisible = false
        }
    }

    /**
     * Showing maps to showAlertSoftInput and hiding to hideAlertSoftInput on the chat sheet. Both
     * are skipped when there is no sheet.
     */
    private fun setBottomSheetVisible(visible: Boolean) { if (visible) findBottomSheetFragment()?.showAlertSoftInput() else findBottomSheetFragment()?.hideAlertSoftInput() }
    private fun showRoomInBottomSheet(roomUid: String, roomName: String) { findBottomSheetFragment()?.showRoomWithName(roomUid, roomName) }
    /**
     * A collapse is requested only from full screen.
     */
    private fun hideBottomSheetContent() { if (findBottomSheetFragment()?.isFullScreen() == true) findBottomSheetFragment()?.viewModel?.collapse() }
    /**
     * A null uid shows a bundled placeholder drawable instead of loading an image.
     */
    private fun loadProfilePicture(uid: String?) { if (uid != null) ImageLoader.load(uid).into(profilePictureImageView) else profilePictureImageView.setImageResource(2131233429) }
    /**
     * Turns an app bar offset into a collapse fraction. Example: an offset of -150 with a 300 px
     * scroll range gives 0.5. On the first callback, if the sheet is full screen and the browser
     * is closed, the header is forced fully collapsed instead. The same offset twice in a row is
     * ignored.
     */
    private fun onAppBarOffsetChanged(verticalOffset: Int) {
        if (currentRequest == verticalOffset) return
        if (currentRequest == -1 && findBottomSheetFragment()?.isFullScreen() == true && !viewModel.isBrowserOpened()) {
            currentRequest = verticalOffset; updateAppBarScroll(1f, true); return
        }
        currentRequest = verticalOffset
        val range = if (findViewById<AppBarLayout>(R.id.homeAppBarLayout).totalScrollRange > 0) findViewById<AppBarLayout>(R.id.homeAppBarLayout).totalScrollRange else findViewById<AppBarLayout>(R.id.homeAppBarLayout).height
        updateHeaderCollapse(Math.abs(verticalOffset.toFloat() / range))
    }

    /**
     * Two entry points into dispatchInvite: a phone invite leaves every link field null, and a
     * share invite leaves the phone null.
     */
    private fun sendInvite(phone: String, inviteMode: InviteChannel) = dispatchInvite(phone, inviteMode, null, null, null, null, null)
    private fun shareInvitation(inviteMode: InviteChannel, invitationId: String?, sessionUid: String?, invitationLinkDomain: String?, thumbPublicId: String?, shareImageUri: Uri?) = dispatchInvite(null, inviteMode, invitationId, sessionUid, invitationLinkDomain, thumbPublicId, shareImageUri)

    /**
     * The outline, and with it the elevation shadow, appears only once the content is scrolled
     * away from the top.
     */
    private fun updateAppBarOutline(scrollY: Int) { findViewById<AppBarLayout>(R.id.homeAppBarLayout).outlineProvider = if (scrollY > 0) ViewOutlineProvider.BACKGROUND else null }
    private fun updateBottomSheetVisibility(isVisible: Boolean) { if (isVisible) showBrowserFragment() else closeBrowserView() }
    private fun setNotificationDotVisible(showRedDot: Boolean) { if (showRedDot) findViewById<ImageView>(R.id.imgvBell).setImageResource(2131233305) else findViewById<ImageView>(R.id.imgvBell).setImageResource(2131233304) }
    /**
     * Closes every tab and hides the sheet's input. The tabUids observer calls it when the tab id
     * list changes.
     */
    private fun resetBrowserState() { browserSharedViewModel.closeAllTabs(); setBottomSheetVisible(false) }
    /**
     * The drawer closes without animation, then come the grey status bar, the hidden sheet input
     * and the reload request.
     */
    private fun resetBrowserUi() { closeNavigationDrawer(closeWithAnimation = false); applyStatusBarColor(StatusBarColor.PALE_GREY); setBottomSheetVisible(false); browserSharedViewModel.requestReload() }
    /**
     * Both extras are set to true. The reply to request 879 is read at the top of
     * onActivityResult, whatever the result code.
     */
    private fun launchAppLockReset() { val intent = Intent(this, AppLockActivity::class.java).apply { putExtra("APPLOCK_EXTRA_RESET", true); putExtra("APPLOCK_FEATURE_RESET", true) }; startActivityForResult(intent, 879) }
    /**
     * One flag per badge image. false uses GONE, so a hidden badge takes no space.
     */
    private fun updateBadges(showAutoDelete: Boolean, showAdblocker: Boolean, showShield: Boolean, showHistory: Boolean, showChat: Boolean) {
        findViewById<ImageView>(R.id.autoDeleteBadgeImageView).visibility = if (showAutoDelete) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.adblockerBadgeImageView).visibility = if (showAdblocker) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.shieldBadgeImageView).visibility = if (showShield) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.historyBadgeImageView).visibility = if (showHistory) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.chatBadgeImageView).visibility = if (showChat) View.VISIBLE else View.GONE
    }
    /**
     * These four setters follow the pattern of updateHistoryFeatureItem: the red dot picks the
     * icon, then visibility and switch state are set. Of these four, only setAdblockFeatureState
     * also applies the whitelist styling.
     */
    private fun setChatFeatureState(isVisible: Boolean, isEnabled: Boolean, showRedDot: Boolean) { val item = findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.home_drawer_chat_feature); val switcher = item.actionView.findViewById<SwitchCompat>(R.id.switcher); if (showRedDot) item.setIcon(2131231001) else item.setIcon(2131231000); item.isVisible = isVisible; switcher.isChecked = isEnabled }
    private fun setAdblockFeatureState(isVisible: Boolean, isEnabled: Boolean, isWhitelisted: Boolean, showRedDot: Boolean) { val item = findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.home_drawer_adblock_feature); val switcher = item.actionView.findViewById<SwitchCompat>(R.id.switcher); if (showRedDot) item.setIcon(2131230999) else item.setIcon(2131230998); item.isVisible = isVisible; switcher.isChecked = isEnabled; applyWhitelistStyle(isWhitelisted, item) }
    private fun setAppLockFeatureState(isVisible: Boolean, isEnabled: Boolean, showRedDot: Boolean) { val item = findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.home_drawer_applock_feature); val switcher = item.actionView.findViewById<SwitchCompat>(R.id.switcher); if (showRedDot) item.setIcon(2131230997) else item.setIcon(2131233439); item.isVisible = isVisible; switcher.isChecked = isEnabled }
    private fun setClearTabsOnExitState(isVisible: Boolean, isEnabled: Boolean, showRedDot: Boolean) { val item = findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.home_drawer_clear_tabs_on_exit); val switcher = item.actionView.findViewById<SwitchCompat>(R.id.switcher); if (showRedDot) item.setIcon(2131233329) else item.setIcon(2131233328); item.isVisible = isVisible; switcher.isChecked = isEnabled }

    /**
     * With no bottom sheet the activity reports ready. Otherwise readiness is whether the sheet's
     * input is attached.
     */
    override val isReady: Boolean
        get() = findBottomSheetFragment()?.isInputAttached()?:true

    /**
     * Overloads the private showMessage(Int). The String argument is a service id for the shared
     * browser view model, not a message.
     */
    override fun showMessage(serviceId: String) {
        this.browserSharedViewModel.setServiceId(serviceId)
    }

    /**
     * Expands the header back to 0 and closes the emoji panel before the view model opens the
     * session.
     */
    override fun setRoomName(sessionUId: String) {
        this.updateAppBarScroll(0f)
        this.findBottomSheetFragment()?.viewModel?.closeEmojiPanel()
        this.viewModel.openSession(sessionUId)

    }

    override fun updateBottomOffset(offset: Int) {
        this.browserSharedViewModel.setOffsets(offset)
    }

    override fun onInputTouched(inputOffset: Int) {
        // inputOffset is not read. The sheet expands without opening the keyboard.
        this.findBottomSheetFragment()?.viewModel?.expand(false)
    }

    /**
     * A click on the sheet's header opens the navigation drawer.
     */
    override fun onHeaderClick() {
        this.openNavigationDrawer()
    }

    /**
     * The burger of a browser tab or of the tab grid opens the navigation drawer.
     */
    override fun openMenu() {
        this.openNavigationDrawer()
    }

    override fun onSheetOpening() {
        lockDrawer()
    }

    /**
     * Public so that code holding the activity can recompute the chat-button margin.
     */
    fun restoreLayout() {
        adjustScrollViewMargin()
    }

    /**
     * showTitle and openUrl both send a URL to the home view model, through browseUrl and openUrl
     * respectively. openUrl(url) is separate from the private openUrl(url, forceDesktopMode)
     * overload.
     */
    override fun showTitle(url: String) {
        this.viewModel.browseUrl(url)
    }

    override fun openUrl(url: String) {
        this.viewModel.openUrl(url)
    }

    /**
     * Opens the service picker for the SERVICES feature under request 6001, the same code that
     * onFeatureSelected uses.
     */
    override fun showEmptyView() {
        val servicePicker = Intent(this, ServicePickerActivity::class.java)
        servicePicker.putExtra("EXTRA_FEATURE", Feature.SERVICES.name)
        this.startActivityForResult(servicePicker, 6001)
        this.overridePendingTransition(R.anim.slide_in_top, R.anim.stay)
    }

    override fun notifyReady() {
        this.findBottomSheetFragment()?.viewModel?.loadMessages()
    }

    override fun onEmptyStateChanged(isEmpty: Boolean) {
        this.browserSharedViewModel.setVisibleState(isEmpty)
    }

    override fun onFeedbackSent(url: String, imageUrl: String?) {
        // The flag is set before the suggestion opens. setAlpha and onSheetDragging branch on it.
        this.viewModel.markBrowserOpened()
        this.openSuggestion(ChatRoomViewModel.ChatBotClickEvent(url, imageUrl))
    }

    /**
     * With no sheet the draft counts as empty, so the visible state is set to true. Rooms are
     * refreshed afterwards.
     */
    override fun onPreviewAdded(from: SearchResultData?) {
        val isReady = this.findBottomSheetFragment()?.isEmptyDraft() ?: true
        this.browserSharedViewModel.setVisibleState(isReady)
        this.findBottomSheetFragment()?.viewModel?.refreshRooms()
    }

    override fun clearSearch() {
        this.viewModel.clearBrowserState()
    }

    override fun setAlpha(percent: Float) {
        // While the browser is open, the home overlay is kept fully transparent and the fade goes
        // to the search fragment. The early return skips updateAppBarScroll.
        if(this.viewModel.isBrowserOpened()) {
            val overlay = this.findCachedView(R.id.homeOverlayLayout)
            overlay?.alpha = 0F
            this.findSearchFragment()?.setPanelPercent(percent)
            return
        }
        this.updateAppBarScroll(percent)
    }

    /**
     * The selected page's URL becomes the whitelist domain. The SearchResultData argument is not
     * read.
     */
    override fun onPageSelected(url: String, from: SearchResultData?) {
        this.viewModel.setWhitelistDomain(url)
    }

    override fun openPage(url: String, message: String, screenshotUri: Uri?) {
        shareScreenshot(url, message, screenshotUri)
    }

    override fun openChat(phone: String, inviteMode: InviteChannel) {
        // Only the ordinal of the channel is stored, so reordering InviteChannel changes what
        // pending invites mean. The invite is stored first so that sendPendingInvites can pick it
        // up.
        pendingInvite = OpenInvite(phone, inviteMode.ordinal)
        // A non-null type makes showNewPopToast show its toast and set the count to 1 before the
        // queued invite goes out.
        showNewPopToast(1, ToastType.BOOKMARK_SENT)
        sendPendingInvites()
    }

    fun setKeepOpen(keepOpen: Boolean) {
        isMenuOpen = keepOpen
    }

    fun getKeepOpen(): Boolean = isMenuOpen
    /**
     * The count argument is not read; the shared count is set to 1 and the toast is shown.
     */
    override fun setSearchMode(count: Int) {
        showNewPopToast(1, ToastType.BOOKMARK_SENT)
    }

    override fun refresh2() {
        this.viewModel.onTabsReset()
    }

    /**
     * A provider change asks the service picker view model to refresh.
     */
    override fun onProviderChanged() {
        this.favouriteSharedViewModel.requestRefresh()
    }

    /**
     * Marks the browser opened before the suggestion opens, as onFeedbackSent does.
     */
    override fun onSuggestionSelected(suggestion: ChatRoomViewModel.ChatBotClickEvent) {
        this.viewModel.markBrowserOpened()
        this.openSuggestion(suggestion)
    }

    /**
     * Sends a capture analytics event and posts SaveSendAction.Send, the same action onNewIntent
     * posts when onboarding was capturing.
     */
    override fun dismiss2() {
        POPAnalyticsManager.getInstance(application).sendCaptureEvent()
        this.postBrowserEvent(SaveSendAction.Send)
    }

    /**
     * Opens the media library on the popshots room under request 5003. A RESULT_OK reply with
     * EXTRA_OPEN_SESSION_UID opens that session 500 ms later.
     */
    fun openMediaLibrary() {
        val mediaLibrary = Intent(this, MediaLibraryActivity::class.java)
        mediaLibrary.putExtra("EXTRA_MEDIA_LIBRARY_ROOM_UUID", "popshots")
        this.startActivityForResult(mediaLibrary, 5003)
        this.overridePendingTransition(R.anim.slide_in_top, R.anim.stay)
    }

    /**
     * Suggestions are cleared only while the browser is open.
     */
    override fun onSheetDragging() {
        if(this.viewModel.isBrowserOpened()) {
            this.browserSharedViewModel.clearSuggestions()
        }
    }

    /**
     * Triggers clearAndCaptureAllTabs, the same action as the clear-tabs drawer item, but without
     * its analytics event.
     */
    override fun onClearTabs() {
        this.viewModel.clearAndCaptureAllTabs()
    }

    override fun onSearchClicked() {
        this.viewModel.openHomeSearch()
    }

    /**
     * With chat disabled, an alert offers the chat feature screen and the link is dropped.
     * Otherwise the image load below sends the link on as a sticker.
     */
    override fun onLinkOpened(message: String, url: String, imageUrl: String?) {
        if(!this.viewModel.isChatEnabled()) {
            val body = getString(R.string.home_share_chat_must_be_enabled)
            showAlert(body, getString(R.string.discover), {
                onFeatureSelected(Feature.CHAT.name)
            }, null, null)
            return
        }
        // Loads the link image as a bitmap and hands it to the chat sheet as a preview
        Glide.with(this@HomeActivity)
            .asBitmap()
            .load(imageUrl)
            .apply(RequestOptions().override(this.dpToPx(200F), this.dpToPx(200F)))
            .into(object : CustomTarget<Bitmap>() {
                override fun onLoadCleared(placeholder: Drawable?) {

                }

                // onStickerSelected runs only once a bitmap has loaded. The image is sized to 200 by 200
                // dp, position is sent as 0.0, 0.0, and there is no HTML.
                override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                    val pageTitle = SessionR.updatePageTitleFromPayload(null, message)
                    this@HomeActivity.findBottomSheetFragment()
                        ?.onStickerSelected(url, 0.0, 0.0, null, pageTitle, bitmap)
                }
            })
    }

    /**
     * Unlike the link and website paths, this passes the picked position, HTML and payload on
     * unchanged.
     */
    override fun onLocationPicked(
        url: String,
        positionY: Double,
        positionX: Double,
        htmlData: String?,
        payload: String?,
        image: Bitmap
    ) {
        this.findBottomSheetFragment()?.onStickerSelected(url, positionY, positionX, htmlData, payload, image)
    }

    /**
     * Logs an edit event, then opens the NEWS feature, which onFeatureSelected maps to
     * LinksSuggestionSettingsActivity.
     */
    override fun onReloadRequested() {
        POPAnalyticsManager.getInstance(this).sendVisitCategoriesEditEvent()
        this.onFeatureSelected(Feature.NEWS.name)
    }

    /**
     * Zooms the main view in from 80% scale and full transparency over 300 ms. Only onAnimationEnd
     * schedules the SERVICE search mode, 100 ms later, so a cancelled animation never sets it.
     */
    override fun onEmptyState() {
        (this.findCachedView(R.id.viewMain) as CoordinatorLayout).scaleX = 0.8f
        (this.findCachedView(R.id.viewMain) as CoordinatorLayout).scaleY = 0.8f
        (this.findCachedView(R.id.viewMain) as CoordinatorLayout).alpha = 0f

        (this.findCachedView(R.id.viewMain) as CoordinatorLayout).animate()
            .scaleX(1f)
            .scaleY(1f)
            .alpha(1f)
            .setDuration(300)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator?) {
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            this@HomeActivity
                                .browserSharedViewModel
                                .setSearchMode(SearchTabViewModel.SearchMode.SERVICE)
                        }
                    }, 100)
                }

                override fun onAnimationStart(animation: Animator?) {}

                override fun onAnimationCancel(animation: Animator?) {}

                override fun onAnimationRepeat(animation: Animator?) {}
            })
            .start()
    }

    /**
     * The flag is not read; each call refreshes the feature list.
     */
    override fun setLoading2(isEnabled: Boolean) {
        this.findBrowserFragment()?.viewModel?.refreshFeatures()
    }

    override fun onPause2() {
        this.findBottomSheetFragment()?.onCloseSheet()
    }

    /**
     * Exactly one of the two favicon buttons is visible: add favourite when allowed, otherwise go
     * home.
     */
    override fun onHeaderToggled(canAddFavourite: Boolean, from: SearchResultData?) {
        if(canAddFavourite) {
            this.favIconGoHomeButtonLayout.visibility = View.GONE
            this.favIconAddFavouriteButtonLayout.visibility = View.VISIBLE
        } else {
            this.favIconGoHomeButtonLayout.visibility = View.VISIBLE
            this.favIconAddFavouriteButtonLayout.visibility = View.GONE
        }
    }

    override fun onIconLoaded(bitmap: Bitmap, from: SearchResultData?) {
        this.favIconImageView.setImageBitmap(bitmap)
    }

    /**
     * Only permissions denied with "never ask again" lead to the app settings dialog; other
     * denials do nothing.
     */
    override fun onPermissionsDenied(requestCode: Int, list: List<String>) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            AppSettingsDialog.Builder(this)
                .setTitle(R.string.permission_required_title)
                .setRationale(R.string.permission_denied_msg)
                .setNegativeButton(R.string.permission_required_decline)
                .setPositiveButton(R.string.permission_required_accept)
                .build()
                .show()
        }

    }

    /**
     * Feature.valueOf throws IllegalArgumentException for a name that is not a Feature constant.
     * Five features have their own screens, and the rest share FeatureInfoActivity. The feature
     * name travels in EXTRA_FEATURE under request 6001 in every case.
     */
    override fun onFeatureSelected(feature: String) {
        val intent: Intent
        when (Feature.valueOf(feature)) {
            Feature.SEARCH -> intent = Intent(this@HomeActivity, SearchFeatureInfoActivity::class.java)
            Feature.NEWS -> intent = Intent(this@HomeActivity, LinksSuggestionSettingsActivity::class.java)
            Feature.ADBLOCKER -> intent = Intent(this@HomeActivity, FeatureAdBlockerActivity::class.java)
            Feature.SHIELD -> intent = Intent(this@HomeActivity, FeatureTrackerShieldActivity::class.java)
            Feature.SERVICES -> intent = Intent(this@HomeActivity, ServicePickerActivity::class.java)
            else -> intent = Intent(this@HomeActivity, FeatureInfoActivity::class.java)
        }
        intent.putExtra("EXTRA_FEATURE", feature)
        this.startActivityForResult(intent, 6001)
        this.overridePendingTransition(R.anim.slide_in_top, R.anim.stay)
    }

    /**
     * Runs three independent steps in order for every reply. First, a CLEAR_ALL_TABS list updates
     * the search fragment's tabs and clears browser state. Second, request 879 syncs the app-lock
     * switch with the stored lock mode. Third, the result code picks a handler: OK and CANCELED go
     * by request code, and the custom codes open a URL, refresh home or start onboarding steps.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        data?.getStringArrayListExtra("CLEAR_ALL_TABS")?.let { clearAllTabsDatas ->
            findSearchFragment()?.updateTabIds(clearAllTabsDatas, viewModel.isBrowserOpened())
            viewModel.clearBrowserState()
        }
        if (requestCode == 879) {
            // Any lock mode other than LATER or DISABLED counts as set up, so the feature is
            // enabled and the switch shown on. The item stays visible in both branches, without a
            // red dot.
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
        when (resultCode) {
            Activity.RESULT_OK -> handleActivityResult(requestCode, data)
            Activity.RESULT_CANCELED -> handleProfileResult(requestCode, data)
            535 -> {
                // Result codes 535 and 635 carry a URL to open. A missing extra becomes an empty
                // string, which is still passed to openUrl.
                data?.let { intent ->
                    viewModel.openUrl(intent.getStringExtra("HISTORY_URL_RESULT").orEmpty())
                    closeNavigationDrawer()
                }
            }
            635 -> {
                data?.let { intent ->
                    viewModel.openUrl(intent.getStringExtra("BOOKMARK_URL_RESULT").orEmpty())
                    closeNavigationDrawer()
                }
            }
            555 -> {
                viewModel.refreshHome()
                closeNavigationDrawer()
            }
            666 -> openOnboardingSteps()
        }
    }

    /**
     * Back is handled in order: the drawer, then the sheet if it consumes the press, then the
     * browser. With the browser open and a non-empty search fragment, browser state is cleared;
     * otherwise nothing happens. On home the task moves to the background unless the favourites
     * fragment reports empty, and a missing fragment counts as not empty. super.onBackPressed is
     * never called, so back does not finish this activity.
     */
    override fun onBackPressed() {
        if (isNavigationDrawerOpen()) {
            closeNavigationDrawer()
        } else if (findBottomSheetFragment()?.onBackPressed() == true) {
            return
        } else if (viewModel.isBrowserOpened()) {
            if (findSearchFragment()?.isEmpty() == false) {
                viewModel.clearBrowserState()
            }
        } else {
            if (findInviteFragment()?.isEmpty() != true) {
                moveTaskToBack(true)
            }
        }
    }

    /**
     * The Firebase performance trace spans view inflation, view-model setup and applyViewState.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val trace = FirebasePerformance.startTrace("onCreate|HomeActivity")

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        // The URL, desktop-mode and external-share flags are read only on a fresh start, so a
        // recreated activity does not act on them again. The other extras are read on every
        // creation.
        val openUrl = if (savedInstanceState == null) intent.getStringExtra("EXTRA_OPEN_URL") else null
        val desktopMode = savedInstanceState == null && intent.getBooleanExtra("EXTRA_BROWSER_DESKTOP_MODE", false)
        val roomUid = intent.getStringExtra("EXTRA_ROOM_UID")
        val sessionUid = intent.getStringExtra("EXTRA_SESSION_UID")
        val contactUid = intent.getStringExtra("EXTRA_CONTACT_UID")
        val openBrowserChat = intent.getBooleanExtra("EXTRA_OPEN_BROWSER_CHAT", false)
        // Expanding the chat is ignored whenever the browser chat is requested. The celebration
        // screen asks for it as EXTRA_OPEN_CHAT_FROM_INVITE.
        val expandChat = openBrowserChat.not() && (intent.getBooleanExtra("EXTRA_EXPAND_CHAT", false)
                || intent.getBooleanExtra("EXTRA_OPEN_CHAT_FROM_INVITE", false))
        val isShouldOpenKeyboardOnHome = intent.getBooleanExtra("SHOULD_OPEN_KEYBOARD", false)
        val isShouldDisplayOverlay = intent.getBooleanExtra("EXTRA_SHOULD_DISPLAY_OVERLAY", false)
        val fromExternalShare = savedInstanceState == null && intent.getBooleanExtra("EXTRA_FROM_EXTERNAL_SHARE", false)
        val comesFromContactNotification = intent.getBooleanExtra("EXTRA_COMES_FROM_CONTACT_NOTIFICATION", false)

        val application = application
        // The argument order differs from the local order above: contactUid comes before
        // sessionUid.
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
        // ViewModelProvider returns the existing instance after recreation, so the factory and its
        // extras are used only when the home view model is first created. The two shared view
        // models are scoped to this activity as well.
        viewModel = ViewModelProvider(this, viewModelFactory).get(HomeViewModel::class.java)
        browserSharedViewModel = ViewModelProvider(this).get(BrowserUiViewModel::class.java)
        favouriteSharedViewModel = ViewModelProvider(this).get(ServicePickerViewModel::class.java)

        // The view model must be started before applyViewState, whose observers and listeners read
        // it.
        viewModel.onHomeStarted(savedInstanceState)
        applyViewState()

        trace.stop()
    }

    override fun onDrawerOpened(drawerView: View) {
        POPAnalyticsManager.getInstance(application).sendOpenBurgerMenuEvent()
    }

    override fun onDrawerClosed(drawerView: View) {}

    /**
     * Refreshes home whenever a non-dragging state arrives while the drawer is not open, such as
     * the idle state after it closes.
     */
    override fun onDrawerStateChanged(newState: Int) {
        if (newState != DrawerLayout.STATE_DRAGGING && isNavigationDrawerOpen().not()) {
            viewModel.refreshHome()
        }
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

    /**
     * setIntent is not called, so getIntent keeps the launch intent.
     * EXTRA_CLOSE_ONBOARDING_AFTER_AUTH takes a separate path that only sets the flag for onResume
     * and may post a Send event. Otherwise the extras are read much as in onCreate and handed to
     * reloadWithIntent.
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
                // A parcelable OpenBrowser URL takes priority over EXTRA_OPEN_URL.
                val urlToOpen = (intent.getParcelableExtra<Parcelable>("EXTRA_OPEN_BROWSER") as? OpenBrowser)?.url
                    ?: intent.getStringExtra("EXTRA_OPEN_URL")

                // A marketing push clears browser state before the new extras are applied.
                if (intent.getBooleanExtra("EXTRA_COMES_FROM_MARKETING_PUSH_NOTIF", false)) {
                    viewModel.clearBrowserState()
                }

                val newContactUid = intent.getStringExtra("EXTRA_CONTACT_UID")
                val roomUid = intent.getStringExtra("EXTRA_ROOM_UID")
                val sessionUid = intent.getStringExtra("EXTRA_SESSION_UID")
                val isBrowserChat = intent.getBooleanExtra("EXTRA_OPEN_BROWSER_CHAT", false)
                val desktopMode = intent.getBooleanExtra("EXTRA_BROWSER_DESKTOP_MODE", false)
                val expandChat = isBrowserChat.not() && (intent.getBooleanExtra("EXTRA_EXPAND_CHAT", false)
                        || intent.getBooleanExtra("EXTRA_OPEN_CHAT_FROM_INVITE", false))
                // Here the keyboard flag, and the external-share flag below, also need a signed-in
                // user, unlike in onCreate.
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

    /**
     * The keyboard height watcher is paused here and resumed in onResume.
     */
    override fun onPause() {
        super.onPause()
        consentHelper?.onPause()
    }

    /**
     * EasyPermissions turns the result into calls to onPermissionsGranted, onPermissionsDenied and
     * the rationale callbacks on this activity.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // After restore, the drawer is closed and the bottom sheet stays hidden while search
        // results are showing in the browser.
        closeNavigationDrawer()
        if (viewModel.isBrowserOpened()
            && findSearchFragment()?.isResultsShown() == true
        ) {
            setBottomSheetVisible(false)
        }
    }

    override fun onResume() {
        super.onResume()
        // consentHelper is set during onCreate through applyViewState, so it is non-null by the
        // time onResume runs.
        consentHelper?.onResume()
        if (closeOnboardingAfterAuth) {
            closeOnboardingAfterAuth = false
            KeyboardUtils.hideKeyboard(this)
            closeNavigationDrawer()
        }
    }

    /**
     * Both view models write their state to the bundle, and on recreation onCreate hands that
     * bundle to onHomeStarted.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        viewModel.savedInstanceState(outState)
        browserSharedViewModel.saveState(outState)
    }

    /**
     * The status bar turns grey only while the browser is open. The slide percent goes to the
     * sheet either way.
     */
    override fun onScaleChanged(percent: Float, from: SearchResultData?) {
        if(viewModel.isBrowserOpened()) {
            applyStatusBarColor(BaseActivity.StatusBarColor.PALE_GREY)
        }
        findBottomSheetFragment()?.onSlidePercentChanged(percent)
    }

    override fun onServiceSelected(resultServiceItem: WebAppSearchItem) {}

    /**
     * Fully expanded: suggestions are cleared when the browser is open, and setAlpha(1f) collapses
     * the header or fades the browser panel.
     */
    override fun onSheetExpanded() {
        onSheetDragging()
        setAlpha(1f)
    }

    /**
     * The back and forward buttons dim to half alpha and stop accepting taps when their state is
     * false.
     */
    override fun onChatToggled(state: Boolean, from: SearchResultData?) {
        backWebViewImageButton.alpha = if (state) 1f else 0.5f
        backWebViewImageButton.isEnabled = state
    }

    override fun onPreviewRemoved(from: SearchResultData?) {
        browserSharedViewModel.setVisibleState(false)
        findBottomSheetFragment()?.updateRoomFragments()
    }

    override fun onBottomSheetLayoutChanged() {
        findSearchFragment()?.resetTabInput()
    }

    override fun hideProgress() {}

    override fun setQuery(serviceId: String) {
        favouriteSharedViewModel.selectService(serviceId)
    }

    override fun refreshResults() {}

    /**
     * use closes the Realm instance once the lookup returns. If Realm has no title for the URL,
     * the service manager's display name is used instead. The toast gets 400 as its offset value,
     * not converted from dp.
     */
    override fun onTitleChanged(serviceUrl: String) {
        val titleByUrl = Realm.getDefaultInstance().use { realm ->
            POPServiceIconManager.getInstance(application).getTitleByUrl(
                serviceUrl,
                realm
            )
        } ?: ServiceManager.getInstance(application).getDisplayName(serviceUrl)
        showCustomToast(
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
        screenshotUri: Uri?
    ) {
    }

    override fun onStart2() {}

    private fun clearPendingShare() {}

    private fun sendInvitationByPhone(
        phone: String?,
        invitationId: String?,
        sessionUid: String?,
        invitationLinkDomain: String?,
        thumbPublicId: String?
    ) {
    }

    override fun onStop2() {}

    private fun shareInvitationLink(
        phone: String?,
        invitationId: String?,
        sessionUid: String?,
        invitationLinkDomain: String?,
        thumbPublicId: String?,
        shareImageUri: Uri?
    ) {
    }

    /**
     * Caches findViewById results by id. Example: the first call for layoutScrollView runs
     * findViewById and stores the view, and later calls return the stored one. A null result is
     * stored too, but because the check is for null, the next call searches again.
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
        phone: String?,
        invitationId: String?,
        sessionUid: String?,
        invitationLinkDomain: String?,
        thumbPublicId: String?,
        shareImageUri: Uri?
    ) {
    }

    /**
     * Granted permissions and rationale answers need no handling here; only denials lead to any
     * action.
     */
    override fun onPermissionsGranted(requestCode: Int, list: List<String>) {}

    override fun onRationaleAccepted(requestCode: Int) {}

    override fun onRationaleDenied(requestCode: Int) {}
}
