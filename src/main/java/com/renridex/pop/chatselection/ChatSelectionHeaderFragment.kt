/*
 * Drives the header bar of a chat selection screen. It builds a session view model from the
 * session uid and preview flag in its arguments, wires the header buttons to view-model calls, and
 * mirrors view-model LiveData into button visibility and the star icon. Event streams from the
 * view model are passed on to a SessionActionListener taken from the parent fragment or, failing
 * that, the activity. The menu and forward buttons open PopupWindows whose content calls back into
 * this fragment through LinkListener, and each of those callbacks first dismisses the current
 * popup. The save path checks storage permission through EasyPermissions before asking the view
 * model for info.
 */
package com.renridex.pop.chatselection

import android.Manifest
import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageButton
import android.widget.PopupWindow
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.renridex.pop.R
import com.renridex.pop.chat.view.custom.ChatForwardPopup
import com.renridex.pop.home.contract.LinkListener
import com.renridex.pop.session.listener.SessionActionListener
import com.renridex.pop.session.listener.SessionLifecycleListener
import com.renridex.pop.popup2.MenuPopupLayout
import com.renridex.pop.session.viewmodel.SessionViewModel
import com.renridex.pop.session.viewmodel.SessionViewModelFactory
import com.renridex.pop.utils.dpToPx
import com.renridex.pop.view.activity.BaseActivity
import com.renridex.pop.view.base.BaseFragment
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest

