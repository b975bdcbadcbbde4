package com.renridex.pop.home.view.activity

import android.animation.Animator
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.renridex.pop.R
import com.renridex.pop.browser.callback.BrowserSearchView
import com.renridex.pop.browser.BrowserUiViewModel
import com.renridex.pop.browser.SearchTabViewModel
import com.renridex.pop.favourite.view.FavouriteView
import com.renridex.pop.favourite.viewmodel.ServicePickerViewModel
import com.renridex.pop.featurelist.view.fragment.FeatureTitleListener
import com.renridex.pop.invite2.OpenInvite
import com.renridex.pop.invite2.OpenInviteLink
import com.renridex.pop.main.view.base.BaseView
import com.renridex.pop.addcontact2.HomeSearchListener
import com.renridex.pop.feature.tabs.HomeViewModel
import com.renridex.pop.roomselector.view.RoomSelectorView
import com.renridex.pop.suggestions.callback.SuggestionFeedListener
import com.renridex.pop.utils.dpToPx
import com.renridex.pop.utils.setMargins
import com.renridex.pop.view.activity.BaseActivity
import com.renridex.pop.view.activity.BaseActivity.StatusBarColor
import com.renridex.poplib.manager.POPSuggestionManager
import com.renridex.poplib.model.realmPersisted.SessionR
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.github.florent37.shapeofview.shapes.RoundRectView
import com.google.android.material.navigation.NavigationView
import lib.ext.core.HomeHelper
import pub.devrel.easypermissions.EasyPermissions

class HomeActivity : BaseActivity(), BaseView, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks, DrawerLayout.DrawerListener, BrowserSearchView, FavouriteView, RoomSelectorView, FeatureTitleListener, SuggestionFeedListener, HomeSearchListener {

    private lateinit var viewModel: HomeViewModel
    private lateinit var browserSharedViewModel: BrowserUiViewModel
    private var favouriteSharedViewModel: ServicePickerViewModel? = null
    private var headerCollapseFraction: Float = 0f

    private var pendingInvite: OpenInvite? = null
    private var menuPresenter: OpenInviteLink? = null

    private var drawerLayout: DrawerLayout? = null
    private var loggedLayout: RelativeLayout? = null
    private lateinit var fullNameTextView: TextView
    private var profilePictureImageView: ImageView? = null
    private var backWebViewImageButton: ImageButton? = null
    private var forwardWebViewImageButton: ImageButton? = null
    private var actionImageButton: ImageButton? = null
    private var newTabButton: ImageButton? = null
    private var toolbarLayout: RelativeLayout? = null
    private var logoImageView: ImageView? = null
    private var favIconAddFavouriteButtonLayout: FrameLayout? = null
    private var favIconGoHomeButtonLayout: FrameLayout? = null
    private var isMenuOpen: Boolean = false
    private var closeOnboardingAfterAuth: Boolean = false
    private var homeHelper: HomeHelper? = null
    private var currentRequest = -1

