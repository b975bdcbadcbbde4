package com.renridex.pop.home.view.activity

import android.content.Intent
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.drawerlayout.widget.DrawerLayout
import com.renridex.pop.R
import com.renridex.pop.ResourceIds
import com.renridex.pop.appLock.view.activity.AppLockSettingsActivity
import com.renridex.pop.bottomSheet.view.fragment.ChatBottomSheetFragment
import com.renridex.pop.browser.callback.BrowserSearchView
import com.renridex.pop.g.cache.action.SearchFragment
import com.renridex.pop.browser.BrowserUiViewModel
import com.renridex.pop.capture.model.ChatBotClickEvent
import com.renridex.pop.favourite.view.FavouriteView
import com.renridex.pop.favourite.FavouriteFragment
import com.renridex.pop.featurelist.view.fragment.FeatureListFragment
import com.renridex.pop.featurelist.view.fragment.FeatureTitleListener
import com.renridex.pop.home.view.custom.ToastType
import com.renridex.pop.legalDocument.view.activity.LegalDocumentActivity
import com.renridex.pop.invite2.OpenInvite
import com.renridex.pop.invite2.OpenInviteLink
import com.renridex.pop.main.view.activity.BaseView
import com.renridex.pop.addcontact2.AddContactDialogFragment
import com.renridex.pop.addcontact2.HomeSearchFragment
import com.renridex.pop.addcontact2.HomeSearchListener
import com.renridex.pop.feature.tabs.HomeViewModel
import com.renridex.pop.onboarding.view.activity.OnboardingProfileActivity
import com.renridex.pop.onboarding.view.activity.OnboardingRoomActivity
import com.renridex.pop.onboarding.view.activity.OnboardingStepsActivity
import com.renridex.pop.profile.view.activity.ProfileActivity
import com.renridex.pop.roomselector.view.RoomSelectorView
import com.renridex.pop.settings.view.activity.SettingsActivity
import com.renridex.pop.suggestions.callback.SuggestionFeedListener
import com.renridex.pop.links.suggestion.ui.LinksSuggestionFragment
import com.renridex.pop.utils.dpToPx
import com.renridex.pop.utils.setMargins
import com.renridex.pop.view.activity.BaseActivity
import com.google.android.material.appbar.CollapsingToolbarLayout
import f.i.l.y
import pub.devrel.easypermissions.EasyPermissions

