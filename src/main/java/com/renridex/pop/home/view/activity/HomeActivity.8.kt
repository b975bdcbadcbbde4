package com.renridex.pop.home.view.activity

import android.animation.Animator
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.drawerlayout.widget.DrawerLayout
import com.renridex.pop.R
import com.renridex.pop.browser.callback.BrowserSearchView
import com.renridex.pop.g.cache.action.SearchResultData
import com.renridex.pop.browser.BrowserUiViewModel
import com.renridex.pop.browser.SaveSendAction
import com.renridex.pop.browser.SearchTabViewModel
import com.renridex.pop.capture.model.ChatBotClickEvent
import com.renridex.pop.favourite.view.FavouriteView
import com.renridex.pop.favourite.viewmodel.ServicePickerViewModel
import com.renridex.pop.featureInfo.view.activity.FeatureAdBlockerActivity
import com.renridex.pop.featureInfo.view.activity.FeatureInfoActivity
import com.renridex.pop.featureInfo.view.activity.FeatureTrackerShieldActivity
import com.renridex.pop.featureInfo.view.activity.SearchFeatureInfoActivity
import com.renridex.pop.featurelist.view.fragment.FeatureTitleListener
import com.renridex.pop.home.view.custom.ToastType
import com.renridex.pop.invite.InviteChannel
import com.renridex.pop.linksSuggestion.view.activity.LinksSuggestionSettingsActivity
import com.renridex.pop.invite2.OpenInvite
import com.renridex.pop.invite2.OpenInviteLink
import com.renridex.pop.main.view.base.BaseView
import com.renridex.pop.addcontact2.HomeSearchListener
import com.renridex.pop.feature.tabs.HomeViewModel
import com.renridex.pop.medialibrary.view.activity.MediaLibraryActivity
import com.renridex.pop.roomselector.view.RoomSelectorView
import com.renridex.pop.servicePicker.view.activity.ServicePickerActivity
import com.renridex.pop.suggestions.callback.SuggestionFeedListener
import com.renridex.pop.utils.dpToPx
import com.renridex.pop.view.activity.BaseActivity
import com.renridex.poplib.manager.Feature
import com.renridex.poplib.manager.POPAnalyticsManager
import com.renridex.poplib.model.realmPersisted.SessionR
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

