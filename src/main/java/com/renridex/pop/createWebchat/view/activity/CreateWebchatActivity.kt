/*
 * Shows a searchable contact and room list from RoomListViewModel and returns the user's choice to
 * the calling activity. onCreate gets and initializes the view model, then sets up the list, the
 * LiveData observers and the click listeners in that order. The observers drive the screen: they
 * install the adapter, reveal the list, toggle the loading overlay, ask before unblocking a room
 * and finish when the view model names a room to open. Each exit path that returns a result goes
 * through finishWithResult, which closes the view model's results and then sets either OK with an
 * extra or CANCELED. Contacts permission is tracked in a flag, so that the analytics event and
 * importContacts run only when the flag first flips from false in onPermissionsGranted or
 * onResume.
 */
package com.renridex.pop.createWebchat.view.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SearchView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.R
import com.renridex.pop.roomlist.RoomListViewModel
import com.renridex.pop.sessionstate.ContactActionListener
import com.renridex.pop.sessionstate.ContactAdapter
import com.renridex.pop.utils.KeyboardUtils
import com.renridex.pop.view.activity.BaseActivity
import com.renridex.poplib.manager.POPAnalyticsManager
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import eu.davidea.flexibleadapter.FlexibleAdapter

class CreateWebchatActivity : BaseActivity(), EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks,
    FlexibleAdapter.OnItemClickListener,
    ContactActionListener,
    SearchView.OnQueryTextListener {

    private val tag = "CreateWebchatActivity"

    /**
     * Set in setupRecyclerView, onPermissionsGranted and onResume. If permission is already held
     * during setup, the flag becomes true there without an import, so onResume then skips
     * importContacts.
     */
    private var contactsPermissionGranted: Boolean = false
    private lateinit var viewModel: RoomListViewModel
    /**
     * loadingFinished stops the current progress loop. loadingGeneration grows with each
     * showLoading call, so delayed ticks from an earlier loop see a mismatch and stop.
     */
    private var loadingFinished = false
    private var loadingGeneration = 0

    companion object {
        /**
         * These keys carry the result extras: an invited contact uid or a selected room uid. The
         * room key is also read from results that come back into onActivityResult.
         */
        private const val EXTRA_INVITE_LOCAL_CONTACT_UID = "EXTRA_INVITE_LOCAL_CONTACT_UID"
        private const val EXTRA_SELECTED_ROOM_UID = "EXTRA_SELECTED_ROOM_UID"
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_webchat)

        applyStatusBarColor(BaseActivity.StatusBarColor.BROKEN_WHITE)

        // The provider scopes the view model to this activity, but initialize is still called on
        // every onCreate.
        this.viewModel = ViewModelProvider(this).get(RoomListViewModel::class.java) as RoomListViewModel
        (this.viewModel as RoomListViewModel).initialize()

        // The layout manager is attached before the observers start, so an adapter that is
        // delivered at once goes into a list that is ready for it.
        this.setUp()
    }

    private fun setUp() {
        this.setupRecyclerView()
        this.observeViewModel()
        this.setupClickListeners()
    }

    override fun onRefresh() {
        this.onRefreshDone()
    }

    private fun onDismiss() {
    }

    private fun setupClickListeners() {
        this.findViewById<ImageButton>(R.id.button_dismiss).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The dismiss button and the back button both finish with a null intent, which
                    // gives RESULT_CANCELED.
                    this@CreateWebchatActivity.finishWithResult(null as Intent?)
                }
            }
        )

        this.findViewById<ImageView>(R.id.back_button).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    this@CreateWebchatActivity.finishWithResult(null as Intent?)
                }
            }
        )

        this.findViewById<Button>(R.id.dissmiss_button).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    this@CreateWebchatActivity.onDismiss()
                }
            }
        )
        this.findViewById<SearchView>(R.id.searchView).setOnQueryTextListener(this as SearchView.OnQueryTextListener)
    }

    private fun observeViewModel() {
        // Each adapter that is emitted gets this activity twice. addListener routes item clicks to
        // onItemClick, and the listener property receives ContactActionListener calls such as
        // onSendInvite.
        this.viewModel!!.adapterLiveData.observe(
            this,
            object : Observer<ContactAdapter> {
                override fun onChanged(contactAdapter: ContactAdapter) {
                    contactAdapter.addListener(this@CreateWebchatActivity)
                    val listView = this@CreateWebchatActivity.findViewById<RecyclerView>(R.id.recyclerView)
                    listView.adapter = contactAdapter
                    contactAdapter.setDisplayHeadersAtStartUp(true)
                    contactAdapter.listener = this@CreateWebchatActivity
                }
            }
        )
        // A refresh signal only makes the list visible again. It does not rebuild the adapter.
        this.viewModel!!.refreshSignalData.observe(
            this,
            object : Observer<Unit> {
                override fun onChanged(unit: Unit) {
                    this@CreateWebchatActivity.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                }
            }
        )
        // true starts the timed loading overlay and false hides it at once.
        this.viewModel!!.emptyStateData.observe(
            this,
            object : Observer<Boolean> {
                override fun onChanged(showLoader: Boolean) {
                    if (showLoader) {
                        this@CreateWebchatActivity.showLoading()
                    } else {
                        this@CreateWebchatActivity.hideLoading3()
                    }
                }
            }
        )
        // A request to open a blocked room asks the user first. Yes unblocks the room by its
        // server uid, and No does nothing.
        this.viewModel!!.openRoomData.observe(
            this,
            object : Observer<RoomListViewModel.OpenRoomRequest> {
                override fun onChanged(
                    openRoomRequest: RoomListViewModel.OpenRoomRequest
                ) {
                    this@CreateWebchatActivity.showAlert(this@CreateWebchatActivity.getString(
                        R.string.unblock_message,
                        openRoomRequest.contactName
                    ), this@CreateWebchatActivity.getString(R.string.yes), {
                        this@CreateWebchatActivity.viewModel!!.unblockRoom(openRoomRequest.roomServerUid)
                    }, this@CreateWebchatActivity.getString(R.string.no), {
                    })
                }
            }
        )
        // Navigating to a room ends this screen and hands the room uid back to the caller.
        this.viewModel!!.navigateRoomData.observe(
            this,
            object : Observer<String> {
                override fun onChanged(roomServerUid: String) {
                    this@CreateWebchatActivity.returnSelectedRoom(roomServerUid)
                }
            }
        )
    }

    private fun setupRecyclerView() {
        // The list is vertical, not reversed, and uses the application context.
        val linearLayoutManager = LinearLayoutManager(this.application, RecyclerView.VERTICAL, false)
        this.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager
        if (!this.contactsPermissionGranted && KeyboardUtils.hasContactsPermission(this.application)) {
            this.contactsPermissionGranted = true
        }
        this.hideFooter()
    }

    private fun onRefreshDone() {
    }

    private fun hideFooter() {
        this.findViewById<LinearLayout>(R.id.footerLinearLayout).visibility = View.GONE
    }

    /**
     * Each tick is loadingDuration / 100 = 100 ms. After 100 ticks, about 10 seconds,
     * progressStatus is 100 and the next updateProgress call hides the overlay. That call still
     * posts one more tick, which sets progress to 101, and the updateProgress call after it
     * returns because loadingFinished is true.
     */
    private fun showLoading() {
        this.findViewById<RelativeLayout>(R.id.loadingLayout).visibility = View.VISIBLE
        var progressStatus = 0
        // This reset would restart any older loop too, so the generation check below is what ends
        // the older loops.
        this.loadingFinished = false
        val generation = ++this.loadingGeneration
        val loadingDuration = 10000L

        // Advances the progress bar one step per tick until loading is finished
        fun updateProgress() {
            if (this@CreateWebchatActivity.loadingFinished) {
                return
            }
            if (progressStatus == 100) {
                this@CreateWebchatActivity.hideLoading3()
            }

            // Handler() binds to the looper of the calling thread, here the main thread, so the
            // view updates happen on the UI thread.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    // A newer showLoading has started, so this chain stops and does not touch
                    // progressStatus or the bar.
                    if (generation != this@CreateWebchatActivity.loadingGeneration) {
                        return
                    }
                    progressStatus++
                    val progressBar = this@CreateWebchatActivity.findViewById<ProgressBar>(R.id.loadingProgressBar)
                    progressBar.progress = progressStatus
                    updateProgress()
                }
            }, loadingDuration / 100)
        }
        updateProgress()
    }

    /**
     * Sets the flag that makes the next updateProgress call return, which ends the tick chain.
     */
    private fun hideLoading3() {
        this.findViewById<RelativeLayout>(R.id.loadingLayout).visibility = View.GONE
        this.loadingFinished = true
    }

    override fun onSelectionChanged() {
        this.onDismiss()
    }

    /**
     * Nothing happens when the view model has no local contact at this position. Confirming
     * finishes with RESULT_OK and the contact's uid under the invite key, and cancelling only
     * closes the alert.
     */
    override fun onSendInvite(position: Int) {
        val localContact = this.viewModel!!.getLocalContactAt(position)
        if (localContact != null) {
            super.showAlert(
                localContact.name + " is not a Waver yet.\nDo you want to send an invite?",
                this.getString(R.string.ok),
                {
                    val intent = Intent()
                    intent.putExtra(EXTRA_INVITE_LOCAL_CONTACT_UID, localContact.uid)
                    this@CreateWebchatActivity.finishWithResult(intent)
                },
                this.getString(R.string.cancel),
                null,
                true
            )
        }
    }

    private fun returnSelectedRoom(roomUid: String) {
        val intent = Intent()
        intent.putExtra(EXTRA_SELECTED_ROOM_UID, roomUid)
        this.finishWithResult(intent)
    }

    /**
     * The intent chooses the result: -1 (RESULT_OK) with the intent when it is non-null, and 0
     * (RESULT_CANCELED) with no data when it is null. The transition keeps the incoming screen
     * still and slides this one out at the bottom.
     */
    private fun finishWithResult(intent: Intent?) {
        this.viewModel!!.closeResults()
        if (intent != null) {
            this.setResult(-1, intent)
        } else {
            this.setResult(0, null)
        }
        this.finish()
        this.overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
    }

    /**
     * The view model decides what a click at this position means, and this method always returns
     * true.
     */
    override fun onItemClick(view: View?, position: Int): Boolean {
        this.viewModel!!.onItemClick(position)
        return true
    }

    private fun trackPermission(permission: Boolean) {
        (POPAnalyticsManager.Companion.getInstance(this.application)!! as
            POPAnalyticsManager).permissionContacts(permission)
    }

    /**
     * Forwarding to EasyPermissions is what triggers onPermissionsGranted or onPermissionsDenied
     * below.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onRationaleAccepted(requestCode: Int) {
        "onRationaleAccepted-requestCode: $requestCode"
    }

    override fun onRationaleDenied(requestCode: Int) {
        "onRationaleDenied-requestCode: $requestCode"
    }

    /**
     * After a grant, this hides the footer, sets the flag, records true in analytics and imports
     * contacts.
     */
    override fun onPermissionsGranted(requestCode: Int, list: List<String>) {
        this.hideFooter()
        this.contactsPermissionGranted = true
        this.trackPermission(true)
        this.viewModel!!.importContacts()
    }

    override fun onPermissionsDenied(requestCode: Int, list: List<String>) {
        // The settings dialog shows only when READ_CONTACTS is permanently denied, but the denial
        // is tracked either way.
        if (EasyPermissions.permissionPermanentlyDenied(this, "android.permission.READ_CONTACTS")) {
            val fromDialogFragment = AppSettingsDialog.Builder(this)
            fromDialogFragment.setTitle(R.string.permission_required_title)
            fromDialogFragment.setRationale(R.string.permission_denied_msg)
            fromDialogFragment.setNegativeButton(R.string.permission_required_decline)
            fromDialogFragment.setPositiveButton(R.string.permission_required_accept)
            fromDialogFragment.build().show()
        }
        this.trackPermission(false)
    }

    protected override fun onResume() {
        super.onResume()
        // Picks up a permission granted while the activity was in the background, for example in
        // system settings. The flag check makes sure a single false-to-true change tracks and
        // imports only once.
        if (!this.contactsPermissionGranted && KeyboardUtils.hasContactsPermission(this.application)) {
            this.contactsPermissionGranted = true
            this.trackPermission(true)
            this.viewModel!!.importContacts()
        }
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A room uid from an activity started with request code 5002 is passed on as this screen's
        // own result, but only when that activity returned RESULT_OK with a non-null room extra.
        if (requestCode == 5002 && resultCode == -1 && data != null) {
            val stringExtra = data.getStringExtra(EXTRA_SELECTED_ROOM_UID)
            if (stringExtra != null) {
                this.returnSelectedRoom(stringExtra)
            }
        }
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Each keystroke, including a null or empty query, goes straight to the view model's
        // filter.
        this.viewModel!!.setFilter(newText)
        return true
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Submitting clears the search view's focus and then applies the same filter as a text
        // change.
        this.findViewById<SearchView>(R.id.searchView).clearFocus()
        return this.onQueryTextChange(query)
    }
}