class HomeActivity : BaseActivity(), BaseView, EasyPermissions.PermissionCallbacks,
    EasyPermissions.RationaleCallbacks, DrawerLayout.DrawerListener, BrowserSearchView,
    FavouriteView, RoomSelectorView, FeatureTitleListener, SuggestionFeedListener,
    HomeSearchListener {

    private lateinit var viewModel: HomeViewModel
    private lateinit var browserSharedViewModel: BrowserUiViewModel
    private var lastOffset: Float = 0f
    private var pendingInvite: OpenInvite? = null
    private var menuPresenter: OpenInviteLink? = null
    private var drawerLayout: DrawerLayout? = null
    private var textView: TextView? = null
    private var imageButton: ImageButton? = null
    private var relativeLayout: RelativeLayout? = null
    private var imageView: ImageView? = null
    private var isReady: Boolean = false
    private var selectedIndex: Int = -1

    /**
     * Returns the first attached ChatBottomSheetFragment, or null when none is attached.
     */
    private fun findBottomSheetFragment(): ChatBottomSheetFragment? {
        return supportFragmentManager.fragments.filterIsInstance<ChatBottomSheetFragment>().firstOrNull()
    }

    private fun adjustScrollViewMargin() {
        // Leave space at the bottom of the home components for the chat button
        val scrollView = findViewById<NestedScrollView>(ResourceIds.layoutScrollView)
        // 68 leaves room for the chat button, and 0 removes the margin when chat is off.
        val bottomMargin = if (viewModel.isChatEnabled()) 68f else 0f
        scrollView.setMargins(bottom = bottomMargin)
        // Requests a new layout so the changed margin takes effect.
        findViewById<NestedScrollView>(ResourceIds.layoutScrollView).requestLayout()
    }

    private fun findSearchFragment(): SearchFragment? {
        return supportFragmentManager.fragments.filterIsInstance<SearchFragment>().firstOrNull()
    }

    private fun showFeatureDialog() {
        AddContactDialogFragment.newInstance().show(supportFragmentManager, null)
    }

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

    private fun findInviteFragment(): FavouriteFragment? {
        return supportFragmentManager.fragments.filterIsInstance<FavouriteFragment>().firstOrNull()
    }

    private fun findBrowserFragment(): FeatureListFragment? {
        return supportFragmentManager.fragments.filterIsInstance<FeatureListFragment>().firstOrNull()
    }

    private fun showBrowserFragment() {

        supportFragmentManager.V()

        val transaction = supportFragmentManager.beginTransaction()

        // Hide the loading indicator once the transaction has been committed
        transaction.runOnCommit { hideLoading() }
        // The commit callback is registered above, so this indicator is hidden once the
        // transaction commits.
        showLoading(R.color.main_purple)

        // Check if the fragment is there and reuse it
        val fragment = findSearchFragment() ?: SearchFragment()
        if (fragment.isAdded) {
            fragment.view?.let { y.a(it, true) }
            transaction.z(fragment)
        } else {
            transaction.b(R.id.containerFragmentLayout, fragment)
        }

        transaction.i()

        browserSharedViewModel.onBrowserBack()
    }

    private fun findFeatureFragment(): HomeSearchFragment? {
        return supportFragmentManager.fragments.filterIsInstance<HomeSearchFragment>().firstOrNull()
    }

    private fun openNavigationDrawer() {
        // Check if the drawer is already open before opening
        if (isNavigationDrawerOpen().not()) {
            // Reload data
            viewModel.refreshHome()

            // Open drawer
            drawerLayout?.openDrawer(Gravity.END)
        }
    }


    private fun openLegalDocument(documentURL: String) {

        // Open Legal Document activity
        val intent = Intent(this, LegalDocumentActivity::class.java)
        intent.putExtra("EXTRA_LEGAL_DOCUMENT_URL", documentURL)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_top, R.anim.stay)
    }

    private fun findProfileFragment(): LinksSuggestionFragment? {
        return supportFragmentManager.fragments.filterIsInstance<LinksSuggestionFragment>().firstOrNull()
    }

    private fun showMessage(resourceId: Int) {
        val message = getString(resourceId)
        // The toast is offset 50 dp.
        showToast(message, dpToPx(this, 50f), 0)
    }

    private fun closeNavigationDrawer(closeWithAnimation: Boolean = true) {
        // Check if the drawer is already open before closing
        if (isNavigationDrawerOpen())
            // With closeWithAnimation false the drawer closes immediately.
            drawerLayout?.closeDrawer(Gravity.END, closeWithAnimation)
    }

    private fun openAppLockSettings() {
        startActivity(Intent(this, AppLockSettingsActivity::class.java))
    }

    private fun isNavigationDrawerOpen(): Boolean {
        // A missing drawer counts as closed. Opening then still reloads home data but shows
        // nothing, and closing does nothing.
        return drawerLayout?.isDrawerOpen(Gravity.END) ?: false
    }

    private fun openOnboardingSteps() {
        val intent = Intent(this, OnboardingStepsActivity::class.java)
        startActivity(intent)

        // Finish activity after the transition
        finishAfterTransition()
    }

    private fun openSession(sessionUid: String) {
        // Chat input is hidden before the bottom sheet shows. If no chat bottom sheet fragment
        // exists, that step is skipped.
        findBottomSheetFragment()?.chatViewModel?.setInputVisible(false)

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

    private fun openSuggestion(event: ChatBotClickEvent) {
        findBottomSheetFragment()?.chatViewModel?.setInputVisible(false)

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
        findBottomSheetFragment()?.chatViewModel?.setInputVisible(false)

        // Load the url
        browserSharedViewModel.loadUrl(url, forceDesktopMode)

        // Show the bottom sheet
        applyStatusBarColor(BaseActivity.StatusBarColor.PALE_GREY)
        setBottomSheetVisible(true)
    }

    private fun openProfileForResult() {
        val intent = Intent(this, ProfileActivity::class.java)
        startActivityForResult(intent, 435)
        overridePendingTransition(R.anim.slide_in_top, R.anim.stay)
    }

    private fun showNewPopToast(
        popEntriesCount: Int,
        toastType: ToastType?
    ) {
        // The count is stored whether or not a toast is shown.
        browserSharedViewModel.setCount(popEntriesCount)
        // toastType only decides whether a toast appears. The toast shown is always
        // MESSAGE_SENT_EMPTY.
        if (toastType != null) {
            showCustomToast(ToastType.MESSAGE_SENT_EMPTY, "", dpToPx(this, 120f), 0)
        }
    }

    private fun openSettingsForResult() {
        val intent = Intent(this, SettingsActivity::class.java)
        // Request code 434 is matched in handleActivityResult, which reads EXTRA_FEATURE from the
        // result.
        startActivityForResult(intent, 434)
        overridePendingTransition(R.anim.slide_in_top, R.anim.stay)
    }

    /**
     * Holds the activity so a posted Handler callback can reach the private openSession.
     */
    private class OpenSessionRunnable(
        private val sessionUid: String,
        private val activity: HomeActivity
    ) : Runnable {
        override fun run() {
            activity.openSession(sessionUid)
        }
    }

    private fun handleProfileResult(requestCode: Int, data: Intent?) {
        // Only request code 6001 triggers a full refresh. Other codes are ignored.
        if (requestCode == 6001) {
            viewModel.refreshAll()
        }
    }

    private fun postMainViewUpdate(isAdditionalBlockEnabled: Boolean) {
        showLoading(R.color.main_purple)
        // Posting defers the change to a later pass of this thread's looper. The loading indicator
        // gets shown before the setting is applied, and is hidden right after.
        Handler().post {
            viewModel.setAdblockEnabled(isAdditionalBlockEnabled)
            hideLoading()
        }
    }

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

            // Card takes precedence over shot. When both flags are set, only the card branch runs.
            if (showNewPopCard) {
                val popEntriesCount =
                    it.getIntExtra(
                        "EXTRA_NEW_POP_CARD_COUNT",
                        0
                    )

                pendingInvite =
                    it.getParcelableExtra("EXTRA_OPEN_INVITE")

                menuPresenter =
                    it.getParcelableExtra("EXTRA_OPEN_INVITE_LINK")

                // A positive count only shows the count and keeps the invite and link stored. A
                // count of zero or less applies the pending invites at once.
                if (popEntriesCount > 0) {
                    showNewPopToast(popEntriesCount, null)
                } else {
                    applyPendingInvites()
                }
            } else if (showNewPopShot) {
                // A shot always counts as a single new entry.
                showNewPopToast(1, null)
            }
        }
    }
    private fun postSearchUpdate(enableShield: Boolean) {
        showLoading(R.color.main_purple)
        // Same deferral as postMainViewUpdate: loading shows first, then the shield setting is
        // applied and loading hides.
        Handler().post {
            viewModel.setShieldEnabled(enableShield)
            hideLoading()
        }
    }

    private fun handleActivityResult(requestCode: Int, data: Intent?) {
        when (requestCode) {
            // Acts only when the result carries EXTRA_FEATURE. A result without data or without
            // that extra is ignored.
            434 -> data?.let {
                val featureId = it.getStringExtra("EXTRA_FEATURE")
                if (featureId != null) {
                    findBrowserFragment()?.viewModel?.refreshFeatures()
                    viewModel.handleFeatureAction(featureId, null)
                    resetFavIconState()
                }
            }
            1002 -> { handleInviteResult(data) }
            // Closes the room and hides the bottom sheet only when the result carries
            // EXTRA_CLOSE_ROOM_AFTER_DELETE as true. A missing intent or a false flag leaves the
            // room open.
            2001 -> if (data != null && data.getBooleanExtra("EXTRA_CLOSE_ROOM_AFTER_DELETE", false)) {
                findBottomSheetFragment()?.closeCurrentRoom()
                findBottomSheetFragment()?.hideBottomSheet()
            }
            // Only a result that carries EXTRA_OPEN_SESSION_UID opens a session. It opens 500 ms
            // after this result is handled, not at once.
            5003 -> { data?.let {
                    val sessionUid = it.getStringExtra("EXTRA_OPEN_SESSION_UID")
                    if (sessionUid != null) {
                        // Open the session after a short delay
                        Handler().postDelayed(OpenSessionRunnable(sessionUid, this), 500L)
                    }
                }
            }
            // The selected search provider is -1 when the result does not carry one.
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

    private fun updateWelcomeVisibility(isVisible: Boolean) {
        // The flag is inverted here: true hides the search container and false shows it.
        findViewById<FrameLayout>(ResourceIds.homeSearchFragmentContainer).visibility =
            if (!isVisible) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(ResourceIds.welcomeMessageLinearLayout).visibility =
            if (!isVisible) View.GONE else View.VISIBLE
        // The toolbar keeps a 120 dp minimum height with the welcome message shown and 70 dp
        // without it.
        findViewById<CollapsingToolbarLayout>(ResourceIds.collapsingToolbarLayout).minimumHeight =
            if (isVisible) {
                dpToPx(this, 120f)
            } else {
                dpToPx(this, 70f)
            }
    }
}