class ChatSelectionHeaderFragment : BaseFragment(), LinkListener, SessionLifecycleListener,
    EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {


    /**
     * Assigned in onCreate only when the activity, the arguments and a session uid string are all
     * present.
     */
    lateinit var viewModel: SessionViewModel

    /**
     * Resolved once in onCreate, with the parent fragment checked before the activity; when
     * neither implements the interface it stays null and every relayed event is dropped.
     */
    private var listener: SessionActionListener? = null

    /**
     * Holds whichever popup was built most recently, so that dismissPopup can close it; each menu
     * or forward click replaces it.
     */
    private var popupWindow: PopupWindow? = null

    companion object {
        private var sessionUidKeyArg = "extraSessionUidKey"
        private var previewModeKeyArg = "extraPreviewModeKey"

        @JvmStatic
        fun newInstance(sessionUid: String, previewMode: Boolean): ChatSelectionHeaderFragment {
            return ChatSelectionHeaderFragment().apply {
                arguments = Bundle().apply {
                    putString(sessionUidKeyArg, sessionUid)
                    putBoolean(previewModeKeyArg, previewMode)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity: Activity = activity ?: return
        val arguments: Bundle = arguments ?: return
        val sessionUid: String = arguments.getString(sessionUidKeyArg) ?: return
        val isPreviewMode: Boolean = arguments.getBoolean(previewModeKeyArg)
        val application: Application = activity.application

        val factory = SessionViewModelFactory(sessionUid, isPreviewMode, application)

        // Passing the fragment as owner scopes the view model to this fragment, so it survives
        // configuration changes and the factory's values are used only on first creation.
        viewModel = ViewModelProvider(this, factory).get(SessionViewModel::class.java)

        viewModel.loadSession()

        // The safe casts make this pick the parent fragment when it implements
        // SessionActionListener and fall back to the activity otherwise.
        this.listener = parentFragment as? SessionActionListener ?: (activity as? SessionActionListener)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_chat_selection_header, container, false)
    }

    // Listen for results of the permission request
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions, which dispatches to the callbacks below and, once
        // request code 347 is fully granted, re-runs the method annotated with that code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupViews() {
        setupButtonClicks()
        observeViewModel()

        // In preview mode the app bar gets a purple background and a fixed height of 72 dp,
        // converted to pixels for the current display density.
        arguments?.getBoolean(previewModeKeyArg)?.let {
            if(it) getActivity()?.let { activity ->
                requireView().findViewById<RelativeLayout>(R.id.chatAppBarLayout).
                    setBackgroundColor(ContextCompat.getColor(activity, R.color.light_purple_cartridge))

                requireView().findViewById<RelativeLayout>(R.id.chatAppBarLayout).layoutParams.height = dpToPx(activity, 72f)
            }
        }
    }

    /**
     * Each click is looked up at setup time from the inflated view; delete, forward and menu open
     * local dialogs or popups instead of calling the view model directly.
     */
    private fun setupButtonClicks() {
        requireView().findViewById<ImageButton>(R.id.refreshImageButton).setOnClickListener {
            viewModel.notifyRefresh()
        }

        requireView().findViewById<ImageButton>(R.id.previewImageButton).setOnClickListener {
            viewModel.requestOpenRoom()
        }

        requireView().findViewById<ImageButton>(R.id.openImageButton).setOnClickListener {
            viewModel.requestShare()
        }

        requireView().findViewById<ImageButton>(R.id.starImageButton).setOnClickListener {
            viewModel.toggleStarred()
        }

        requireView().findViewById<ImageButton>(R.id.deleteImageButton).setOnClickListener {
            showDeleteConfirmation()
        }

        requireView().findViewById<ImageButton>(R.id.forwardImageButton).setOnClickListener {
            showChatListPopup()
        }

        requireView().findViewById<ImageButton>(R.id.menuImageButton).setOnClickListener {
            showMenuPopup()
        }
    }

    private fun observeViewModel() {
        // The first four observers only switch one button between VISIBLE and GONE, so a hidden
        // button takes no space in the header layout.
        viewModel.getPovVisible().observe(viewLifecycleOwner) { isVisible ->
            val button = requireView().findViewById<ImageButton>(R.id.previewImageButton)
            if (isVisible) {
                button.visibility = View.VISIBLE
            } else {
                button.visibility = View.GONE
            }
        }


        viewModel.isPreview().observe(viewLifecycleOwner) { isVisible ->
            val button = requireView().findViewById<ImageButton>(R.id.openImageButton)
            if (isVisible) {
                button.visibility = View.VISIBLE
            } else {
                button.visibility = View.GONE
            }
        }

        viewModel.getMultipleRooms().observe(viewLifecycleOwner) { isVisible ->
            val button = requireView().findViewById<ImageButton>(R.id.forwardImageButton)
            if (isVisible) {
                button.visibility = View.VISIBLE
            } else {
                button.visibility = View.GONE
            }
        }

        viewModel.getNoPovContent().observe(viewLifecycleOwner) { isVisible ->
            val button = requireView().findViewById<ImageButton>(R.id.menuImageButton)
            if (isVisible) {
                button.visibility = View.VISIBLE
            } else {
                button.visibility = View.GONE
            }
        }

        // The remaining streams are relayed to the listener without change; they are bound to
        // viewLifecycleOwner, so nothing is delivered while the view is destroyed.
        viewModel.getRefreshEvents().observe(viewLifecycleOwner, Observer {
            listener?.onHeaderRestore()
        })

        viewModel.getRoomUid().observe(viewLifecycleOwner, Observer {
            listener?.onOverlayShown(it)
        })

        viewModel.getChatEvents().observe(viewLifecycleOwner, Observer {
            listener?.onRoomOpened(it)
        })

        // "Open" (the preview's button and the menu row) opens the session: the preview from the
        // chat, the preview's own actions from the preview.
        viewModel.getShareEvents().observe(viewLifecycleOwner, Observer {
            listener?.onPovOpened(it)
        })

        viewModel.getInfo().observe(viewLifecycleOwner, Observer {
            listener?.onChatOpened(it)
        })

        viewModel.getTitleEvents().observe(viewLifecycleOwner, Observer {
            listener?.onSessionAction(it)
        })

        viewModel.getStarred().observe(viewLifecycleOwner, Observer { starred ->
            updateStarIcon(starred)
        })
    }

    private fun updateStarIcon(starred: Boolean?) {
        // A null value from LiveData counts as not starred and shows the grey icon.
        val starResource = if (starred == true) R.drawable.star_on_yellow_fill else R.drawable.star_off_grey_fill
        requireView().findViewById<ImageButton>(R.id.starImageButton).setImageResource(starResource)
    }

    /**
     * The code 347 here must match the one in the PermissionRequest below, so that a grant
     * re-invokes this method and reaches requestInfo.
     */
    @AfterPermissionGranted(347)
    private fun askPermissionAndSave() {
        val context = context ?: return

        val permission = EasyPermissions.hasPermissions(context,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)

        // Without the permission, the request is launched and the method returns; requestInfo runs
        // later only if the grant triggers the annotated re-run.
        if(!permission) {
            val request = PermissionRequest.Builder(this, 347, Manifest.permission.WRITE_EXTERNAL_STORAGE).apply {
                setRationale(com.renridex.pop.R.string.permission_storage_required_msg)
                setNegativeButtonText(com.renridex.pop.R.string.permission_required_decline)
                setPositiveButtonText(com.renridex.pop.R.string.permission_required_accept)
            }.build()
            EasyPermissions.requestPermissions(request)
            return
        }

        viewModel.requestInfo()
    }

    /**
     * The requestCode is not checked; requestInfo runs here only if storage permission is held.
     */
    override fun onRationaleAccepted(requestCode: Int) {
        val context = context ?: return
        if (EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            viewModel.requestInfo()
        }
    }

    /**
     * Grant and denial need no handling here: a grant goes back through the annotated method, and
     * a denial leaves requestInfo uncalled.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
    }

    override fun onRationaleDenied(requestCode: Int) {
    }

    /**
     * Returning false leaves back navigation to the host.
     */
    override fun onBackPressed(): Boolean {
        return false
    }

    /**
     * Shown only when the host activity is a BaseActivity; cancel runs an empty lambda, and
     * deleteSession runs only on confirm.
     */
    private fun showDeleteConfirmation() {
        (activity as? BaseActivity)?.showAlert(
            getString(R.string.delete_message_chat_confirmation, viewModel.getRoomName()), getString(R.string.delete),
            {
                viewModel.deleteSession()
            }, getString(R.string.cancel), {}
        )
    }

    private fun showMenuPopup() {
        context?.let { context ->
            popupWindow = PopupWindow(context).apply {
                // A focusable popup takes input focus, so outside touches and back dismiss it.
                isFocusable = true
                width = WRAP_CONTENT
                height = WRAP_CONTENT
                elevation = 10.0f
            }

            val content = MenuPopupLayout(context, viewModel.hasPov(), this@ChatSelectionHeaderFragment).apply {

                // Measuring with UNSPECIFIED specs lets the layout report its natural size, which
                // the WRAP_CONTENT popup then uses.
                measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            }

            popupWindow?.setContentView(content)

            popupWindow?.setBackgroundDrawable(context.getDrawable(R.drawable.download_popup_background))

            val selectedText = requireView().findViewById<ImageButton>(R.id.menuImageButton)
            // The -90 pixel y offset lifts the popup to overlap the menu button rather than sit
            // fully below it.
            popupWindow?.showAsDropDown(selectedText, 0, -90)
        }
    }

    private fun showChatListPopup() {
        context?.let { context ->

            popupWindow = PopupWindow(context).apply {
                isFocusable = true
                width = WRAP_CONTENT
                height = WRAP_CONTENT
                elevation = 10.0f
            }

            val options = viewModel.getRoomListItems()

            val current = viewModel.sessionUid

            // With no rooms to forward to, nothing is shown, although the field already holds the
            // new popup.
            if (options.isEmpty()) return@let

            // The current session uid is passed so the forward list knows the source session; a
            // choice comes back through onLinkSelected.
            val content = ChatForwardPopup(context, options, current, this@ChatSelectionHeaderFragment)
            popupWindow?.setContentView(content)

            popupWindow?.setBackgroundDrawable(context.getDrawable(R.drawable.download_popup_background))

            val selectedText = requireView().findViewById<ImageButton>(R.id.forwardImageButton)
            popupWindow?.showAsDropDown(selectedText, 0, -90)
        }
    }

    /**
     * The LinkListener callbacks below each close the open popup before acting, so the popup never
     * stays over the result of its own action.
     */
    override fun onLoaded() {
        dismissPopup()
        viewModel.requestDetails()
    }

    override fun onStarToggled() {
        dismissPopup()
        // Storing a starred session goes through the storage permission check rather than calling
        // the view model directly.
        askPermissionAndSave()
    }

    override fun onRefresh() {
        dismissPopup()
        viewModel.requestChat()
    }

    override fun onClose() {
        dismissPopup()
        viewModel.requestShare()
    }

    override fun onLinkSelected(sessionUid: String, roomUid: String) {
        dismissPopup()
        // Copying a session into another room is left entirely to the listener; when none was
        // found, the choice is ignored.
        this.listener?.onCopySessionToRoom(sessionUid, roomUid)
    }

    private fun dismissPopup() {
        // The showing check makes this a no-op when no popup was ever built or it was already
        // dismissed.
        if(popupWindow?.isShowing == true) {
            popupWindow?.dismiss()
        }
    }
}
