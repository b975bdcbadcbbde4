/*
 * Hosts the settings screen for a group room, identified by the room uid that arrives in the
 * launching intent. All state and decisions live in RoomSettingsViewModel: the activity forwards
 * user actions (clicks, list taps, name edits, picked images) into it and observes its LiveData
 * streams to redraw the header, title and list or to show dialogs, share sheets and new screens.
 * The view model must be created in onCreate before setupScreen, because the listeners and
 * observers set up there all use it.
 */
package com.renridex.pop.roomSettings.view.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.renridex.pop.R
import com.renridex.pop.addContact.activity.AddContactActivity
import com.renridex.pop.editname.EditRoomNameDialogFragment
import com.renridex.pop.roomsettings.items.RoomSettingsItem
import com.renridex.pop.roomsettings.RoomInfoViewModelFactory
import com.renridex.pop.roomsettings.RoomSettingsViewModel
import com.renridex.pop.view.activity.BaseActivity
import com.renridex.poplib.helpers.ImageLoader
import kotlinx.android.synthetic.main.activity_room_settings.*
import org.jetbrains.anko.sdk21.coroutines.onClick
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest
import eu.davidea.flexibleadapter.FlexibleAdapter

/**
 * Listens both to the rename dialog and to taps on list rows, passing each to the view model.
 */
class GroupRoomActivity : BaseActivity(), EditRoomNameDialogFragment.EditRoomNameListener, FlexibleAdapter.OnItemClickListener {

    private lateinit var viewModel: RoomSettingsViewModel
    /**
     * Request code sent with the gallery pick, so onActivityResult can tell that result apart from
     * others.
     */
    private val pickImageRequestCode = 2

    // Edit room name Listener
    override fun validateRoomName(name: String): String? {
        return viewModel.validateName(name)
    }

    override fun saveRoomName(name: String) {
        viewModel.renameRoom(name)
    }

    // Item adapter click Listener
    override fun onItemClick(item: View?, position: Int): Boolean {
        // Only the row position goes to the view model, which decides what that row does; the
        // tapped view is ignored.
        viewModel.onItemClick(position)
        return true
    }

    // Actity callbakcs overrriden
    override fun finish() {
        super.finish()

        // Runs on every finish, including the back button, so the screen always slides out
        // downward.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A successful result from any request code other than pickImageRequestCode is ignored.
        if(resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                pickImageRequestCode -> {
                    handleImagePicked(data)
                }
                else -> {

                }
            }
        } else {
            // Every result that is not RESULT_OK, whatever its request code, makes the view model
            // sync contact names.
            viewModel.syncContactNames()
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_room_settings)

        // A room uid extra is required; without it the activity throws and cannot open.
        val roomUid = intent.getStringExtra("EXTRA_ROOM_UID") ?: throw Exception()
        // The factory hands the room uid and application to the view model, and ViewModelProvider
        // keeps the same instance when the activity is recreated.
        viewModel = ViewModelProvider(this, RoomInfoViewModelFactory(roomUid, application)).get(RoomSettingsViewModel::class.java)

        setupScreen()
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Passes the grant results to EasyPermissions, which calls the method annotated with the
        // matching request code once the permission is granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        // Reads back the photo path that onSaveInstanceState wrote, so a capture started before
        // recreation can still be found.
        viewModel.restorePhotoPath(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        viewModel.savePhotoPath(outState)
    }


    private fun startAddContact(roomUid: String) {
        val intent = Intent(this, AddContactActivity::class.java)
        intent.putExtra("EXTRA_ROOM_UID", roomUid)

        // The new screen slides in from the top while this one stays still, and
        // finishAfterTransition then closes this screen.
        this@GroupRoomActivity.startActivity(intent)
        this@GroupRoomActivity.overridePendingTransition(R.anim.slide_in_top, R.anim.stay)
        finishAfterTransition()
    }

