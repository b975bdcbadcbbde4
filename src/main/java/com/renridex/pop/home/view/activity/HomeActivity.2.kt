package com.renridex.pop.home.view.activity

import android.net.Uri
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.drawerlayout.widget.DrawerLayout
import com.renridex.pop.R
import com.renridex.pop.ResourceIds
import com.renridex.pop.bottomSheet.view.fragment.ChatBottomSheetFragment
import com.renridex.pop.browser.callback.BrowserSearchView
import com.renridex.pop.browser.BrowserUiViewModel
import com.renridex.pop.dashboard.model.PendingInvite
import com.renridex.pop.dashboard.model.PendingShareInvite
import com.renridex.pop.dashboard.ui.base.BaseView
import com.renridex.pop.addcontact2.HomeSearchListener
import com.renridex.pop.feature.tabs.HomeViewModel
import com.renridex.pop.favourite.view.FavouriteView
import com.renridex.pop.featurelist.view.fragment.FeatureTitleListener
import com.renridex.pop.invite.InviteChannel
import com.renridex.pop.roomselector.view.RoomSelectorView
import com.renridex.pop.suggestions.callback.SuggestionFeedListener
import com.renridex.pop.view.activity.BaseActivity
import com.renridex.pop.view.activity.BaseActivity.StatusBarColor
import com.renridex.poplib.manager.POPSharedPreferencesManager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.navigation.NavigationView
import pub.devrel.easypermissions.EasyPermissions

class HomeActivity : BaseActivity(), BaseView, EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks, DrawerLayout.DrawerListener, BrowserSearchView, FavouriteView, RoomSelectorView, FeatureTitleListener, SuggestionFeedListener, HomeSearchListener  {


    private lateinit var browserSharedViewModel: BrowserUiViewModel
    private lateinit var viewModel: HomeViewModel

    private var pendingInvite: PendingInvite? = null
    private var pendingShareInvite: PendingShareInvite? = null

    private lateinit var logoImageView: ImageView

    private lateinit var backWebViewImageButton: ImageButton
    private lateinit var forwardWebViewImageButton: ImageButton
    private lateinit var favIconAddFavouriteButtonLayout: FrameLayout
    private lateinit var favIconGoHomeButtonLayout: FrameLayout
    private lateinit var actionImageButton: ImageButton
    private lateinit var newTabButton: ImageButton

    private lateinit var titleTextView: TextView
    private lateinit var profilePictureImageView: ImageView
    private lateinit var loggedLayout: RelativeLayout

    private lateinit var toolbarLayout: RelativeLayout

    private var drawerLayout: DrawerLayout?= null


    private fun openBrowserUrl(url: String) {
        browserSharedViewModel.setUrl(url)
        applyStatusBarColor(StatusBarColor.PALE_GREY)
        setBottomSheetVisible(true)
    }

    // Sends and clears any queued phone invite and share invite.
    private fun sendPendingInvites() {
        // The property is copied to a local so the null check smart-casts a mutable var.
        val invite = pendingInvite
        if (invite != null) {
            // inviteMode is read as an ordinal of InviteChannel, so it must lie in 0 until
            // InviteChannel.values().size. A value outside that range throws
            // ArrayIndexOutOfBoundsException before pendingInvite is cleared.
            sendInvite(invite.phone, InviteChannel.values()[invite.inviteMode])
            // This is cleared only after the send call returns, so each queued invite goes out
            // once and a later call finds nothing to send.
            pendingInvite = null
        }
        val shareInvite = pendingShareInvite
        if (shareInvite != null) {
            // The same ordinal rule applies to the share invite's inviteMode.
            shareInvitation(
                InviteChannel.values()[shareInvite.inviteMode],
                shareInvite.invitationId,
                shareInvite.sessionUid,
                shareInvite.invitationLinkDomain,
                shareInvite.thumbPublicId,
                shareInvite.shareImageUri
            )
            pendingShareInvite = null
        }
    }


    private fun applyViewState() {

        val nestedScrollView = findCachedView(ResourceIds.layoutScrollView) as NestedScrollView

        // The outline is set from the current scroll offset so it matches a scroll position that
        // was restored before this runs.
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

    private fun setupAppBarBehavior() {
        val appBarLayout = findCachedView(ResourceIds.homeAppBarLayout) as AppBarLayout

        val layoutParams = appBarLayout.layoutParams as CoordinatorLayout.LayoutParams

        // This reuses a behavior already declared for the app bar and creates one only when none
        // is set. That way the listener below is attached to the behavior actually installed.
        val behavior = layoutParams.behavior ?: AppBarLayout.Behavior()
        layoutParams.behavior = behavior

        (layoutParams.behavior as AppBarLayout.Behavior).K(AppBarOffsetListener())
    }

    private fun showChatBottomSheet() {
        // With no current chat room stored, no chat sheet is shown.
        val currentChatRoom = POPSharedPreferencesManager.currentChatRoom
        if (currentChatRoom != null) {
            // An existing chat sheet is reused, so repeated calls do not create a second one for
            // the same container.
            var bottomSheetFragment = findBottomSheetFragment()
            if (bottomSheetFragment == null) {
                bottomSheetFragment = ChatBottomSheetFragment.newInstance(currentChatRoom)
            }
            // A reused fragment may already be attached to this manager, so the transaction runs
            // only for one that is not yet added.
            if (!bottomSheetFragment.isAdded) {
                val transaction = supportFragmentManager.beginTransaction()
                transaction.b(R.id.bottomSheetFragmentContainer, bottomSheetFragment)
                transaction.k()
            }
        }
    }

    private fun setupNavigationHeader() {
        drawerLayout = findViewById(R.id.drawerLayout)
        // drawerLayout is nullable, so these calls do nothing when the layout has no view with
        // this id.
        drawerLayout?.setScrimColor(ContextCompat.getColor(this, R.color.black_60))
        drawerLayout?.addDrawerListener(this)

        (findCachedView(ResourceIds.navigationView) as NavigationView).setItemIconTintList(null)

        val headerView = (findCachedView(ResourceIds.navigationView) as NavigationView).f(0)

        // These views live inside the navigation header, so they are looked up in headerView
        // rather than in the activity.
        titleTextView = headerView.findViewById(R.id.fullNameTextView)
        profilePictureImageView = headerView.findViewById(R.id.profilePictureImageView)
        loggedLayout = headerView.findViewById(R.id.loggedLayout)

        backWebViewImageButton = headerView.findViewById(R.id.backWebViewImageButton)
        actionImageButton = headerView.findViewById(R.id.bookmarkWebViewImageButton)
        forwardWebViewImageButton = headerView.findViewById(R.id.forwardWebViewImageButton)
        newTabButton = headerView.findViewById(R.id.reloadWebViewImageButton)

        toolbarLayout = headerView.findViewById(R.id.browserNavigationLayout)

        favIconAddFavouriteButtonLayout = headerView.findViewById(R.id.favIconAddFavouriteButtonLayout)
        favIconGoHomeButtonLayout = headerView.findViewById(R.id.favIconGoHomeButtonLayout)
        logoImageView = headerView.findViewById(R.id.favIconImageView)

        unlockDrawer()

    }

    private fun dispatchInvite(
        phone: String,
        inviteMode: InviteChannel,
        invitationId: String,
        sessionUid: String,
        invitationLinkDomain: String,
        thumbPublicId: String,
        shareImageUri: Uri
    ) {
        // Channels other than SMS, WhatsApp and More send nothing.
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
}