    // Fades the new-tab card in at the screen centre, then scales it up before resetting the views.
    private fun navigateToSearchFromNewTab() {
        // A transparent scrim keeps the drawer, which closes during this animation, from darkening
        // the card. finishTransition puts black_60 back.
        drawerLayout?.setScrimColor(Color.TRANSPARENT)
        drawerLayout?.scrollBarFadeDuration = 300
        val visibleFrame = Rect()
        val decor = window.decorView
        decor.getWindowVisibleDisplayFrame(visibleFrame)
        // The card is half the window wide and half the height below the visible frame's top. For
        // a 1080x1920 decor with visibleFrame.top 63 that is 540x928 px, placed at x 270, y 496.
        findViewById<RoundRectView>(R.id.transitionNewTabView).layoutParams.width = decor.width / 2
        findViewById<RoundRectView>(R.id.transitionNewTabView).layoutParams.height = (decor.height - visibleFrame.top) / 2
        findViewById<RoundRectView>(R.id.transitionNewTabView).x = (decor.width - findViewById<RoundRectView>(R.id.transitionNewTabView).layoutParams.width) / 2f
        findViewById<RoundRectView>(R.id.transitionNewTabView).y = (decor.height - findViewById<RoundRectView>(R.id.transitionNewTabView).layoutParams.height) / 2f
        findViewById<RoundRectView>(R.id.transitionNewTabView).setBottomLeftRadiusDp(20f)
        findViewById<RoundRectView>(R.id.transitionNewTabView).setBottomRightRadiusDp(20f)
        findViewById<RoundRectView>(R.id.transitionNewTabView).setTopLeftRadiusDp(20f)
        findViewById<RoundRectView>(R.id.transitionNewTabView).setTopRightRadiusDp(20f)
        // The card starts almost invisible and fades to full opacity over 300 ms before it grows.
        findViewById<RoundRectView>(R.id.transitionNewTabView).alpha = 0.1f
        findViewById<RoundRectView>(R.id.transitionNewTabView).visibility = View.VISIBLE
        findViewById<RoundRectView>(R.id.transitionNewTabView).requestLayout()
        findViewById<RoundRectView>(R.id.transitionNewTabView).invalidate()
        findViewById<View>(R.id.backgroundTransitionNewTabView).visibility = View.VISIBLE
        findViewById<View>(R.id.backgroundTransitionNewTabView).alpha = 1f
        findViewById<RoundRectView>(R.id.transitionNewTabView).animate()
            .alpha(1f)
            .setListener(object : Animator.AnimatorListener {
                // End and cancel both move on to the expand step, so an interrupted fade still
                // gets the card off the screen.
                override fun onAnimationEnd(animation: Animator?) { expandTransition() }
                override fun onAnimationCancel(animation: Animator?) { expandTransition() }
                override fun onAnimationRepeat(animation: Animator?) {}
                override fun onAnimationStart(animation: Animator?) {}
                private fun expandTransition() {
                    findViewById<View>(R.id.backgroundTransitionNewTabView).animate().alpha(0f).setDuration(300)
                    findViewById<RoundRectView>(R.id.transitionNewTabView).animate()
                        .scaleX(2.2f)
                        .scaleY(2.2f)
                        .setListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator?) {}
                            override fun onAnimationRepeat(animation: Animator?) {}
                            // As with the fade, cancelling still runs the cleanup. Otherwise the
                            // scaled card would stay visible and the view model would never hear
                            // the transition ended.
                            override fun onAnimationEnd(animation: Animator?) { finishTransition(this) }
                            override fun onAnimationCancel(animation: Animator?) { finishTransition(this) }
                            private fun finishTransition(animatorListener: Animator.AnimatorListener) {
                                drawerLayout?.setScrimColor(resources.getColor(R.color.black_60))
                                // Scale goes back to 1 so the next transition starts from the card
                                // size and not from 2.2.
                                findViewById<RoundRectView>(R.id.transitionNewTabView).scaleX = 1f
                                findViewById<RoundRectView>(R.id.transitionNewTabView).scaleY = 1f
                                findViewById<RoundRectView>(R.id.transitionNewTabView).visibility = View.GONE
                                findViewById<View>(R.id.backgroundTransitionNewTabView).visibility = View.GONE
                                findViewById<RoundRectView>(R.id.transitionNewTabView).animate().setListener(animatorListener)
                                // The view model is told only after both transition views are
                                // hidden.
                                viewModel.onNewTabTransitionEnd()
                                applyStatusBarColor(StatusBarColor.PALE_GREY)
                            }
                        })
                        .setDuration(300)
                }
            })
            .setDuration(300)
        // This runs straight after the fade is started, so the drawer closes while the card fades
        // in, not after it.
        closeNavigationDrawer(animated = true)
    }

    private fun updateHistoryFeatureItem(isVisible: Boolean, isEnabled: Boolean, showRedDot: Boolean) {
        val nav = findViewById<NavigationView>(R.id.navigationView)
        val historyFeatureMenuItem = nav.menu.findItem(R.id.home_drawer_history_feature)
        // The switch is looked up inside the item's action view, so the menu item must have an
        // action view containing R.id.switcher.
        val historyFeatureSwitch = historyFeatureMenuItem.actionView.findViewById<SwitchCompat>(R.id.switcher)
        if (showRedDot) historyFeatureMenuItem.setIcon(2131231002)
        else historyFeatureMenuItem.setIcon(2131231003)
        historyFeatureMenuItem.isVisible = isVisible
        historyFeatureSwitch.isChecked = isEnabled
    }

    private fun syncViewModelSession() {
        // This does nothing when no search fragment is found.
        findSearchFragment()?.setBrowserOpened(viewModel.isBrowserOpened)
    }

    // Whitelisted features are shown faded and without their switch.
    private fun applyWhitelistStyle(isWhitelisted: Boolean, menuItem: MenuItem) {
        if (isWhitelisted) {
            // 127 is about half of the full 255 alpha that the else branch restores.
            menuItem.icon.alpha = 127
            menuItem.actionView.visibility = View.GONE
            val spannableString = SpannableString(menuItem.title)
            // The span covers the whole title, from 0 to its length.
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

    private fun selectServiceTab() {
        browserSharedViewModel.setSearchMode(SearchTabViewModel.SearchMode.SERVICE)
        applyStatusBarColor(StatusBarColor.PALE_GREY)
        setBottomSheetVisible(false)
    }

    /**
     * A percent of 0 means fully expanded and 1 fully collapsed. The side buttons fade out and the
     * title image shrinks from 95x19 dp to 52x11 dp. Its first margin moves from 27 dp to 27 dp +
     * centerTitleOffset and its second from 15 dp to 37 dp.
     */
    private fun updateHeaderCollapse(percent: Float) {
        val headerBar = findViewById<RelativeLayout>(R.id.headerBarLayout)
        // With a 360 dp header this is (360 - 52) / 2 - 27 = 127 dp, so at full collapse the first
        // margin is 154 dp. That centres the 52 dp title.
        val centerTitleOffset = (headerBar.width - dpToPx(this, 52f)) / 2f - dpToPx(this, 27f)
        val fullyExpanded = percent == 0f
        findViewById<FrameLayout>(R.id.tabsCountLayout).alpha = 1 - percent
        findViewById<FrameLayout>(R.id.burgerLayout).alpha = 1 - percent
        // Any collapse above 0, however small, disables both buttons, so a partly faded button
        // can't be tapped.
        findViewById<FrameLayout>(R.id.tabsCountLayout).isEnabled = fullyExpanded
        findViewById<FrameLayout>(R.id.burgerLayout).isEnabled = fullyExpanded
        findViewById<ImageView>(R.id.headerTitleImageView).apply {
            setMargins(
                this,
                dpToPx(this@HomeActivity, 27f) + (centerTitleOffset * percent),
                dpToPx(this@HomeActivity, 15f) + (dpToPx(this@HomeActivity, 22f) * percent))
            layoutParams.width = dpToPx(this@HomeActivity, 52f + ((1f - percent) * 43f))
            layoutParams.height = dpToPx(this@HomeActivity, 11f + ((1f - percent) * 8f))
        }
        findViewById<RelativeLayout>(R.id.headerBarLayout).requestLayout()
    }

    /**
     * Unlike the history item, the shield item also gets the whitelist style, which can hide its
     * switch.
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
     * at 200x200 dp and hand it, with the page title, to chatBottomSheetFragment. Nothing is
     * delivered if that fragment is null.
     */
    private fun loadWebsiteIcon(h: POPSuggestionManager.WebSiteContent) {
        var pageTitle: String? = null
        pageTitle = SessionR.updatePageTitleFromPayload(null, h.title)
        val imageUrl = h.imageUrl
        if (imageUrl.isNullOrBlank()) {
            val glideUrl2: RequestBuilder<Bitmap> = Glide.with(this)
                .asBitmap()
                .load(2131233482)
                .apply(RequestOptions().override(dpToPx(this, 200f), dpToPx(this, 200f)))
            glideUrl2.into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    chatBottomSheetFragment?.onLocationPicked(h.fullUrl, 0.0, 0.0, null, pageTitle, resource)
                }

                // Nothing to release here, since the bitmap is passed on in onResourceReady.
                override fun onLoadCleared(placeholder: Drawable?) {}
            })
        } else {
            val glideUrl: RequestBuilder<Bitmap> = Glide.with(this)
                .asBitmap()
                .load(h.imageUrl)
                .apply(RequestOptions().override(dpToPx(this, 200f), dpToPx(this, 200f)))
            glideUrl.into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    chatBottomSheetFragment?.onLocationPicked(h.fullUrl, 0.0, 0.0, null, pageTitle, resource)
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            })
        }
    }

    private fun setFullName(name: String) {
        fullNameTextView.text = name
    }

    private fun setVersionText(version: String) {
        val nav = findViewById<NavigationView>(R.id.navigationView)
        val menu = nav.menu
        val item = menu.findItem(R.id.nav_log_version)
        // The cast throws ClassCastException if the version item's action view is not a
        // LinearLayout.
        val actionView = item.actionView as LinearLayout
        val textView = actionView.findViewById<View>(R.id.menuFooterVersion) as TextView
        textView.text = version
    }

}