// Home screen: answers browser, chat, feature, invite and search callbacks and refreshes the related views.
class HomeActivity : BaseActivity(),
    BaseView,
    EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks, DrawerLayout.DrawerListener,
    BrowserSearchView, FavouriteView, RoomSelectorView, FeatureTitleListener,
    SuggestionFeedListener, HomeSearchListener {

    // Local ViewModel
    private lateinit var viewModel: HomeViewModel
    // Shared ViewModels
    private lateinit var browserSharedViewModel: BrowserUiViewModel
    private lateinit var favouriteSharedViewModel: ServicePickerViewModel

    private var headerCollapseFraction: Float = 0F
    private var pendingInvite: OpenInvite? = null
    private var menuPresenter: OpenInviteLink? = null
    private var drawerLayout: DrawerLayout? = null

    private var loggedLayout: RelativeLayout? = null
    private var titleTextView: TextView? = null
    private var profilePictureImageView: ImageView? = null
    private var actionImageButton: ImageButton? = null
    private var toolbarLayout: RelativeLayout? = null
    private lateinit var favIconImageView: ImageView
    private lateinit var favIconAddFavouriteButtonLayout: FrameLayout
    private lateinit var favIconGoHomeButtonLayout: FrameLayout
    private var isMenuOpen = false


    /**
     * With no bottom sheet, or no answer from it, the screen counts as ready.
     */
    override fun isReady(): Boolean =
        findBottomSheetFragment()?.isInputReady()?:true

    override fun showMessage(serviceId: String) {
        this.browserSharedViewModel.setServiceId(serviceId)
    }

    /**
     * The overlay is hidden and the sheet input is told hideInput(false) before the session opens.
     */
    override fun setRoomName(sessionUId: String) {
        this.applyAlpha(0f)
        this.findBottomSheetFragment()?.getRoomSelectorPresenter()?.hideInput(false)
        this.viewModel.openSession(sessionUId)

    }

    override fun scrollToPosition(offset: Int) {
        this.browserSharedViewModel.setScroll(offset)
    }

    override fun setUnreadCount(inputOffset: Int) {
        // inputOffset is not read. The sheet is always set to not active and with no menu open.
        this.findBottomSheetFragment()?.setExpanded(isActive = false, hasMenuOpen = false)
    }

    /**
     * Closing the sheet opens the navigation drawer.
     */
    override fun onSheetClosed() {
        this.openNavigationDrawer()
    }

    override fun refresh() {
        lockDrawer()
    }

    fun restoreLayout() {
        updateLayout()
    }

    override fun showTitle(url: String) {
        this.viewModel.browseUrl(url)
    }

    override fun openUrl(url: String) {
        this.viewModel.loadUrl(url)
    }

    override fun showEmptyView() {
        val servicePicker = Intent(this, ServicePickerActivity::class.java)
        servicePicker.putExtra("EXTRA_FEATURE", Feature.SERVICES.name)
        // Same request code 6001 as onFeatureSelected, so both results come back under one code.
        // The extra matches what onFeatureSelected sends for SERVICES.
        this.startActivityForResult(servicePicker, 6001)
        // The new screen slides in from the top while this one stays in place.
        this.overridePendingTransition(R.anim.slide_in_top, R.anim.stay)
    }

    override fun notifyReady() {
        this.findBottomSheetFragment()?.getRoomSelectorPresenter()?.reloadMessages()
    }

    override fun setLoading(isEmpty: Boolean) {
        this.browserSharedViewModel.setVisibleState(isEmpty)
    }

    override fun onFeedbackSent(url: String, imageUrl: String?) {
        // The flag is set before the suggestion opens. setAlpha and clearSelection branch on it.
        this.viewModel.markBrowserOpened()
        this.openSuggestion(ChatBotClickEvent(url, imageUrl))
    }

    override fun onPreviewAdded(from: SearchResultData?) {
        // With no bottom sheet, the chat counts as empty.
        val isReady = this.findBottomSheetFragment()?.isChatEmpty() ?: true
        this.browserSharedViewModel.setVisibleState(isReady)
        this.findBottomSheetFragment()?.refreshPreview()
    }

    override fun clearSearch() {
        this.viewModel.clearBrowserState()
    }

    override fun setAlpha(percent: Float) {
        // While the browser is open, the home overlay is kept fully transparent and the fade goes
        // to the search fragment. The early return skips applyAlpha.
        if(this.viewModel.isBrowserOpened()) {
            val overlay = this.findCachedView(R.id.homeOverlayLayout)
            overlay.alpha = 0F
            this.findSearchFragment()?.setAlpha(percent)
            return
        }
        this.applyAlpha(percent)
    }

    override fun onPageSelected(url: String, from: SearchResultData?) {
        this.viewModel.setWhitelistDomain(url)
    }

    override fun openPage(url: String, message: String, screenshotUri: Uri?) {
        shareScreenshot(url, message, screenshotUri)
    }

    override fun openChat(phone: String, inviteMode: InviteChannel) {
        // Only the ordinal of the channel is stored, so reordering InviteChannel changes what
        // pending invites mean. The invite is stored first so that applyPendingInvites can pick it
        // up.
        pendingInvite = OpenInvite(phone, inviteMode.ordinal)
        showNewPopToast(1, ToastType.BOOKMARK_SENT)
        applyPendingInvites()
    }

    /**
     * Plain flag read back by getKeepOpen. Nothing else in this class reads it.
     */
    fun setKeepOpen(keepOpen: Boolean) {
        isMenuOpen = keepOpen
    }

    fun getKeepOpen(): Boolean = isMenuOpen
    override fun setSearchMode(count: Int) {
        showNewPopToast(1, ToastType.BOOKMARK_SENT)
    }

    override fun resetTabs() {
        this.viewModel.onTabsReset()
    }

    override fun onProviderChanged() {
        this.favouriteSharedViewModel.requestRefresh()
    }

    override fun setItemClickListener(suggestion: ChatBotClickEvent) {
        this.viewModel.markBrowserOpened()
        this.openSuggestion(suggestion)
    }

    override fun dismiss() {
        // The analytics event is sent before the Send action is posted.
        POPAnalyticsManager.getInstance(application).sendCaptureEvent()
        this.postBrowserEvent(SaveSendAction.Send)
    }

    fun openMediaLibrary() {
        val mediaLibrary = Intent(this, MediaLibraryActivity::class.java)
        // The media library opens on the fixed room "popshots" with request code 5003.
        mediaLibrary.putExtra("EXTRA_MEDIA_LIBRARY_ROOM_UUID", "popshots")
        this.startActivityForResult(mediaLibrary, 5003)
        this.overridePendingTransition(R.anim.slide_in_top, R.anim.stay)
    }

    override fun clearSelection() {
        // Suggestions are cleared only while the browser is open. Otherwise this does nothing.
        if(this.viewModel.isBrowserOpened()) {
            this.browserSharedViewModel.clearSuggestions()
        }
    }

    override fun onClearTabs() {
        this.viewModel.snapshotAndClearTabs()
    }

    override fun onHomeSearchRequested() {
        this.viewModel.openHomeSearch()
    }

    override fun onLinkOpened(message: String, url: String, imageUrl: String?) {
        // With chat disabled, no image is loaded. The alert's action opens the CHAT feature
        // screen.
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
                // Nothing to release here, because the bitmap is handed straight to the sheet.
                override fun onLoadCleared(placeholder: Drawable?) {

                }

                // sendPreview runs only once a bitmap has loaded. The image is sized to 200 by 200
                // dp, position is sent as 0.0, 0.0, and there is no HTML.
                override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                    val pageTitle = SessionR.updatePageTitleFromPayload(null, message)
                    this@HomeActivity.findBottomSheetFragment()
                        ?.sendPreview(url, 0.0, 0.0, null, pageTitle, bitmap)
                }
            })
    }

    override fun onLocationPicked(
        url: String,
        positionY: Double,
        positionX: Double,
        htmlData: String?,
        payload: String?,
        image: Bitmap
    ) {
        this.findBottomSheetFragment()?.sendPreview(url, positionY, positionX, htmlData, payload, image)
    }

    /**
     * The event is logged first, then the NEWS settings screen opens.
     */
    override fun onReloadRequested() {
        POPAnalyticsManager.getInstance(this).sendVisitCategoriesEditEvent()
        this.onFeatureSelected(Feature.NEWS.name)
    }

    /**
     * viewMain starts at 80% scale and fully transparent, then grows to full size and opacity over
     * 300 ms.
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
                    // The search mode switches to SERVICE 100 ms after the entrance animation
                    // ends. The Handler is created on the calling thread's looper.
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

    override fun onFeaturesChanged(isEnabled: Boolean) {
        this.findBrowserFragment()?.getViewModel()?.refreshFeatures()
    }

    override fun collapseSheet() {
        this.findBottomSheetFragment()?.collapse()
    }

    override fun onHeaderToggled(canAddFavourite: Boolean, from: SearchResultData?) {
        // Exactly one of the two header buttons is visible at a time.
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

    override fun onPermissionsDenied(requestCode: Int, list: List<String>) {
        // Only a permanent denial opens the app settings dialog. Any other denial is left without
        // a response.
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

    override fun onFeatureSelected(feature: String) {
        val intent: Intent
        // valueOf throws IllegalArgumentException for a name that is not a Feature. Features not
        // listed here open the generic FeatureInfoActivity.
        when (Feature.valueOf(feature)) {
            Feature.SEARCH -> intent = Intent(this@HomeActivity, SearchFeatureInfoActivity::class.java)
            Feature.NEWS -> intent = Intent(this@HomeActivity, LinksSuggestionSettingsActivity::class.java)
            Feature.ADBLOCKER -> intent = Intent(this@HomeActivity, FeatureAdBlockerActivity::class.java)
            Feature.SHIELD -> intent = Intent(this@HomeActivity, FeatureTrackerShieldActivity::class.java)
            Feature.SERVICES -> intent = Intent(this@HomeActivity, ServicePickerActivity::class.java)
            else -> intent = Intent(this@HomeActivity, FeatureInfoActivity::class.java)
        }
        // The original name is passed on so the opened screen knows which feature it shows.
        intent.putExtra("EXTRA_FEATURE", feature)
        this.startActivityForResult(intent, 6001)
        this.overridePendingTransition(R.anim.slide_in_top, R.anim.stay)
    }
}
