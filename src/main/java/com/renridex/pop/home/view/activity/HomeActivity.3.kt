package com.renridex.pop.home.view.activity

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.renridex.pop.R
import com.renridex.pop.ResourceIds
import com.renridex.pop.browser.BrowserUiViewModel
import com.renridex.pop.browser.SaveSendAction
import com.renridex.pop.browser.callback.BrowserSearchView
import com.renridex.pop.favourite.view.FavouriteView
import com.renridex.pop.featurelist.view.fragment.FeatureTitleListener
import com.renridex.pop.roomselector.view.RoomSelectorView
import com.renridex.pop.shared.view.callback.BaseView
import com.renridex.pop.addcontact2.HomeSearchListener
import com.renridex.pop.suggestions.callback.SuggestionFeedListener
import com.renridex.pop.view.activity.BaseActivity
import com.renridex.poplib.manager.POPAnalyticsManager
import com.google.android.material.navigation.NavigationView
import org.jetbrains.anko.sdk21.coroutines.onClick
import pub.devrel.easypermissions.c

class HomeActivity : BaseActivity(), BaseView, c.a, c.b, DrawerLayout.DrawerListener, BrowserSearchView,
    FavouriteView, RoomSelectorView, FeatureTitleListener, SuggestionFeedListener,
    HomeSearchListener {
    
    private lateinit var browserSharedViewModel: BrowserUiViewModel
    private lateinit var loggedLayout: RelativeLayout
    private lateinit var titleTextView: TextView
    private lateinit var backWebViewImageButton: ImageButton
    private lateinit var forwardWebViewImageButton: ImageButton
    private lateinit var bookmarkWebViewImageButton: ImageButton
    private lateinit var reloadWebViewImageButton: ImageButton
    private lateinit var logoImageView: ImageView
    private lateinit var favIconAddFavouriteButtonLayout: FrameLayout
    private lateinit var favIconGoHomeButtonLayout: FrameLayout
    
    /**
     * Wires every click handler once. All the lateinit views must be assigned before this runs, or
     * the first access throws UninitializedPropertyAccessException.
     */
    private fun setupListeners() {
        (this.findCachedViewById(ResourceIds.burgerLayout) as FrameLayout).onClick {
            onAuthStateCleared(this@HomeActivity)
        }
        loggedLayout.onClick {
            onAutoDeleteRefreshRequested(this@HomeActivity)
        }
        backWebViewImageButton.onClick {
            // The fav-icon state is reset before every toolbar action, so a stale state never
            // outlives a navigation.
            resetFavIconState()
            // With no browser session the safe call skips the action, and the click does nothing
            // beyond the reset.
            getBrowserSession(this@HomeActivity)?.goBack()
        }
        forwardWebViewImageButton.onClick {
            resetFavIconState()
            getBrowserSession(this@HomeActivity)?.goForward()
        }
        reloadWebViewImageButton.onClick {
            resetFavIconState()
            getBrowserSession(this@HomeActivity)?.reload()
        }
        bookmarkWebViewImageButton.onClick {
            resetFavIconState()
            forwardToolbarType(this@HomeActivity, SaveSendAction.Save)
        }
        favIconAddFavouriteButtonLayout.onClick {
            resetFavIconState()
            getBrowserSession(this@HomeActivity)?.addFavourite()
        }
        favIconGoHomeButtonLayout.onClick {
            resetFavIconState()
            getBrowserSession(this@HomeActivity)?.goHome()
        }
        
        val navigationView = this.findCachedViewById(ResourceIds.navigationView) as NavigationView
        navigationView.setNavigationItemSelectedListener {
            forwardNavigationItem(this, it)
        }
        
        // If the drawer has no header or the header lacks this button, the safe calls attach no
        // listener instead of throwing.
        navigationView.getHeaderView(0)?.findViewById<Button>(R.id.signUpButton)?.onClick {
            POPAnalyticsManager.getInstance(application).sendOnboardingFromBurgerMenu()
            onBadgeRefreshRequested(this@HomeActivity)
        }
        
        // The login button records the same analytics event and takes the same action as the
        // sign-up button.
        navigationView.getHeaderView(0)?.findViewById<Button>(R.id.loginButton)?.onClick {
            POPAnalyticsManager.getInstance(application).sendOnboardingFromBurgerMenu()
            onBadgeRefreshRequested(this@HomeActivity)
        }
        
        // Turning a switch on may first ask the user to confirm
        navigationView.menu.findItem(R.id.home_drawer_adblock_feature).actionView.apply {
            findViewById<View>(R.id.switcher).onClick {
                // A SwitchCompat toggles itself before its click listener runs, so isChecked here
                // is already the new state the user picked.
                val switchView = it as SwitchCompat
                if (switchView.isChecked) {
                    // The warning shows only when switching on while isAdblockOff() is true.
                    // Switching off always goes straight through.
                    if (getViewModel(this@HomeActivity).isAdblockOff()) {
                        showAlert(
                            getString(R.string.adblock_content_2),
                            getString(R.string.yes),
                            {
                                // In sendPerformanceWarningPopup, the first flag is the user's
                                // answer and the second is true for the adblock switch and false
                                // for the shield switch.
                                POPAnalyticsManager.getInstance(application)
                                    .sendPerformanceWarningPopup(true, true)
                                onRedDotChanged(this@HomeActivity, switchView.isChecked)
                            },
                            getString(R.string.no_thanks),
                            {
                                POPAnalyticsManager.getInstance(application)
                                    .sendPerformanceWarningPopup(false, true)
                                // On refusal the switch is still on from the click, so flipping it
                                // puts it back off without calling onRedDotChanged.
                                switchView.setChecked(!switchView.isChecked)
                            },
                            false
                        )
                    } else {
                        onRedDotChanged(this@HomeActivity, switchView.isChecked)
                    }
                } else {
                    onRedDotChanged(this@HomeActivity, switchView.isChecked)
                }
            }
        }
        
        navigationView.menu.findItem(R.id.home_drawer_shield_feature).actionView.apply {
            findViewById<View>(R.id.switcher).onClick {
                val switchView = it as SwitchCompat
                if (switchView.isChecked) {
                    if (getViewModel(this@HomeActivity).isShieldOff()) {
                        // This follows the same flow as the adblock switch, gated on isShieldOff()
                        // and reporting with the second analytics flag false.
                        showAlert(
                            getString(R.string.adblock_content_2),
                            getString(R.string.yes),
                            {
                                POPAnalyticsManager.getInstance(application)
                                    .sendPerformanceWarningPopup(true, false)
                                onShieldSwitchChanged(this@HomeActivity, switchView.isChecked)
                            },
                            getString(R.string.no_thanks),
                            {
                                POPAnalyticsManager.getInstance(application)
                                    .sendPerformanceWarningPopup(false, false)
                                // This reverts the visual toggle only. onShieldSwitchChanged is
                                // not called, so nothing is applied.
                                switchView.setChecked(!switchView.isChecked)
                            },
                            false
                        )
                    } else {
                        onShieldSwitchChanged(this@HomeActivity, switchView.isChecked)
                    }
                } else {
                    onShieldSwitchChanged(this@HomeActivity, switchView.isChecked)
                }
            }
        }
        
        navigationView.menu.findItem(R.id.home_drawer_clear_tabs_on_exit).actionView.apply {
            findViewById<View>(R.id.switcher).onClick {
                val switchView = it as SwitchCompat
                if (switchView.isChecked) {
                    // Enabling asks for confirmation only when shouldShowClearTabsAlert() says so.
                    // Disabling never asks.
                    if (getViewModel(this@HomeActivity).shouldShowClearTabsAlert()) {
                        showAlert(
                            getString(R.string.nav_menu_clear_tabs_confirmation),
                            getString(R.string.ok),
                            { getViewModel(this@HomeActivity).setClearTabsOnExit(switchView.isChecked) },
                            getString(R.string.cancel),
                            { switchView.setChecked(!switchView.isChecked) },
                            false
                        )
                    } else {
                        getViewModel(this@HomeActivity).setClearTabsOnExit(switchView.isChecked)
                    }
                } else {
                    getViewModel(this@HomeActivity).setClearTabsOnExit(switchView.isChecked)
                }
            }
        }
        
        // History, chat and app lock apply the new switch state at once, with no confirmation in
        // either direction.
        navigationView.menu.findItem(R.id.home_drawer_history_feature).actionView.apply {
            findViewById<View>(R.id.switcher).onClick {
                getViewModel(this@HomeActivity).setHistoryEnabled((it as SwitchCompat).isChecked)
            }
        }
        
        navigationView.menu.findItem(R.id.home_drawer_chat_feature).actionView.apply {
            findViewById<View>(R.id.switcher).onClick {
                getViewModel(this@HomeActivity).setChatEnabled((it as SwitchCompat).isChecked)
            }
        }
        
        navigationView.menu.findItem(R.id.home_drawer_applock_feature).actionView.apply {
            findViewById<View>(R.id.switcher).onClick {
                getViewModel(this@HomeActivity).setAppLockEnabled((it as SwitchCompat).isChecked)
            }
        }
    }
}
