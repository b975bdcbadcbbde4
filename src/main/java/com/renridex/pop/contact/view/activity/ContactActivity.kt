/*
 * Shows the contact list that ContactListViewModel supplies, optionally in create-group mode, and
 * hands a result back to the screen that opened it. onCreate reads the mode, sets up the view
 * model, configures the RecyclerView and subscribes to the view model's LiveData, whose events
 * swap the adapter, toggle loading, footer and new-group views, or close the screen. Row taps go
 * to the view model, while the new-group and footer buttons open child screens under request code
 * 5002, whose returned room uid closes this screen too. Every exit goes through finishWithResult,
 * and the permissionGranted flag makes a newly gained contacts permission import contacts.
 */
package com.renridex.pop.contact.view.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.R
import com.renridex.pop.sessionstate.ContactActionListener
import com.renridex.pop.contactlist.ContactListViewModel
import com.renridex.pop.contactInvite.view.activity.ContactInviteActivity
import com.renridex.pop.createGroup.view.activity.CreateGroupActivity
import com.renridex.pop.utils.KeyboardUtils
import com.renridex.pop.view.activity.BaseActivity
import com.renridex.poplib.manager.POPAnalyticsManager
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import eu.davidea.flexibleadapter.FlexibleAdapter

class ContactActivity : BaseActivity(),
    EasyPermissions.PermissionCallbacks,
    EasyPermissions.RationaleCallbacks,
    FlexibleAdapter.OnItemClickListener,
    ContactActionListener {

    private val tag = "ContactsActivity"

    /**
     * Starts false and is never set back to false here; once true, onResume skips its permission
     * check, so setting it in onPermissionsGranted keeps onResume from tracking and importing a
     * second time.
     */
    private var permissionGranted: Boolean = false
    private lateinit var viewModel: ContactListViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact)
        applyStatusBarColor(StatusBarColor.BROKEN_WHITE)

        // Defaults to false when the caller sends no extra; the same value goes to the view model
        // and to setupViews so both agree on the mode.
        val createGroupMode = intent.getBooleanExtra("EXTRA_CREATE_GROUP_MODE", false)
        // ViewModelProvider(this) returns the same instance across recreations, but setup is still
        // called on every onCreate, including after a configuration change.
        viewModel = ViewModelProvider(this).get(ContactListViewModel::class.java)
            .also {
                it.setup(createGroupMode)
            }

        // Must come after viewModel is assigned, since observeViewModel reads the lateinit
        // property and would throw if it were unset.
        setupViews(createGroupMode)
    }

    private fun setupViews(createGroupMode: Boolean) {

        setupRecyclerView(createGroupMode)

        observeViewModel()

        setupClickListeners()
    }

    private fun setupClickListeners() {
        // Back and close pass no data, so both end with RESULT_CANCELED.
        findViewById<ImageButton>(R.id.backImageButton).setOnClickListener {
            finishWithResult()
        }

        findViewById<ImageButton>(R.id.closeImageButton).setOnClickListener {
            finishWithResult()
        }

        // Returns RESULT_OK with EXTRA_SHARE set to true and no room uid.
        findViewById<Button>(R.id.shareButton).setOnClickListener {
            val data = Intent()
            data.putExtra("EXTRA_SHARE", true)
            finishWithResult(data)
        }

        findViewById<RelativeLayout>(R.id.newGroupRelativeLayout).setOnClickListener {
            val intent = Intent(this, CreateGroupActivity::class.java)

            // The result comes back to onActivityResult under 5002, where a returned room uid
            // closes this screen too.
            startActivityForResult(intent, 5002)
            overridePendingTransition(R.anim.slide_in_left_fade, R.anim.slide_out_left_fade)
        }

        findViewById<Button>(R.id.footerButton).setOnClickListener {
            onFooterButtonClicked()
        }
    }

    private fun observeViewModel() {
        // Each new adapter the view model emits replaces the list's adapter; this activity is
        // registered through addListener and also set as the adapter's listener, so row taps reach
        // onItemClick.
        viewModel.adapterData.observe(this, Observer { adapter ->
            adapter.addListener(this)
            findViewById<RecyclerView>(R.id.recyclerView).run {
                setAdapter(adapter)
            }
            adapter.listener = this
        })

        viewModel.groupCreatedEvent.observe(this, Observer {
            findViewById<RecyclerView>(R.id.recyclerView).run {
                visibility = View.VISIBLE
            }
        })

        viewModel.groupRefreshEvent.observe(this, Observer {
            showNewGroupButton()
        })

        viewModel.emptyEvent.observe(this, Observer {
            updateFooter()
        })

        viewModel.contentEvent.observe(this, Observer {
            hideFooter()
        })

        // While loading, the list is GONE behind the loading view; when loading ends the list is
        // made visible again.
        viewModel.loadingState.observe(this, Observer { isLoading ->
            if (isLoading) {
                findViewById<RecyclerView>(R.id.recyclerView).run {
                    visibility = View.GONE
                }
                showLoading(R.color.main_purple)
            } else {
                hideLoading()
                findViewById<RecyclerView>(R.id.recyclerView).run {
                    visibility = View.VISIBLE
                }
            }
        })

        // Opening a blocked room first asks to unblock it; "yes" calls unblockRoom with the
        // event's room server uid, while "no" does nothing and leaves the list open.
        viewModel.navigationEvent.observe(this, Observer { pendingNavEvent ->
            showAlert(
                msg = getString(R.string.unblock_message, pendingNavEvent.contactName),
                positiveButton = getString(R.string.yes),
                completionPositive = {
                    viewModel.unblockRoom(pendingNavEvent.roomServerUid)
                },
                negativeButton = getString(R.string.no),
                completionNegative = {}
            )
        })

        // A room opened by the view model ends this screen with RESULT_OK and that room uid.
        viewModel.openRoomEvent.observe(this, Observer { newRoomUid ->
            finishWithRoomUid(newRoomUid)
        })
    }

    /**
     * With the phone book readable the footer invites one of its contacts (the room made for the
     * invite comes back under 5002); otherwise it asks to read the phone book.
     */
    private fun onFooterButtonClicked() {
        // Request code 204 only labels the request; the permission callbacks below do not check
        // it.
        if (KeyboardUtils.hasSmartphonePermissions(application)) {
            startActivityForResult(Intent(this, ContactInviteActivity::class.java), 5002)
            overridePendingTransition(R.anim.slide_in_left_fade, R.anim.slide_out_left_fade)
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.permission_contacts_required_msg), 204, Manifest.permission.READ_CONTACTS)
        }
    }

    private fun setupRecyclerView(createGroupMode: Boolean) {
        findViewById<RecyclerView>(R.id.recyclerView).run {
            layoutManager = LinearLayoutManager(
                application,
                RecyclerView.VERTICAL,
                false
            )
            addItemDecoration(
                FlexibleItemDecoration(application)
                    .withDivider(R.drawable.contact_list_divider)
            )
        }

        // The permission is only read when not already known to be granted.
        if (!permissionGranted) {
            permissionGranted = KeyboardUtils.hasSmartphonePermissions(application)
        }

        // In create-group mode the back button replaces close, share is hidden and the title
        // changes; otherwise the layout's own visibility and title are kept.
        if (createGroupMode) {
            // For create group mode
            findViewById<ImageButton>(R.id.backImageButton).visibility = View.VISIBLE
            findViewById<ImageButton>(R.id.closeImageButton).visibility = View.GONE
            findViewById<Button>(R.id.shareButton).visibility = View.GONE
            findViewById<TextView>(R.id.titleTextView).text = getText(R.string.create_group_title)
        }
    }

    private fun showNewGroupButton() {
        findViewById<RelativeLayout>(R.id.newGroupRelativeLayout).visibility = View.VISIBLE
    }

    /**
     * Shown on an empty list: with the phone book readable the footer offers to invite friends,
     * without it to sync contacts, and onFooterButtonClicked branches on the same check.
     */
    private fun updateFooter() {
        findViewById<LinearLayout>(R.id.footerLinearLayout).visibility = View.VISIBLE
        if (KeyboardUtils.hasSmartphonePermissions(application)) {
            findViewById<Button>(R.id.footerButton).text = getString(R.string.contact_invite_friends_button)
            findViewById<TextView>(R.id.footerTextView).text = getString(R.string.contact_invite_friends_text)
        } else {
            findViewById<Button>(R.id.footerButton).text = getString(R.string.contact_sync_contacts_button)
            findViewById<TextView>(R.id.footerTextView).text = getString(R.string.contact_sync_contacts_text)
        }
    }

    private fun hideFooter() {
        findViewById<LinearLayout>(R.id.footerLinearLayout).visibility = View.GONE
    }

    /**
     * Example: back gives data null, so RESULT_CANCELED with no intent; finishWithRoomUid("abc")
     * gives RESULT_OK with EXTRA_SELECTED_ROOM_UID "abc". Realm listeners are removed before the
     * result is set.
     */
    private fun finishWithResult(data: Intent? = null) {
        viewModel.removeRealmListeners()

        data?.let {
            setResult(Activity.RESULT_OK, data)
        } ?: run {
            setResult(Activity.RESULT_CANCELED, null)
        }

        finish()
        // Called right after finish so the closing screen slides out to the bottom.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
    }

    private fun finishWithRoomUid(roomUid: String) {
        finishWithResult(
            Intent().apply {
                putExtra("EXTRA_SELECTED_ROOM_UID", roomUid)
            }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 5002 must match the request code used when opening CreateGroupActivity and
        // ContactInviteActivity. Only an OK result that carries a room uid closes this screen,
        // passing that uid on as if the room had been picked here.
        if (requestCode == 5002 && resultCode == Activity.RESULT_OK && data != null) {
            data.getStringExtra("EXTRA_SELECTED_ROOM_UID")?.let { newRoomServerUid ->
                finishWithRoomUid(newRoomServerUid)
            }
        }
    }

    /**
     * Catches a permission granted outside the request flow, such as from the system settings
     * screen opened by AppSettingsDialog, and imports once it is seen.
     */
    override fun onResume() {
        super.onResume()
        if (!permissionGranted) {

            // Only check if we don't have the permission yet
            if (KeyboardUtils.hasSmartphonePermissions(application)) {
                // Update the flag so we get to this point only once
                permissionGranted = true
                trackContactPermission(true)
                viewModel.importContacts()
            }
        }
    }

    override fun onSelectionChanged() {

    }

    override fun onItemClick(view: View?, position: Int): Boolean {
        // The adapter position is passed straight to the view model, which decides whether to
        // open, unblock or select the contact.
        viewModel.onItemClick(position)

        return true
    }

    override fun onRefresh() {

    }

    override fun onSendInvite(position: Int) {

    }

    /**
     * hideFooter is undone by updateFooter at the end, so the footer stays visible, now with the
     * invite wording, until a contentEvent hides it.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        hideFooter()
        permissionGranted = true
        trackContactPermission(true)
        viewModel.importContacts()
        updateFooter()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Only a permanent denial of READ_CONTACTS opens the app settings dialog; an ordinary
        // denial just records the refusal.
        when {
            EasyPermissions.permissionPermanentlyDenied(this, Manifest.permission.READ_CONTACTS) -> {
                AppSettingsDialog.Builder(this).setTitle(R.string.permission_required_title)
                    .setRationale(R.string.permission_denied_msg)
                    .setNegativeButton(R.string.permission_required_decline)
                    .setPositiveButton(R.string.permission_required_accept)
                    .build()
                    .show()
            }
        }
        trackContactPermission(false)
    }

    private fun trackContactPermission(permitted: Boolean) {
        // Reports the grant or refusal of the contacts permission to the analytics manager.
        POPAnalyticsManager.getInstance(application).permissionContacts(permitted)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding the result lets EasyPermissions call onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onRationaleAccepted(requestCode: Int) {
        val message = "onRationaleAccepted-requestCode: $requestCode"
    }

    override fun onRationaleDenied(requestCode: Int) {
        val message = "onRationaleDenied-requestCode: $requestCode"
    }
}