    private fun finishWithRoomDeleted() {
        // Returns the activity's own launching intent as the result, with the close flag added, so
        // the caller knows the room is gone.
        val intent = intent
        intent.putExtra("EXTRA_CLOSE_ROOM_AFTER_DELETE", true)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun shareInviteLink(link: String, roomName: String?) {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        // First aims the share at one fixed messaging package; resolveActivity tells whether that
        // app is installed.
        sendIntent.setPackage("com.whatsapp")

        if (sendIntent.resolveActivity(packageManager) != null) {
            // A blank or missing room name picks the message template without a name.
            if (roomName.isNullOrBlank()) {
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.onboarding_invite_message_room, link))
            } else {
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.onboarding_invite_message_room_withname, roomName, link))
            }

            this@GroupRoomActivity.startActivity(sendIntent)

            // The screen closes only after sharing through that app; the chooser path below leaves
            // it open.
            finishAfterTransition()
        } else {
            // Clearing the package lets any app take the share, and only the bare link is sent.
            sendIntent.setPackage(null)
            sendIntent.putExtra(Intent.EXTRA_TEXT, link)
            val shareIntent: Intent = Intent.createChooser(sendIntent, "Share")
            this@GroupRoomActivity.startActivity(shareIntent)
        }
    }

    private fun handleImagePicked(data: Intent?) {
        val uri = data?.data
        val contentResolver = this.contentResolver
        // A result with no data URI is dropped without calling the view model.
        if (uri != null) {
            viewModel.uploadPhoto(uri, contentResolver)
        }
    }

    private fun setupScreen() {
        // Theme first, then click handlers, then observers, so LiveData that already holds a value
        // is drawn on a fully set-up screen.
        setBrokenWhiteTheme()
        setupClickListeners()
        observeViewModel()
    }

    private fun setupClickListeners() {
        backImageView.onClick {
            finish()
        }

        editImageView.onClick {
            viewModel.postRename()
        }

        cameraImageView.onClick {
            showPictureSourceSelectorWithPermissions()
        }
    }

    private fun observeViewModel() {
        viewModel.loadingLive.observe(this, Observer {
            setLoading(R.color.main_purple, it)
        })

        // Each emission carries a whole adapter, which replaces the one on the recycler.
        viewModel.itemsLive.observe(this, Observer { adapter ->
            setupRecycler(adapter)
        })

        viewModel.roomNameLive.observe(this, Observer {
            titleTextView.setText(it)
        })

        viewModel.serverUidLiveData.observe(this, Observer { serverUid ->
            updateHeaderImage(serverUid)
        })

        viewModel.creationTimeLive.observe(this, Observer { creationDate ->
            subTitleTextView.setText(resources.getString(R.string.created_on, creationDate))
        })

        viewModel.quitLiveData.observe(this, Observer { roomName ->
            showQuitConfirmation(roomName)
        })

        viewModel.deleteLiveData.observe(this, Observer { roomName ->
            showDeleteConfirmation(roomName)
        })

        // The emitted room name becomes the hint of the rename dialog, whose validate and save
        // calls come back through the listener methods above.
        viewModel.renameLiveData.observe(this, Observer { roomName ->
            showEditNameDialog(roomName)
        })

        viewModel.inviteRequestLiveData.observe(this, Observer { roomUid ->
            startAddContact(roomUid)
        })

        viewModel.inviteLiveData.observe(this, Observer { event ->
            shareInviteLink(event.link, event.roomName)
        })

        // The emitted value is ignored; any emission closes the screen with the room-deleted
        // result.
        viewModel.leaveLiveData.observe(this, Observer {
            finishWithRoomDeleted()
        })

        viewModel.nameInputLiveData.observe(this, Observer {
            openContactProfile(it)
        })
    }

    private fun setBrokenWhiteTheme() {
        applyStatusBarColor(BaseActivity.StatusBarColor.BROKEN_WHITE)
    }

    private fun showDeleteConfirmation(roomName: String) {
        showAlert(
                getString(R.string.delete_chat_confirmation, roomName),
                getString(R.string.ok),
                {
                    viewModel.deleteRoom()
                },
                getString(R.string.cancel),
                NoOpCancelCallback)
    }

    private fun showQuitConfirmation(roomName: String) {
        showAlert(
                getString(R.string.quit_room_confirmation, roomName),
                getString(R.string.ok),
                {
                    viewModel.leaveRoom()
                },
                getString(R.string.cancel),
                NoOpQuitCancelCallback)
    }

    private fun showEditNameDialog(hint: String) {
        // A null tag is enough here, since the fragment is never looked up again.
        EditRoomNameDialogFragment.newInstance(hint).show(supportFragmentManager, null)
    }

    private fun launchGalleryPicker() {
        openGallery()
    }

    private fun openGallery() {
        val intent = Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type
        // The picked image comes back in onActivityResult under pickImageRequestCode.
        startActivityForResult(intent, pickImageRequestCode)
    }

    private fun setupRecycler(adapter: FlexibleAdapter<RoomSettingsItem>) {
        val manager = LinearLayoutManager(this)

        recyclerView.setLayoutManager(manager)
        recyclerView.setAdapter(adapter)

        // Removing before adding keeps this activity registered only once if the same adapter is
        // emitted again.
        adapter.removeListener(this)
        adapter.addListener(this)
    }

    private fun updateHeaderImage(roomServerUid: String?) {
        // A remote image is loaded only when there is a server uid and the loader reports an image
        // for it; otherwise the fixed resource is shown and the foreground overlay is hidden.
        if(roomServerUid != null && ImageLoader.isImageForKeyAvailable(roomServerUid)) {
            ImageLoader.load(roomServerUid).into(headerImageView)
            headerImageForegroundView.setVisibility(View.VISIBLE)
        } else {
            headerImageView.setImageResource(2131233191)
            headerImageForegroundView.setVisibility(View.GONE)
        }
    }

    /**
     * EasyPermissions calls this method again once request 203 is granted, so the gallery opens
     * without a second tap; the code must match the one passed to the builder.
     */
    @AfterPermissionGranted(203)
    private fun showPictureSourceSelectorWithPermissions() {
        // When the storage permission is missing, a rationale dialog with custom button labels is
        // shown before the system prompt.
        if(!EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            val perm = PermissionRequest.Builder(
                    this,
                    203,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            ).apply {
                setRationale(R.string.permission_storage_required_msg)
                setNegativeButtonText(R.string.permission_required_decline)
                setPositiveButtonText(R.string.permission_required_accept)
            }
            val dialog =  perm.build()

            EasyPermissions.requestPermissions(dialog)
        } else {

            // With the permission already held, the gallery opens at once.
            launchGalleryPicker()
        }
    }

}
