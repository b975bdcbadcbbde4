/*
 * Shows a contact list supplied by ContactInviteViewModel, shows a celebration panel for the
 * contact the user picks, and returns a selected room UID to the caller. onCreate creates the view
 * model and calls load before any views are wired. The list adapter arrives later through the
 * contactListData LiveData. Item clicks and onSendInvite both go to onContactSelected, and its
 * selectedContactEvent drives the celebration panel. Every exit goes through finishWithResult,
 * which removes the view-model listeners before setting the result and finishing.
 */
package com.renridex.pop.contactInvite.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.R
import com.renridex.pop.addcontact.viewmodel.ContactInviteViewModel
import com.renridex.pop.sessionstate.ContactActionListener
import com.renridex.pop.view.activity.BaseActivity
import com.renridex.pop.view.activity.BaseActivity.StatusBarColor
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration

class ContactInviteActivity : BaseActivity(), FlexibleAdapter.OnItemClickListener, ContactActionListener {
    private lateinit var viewModel: ContactInviteViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_invite)
        applyStatusBarColor(StatusBarColor.BROKEN_WHITE)

        // Initialize ViewModel
        viewModel = ViewModelProvider(this)[ContactInviteViewModel::class.java]

        // load runs before the observers attach. That is fine because LiveData hands its latest
        // value to an observer once it becomes active.
        viewModel.load()

        setupViews()
    }

    private fun setupViews() {

        setupRecyclerView()
        observeViewModel()
        setupClickListeners()
    }

    private fun setupClickListeners() {
        // Close buttons
        findViewById<ImageButton>(R.id.closeAddContact).setOnClickListener {
            finishWithResult(null)
        }

        findViewById<ImageButton>(R.id.btnCloseCelebration).setOnClickListener {
            finishWithResult(null)
        }

        // Call now button
        findViewById<Button>(R.id.callNowButton).setOnClickListener {
            val result = Intent().apply {
                // The caller must read the room UID under this exact key. It is whatever
                // getSelectedRoomUid returns at click time.
                putExtra("EXTRA_SELECTED_ROOM_UID", viewModel.getSelectedRoomUid())
            }
            finishWithResult(result)
        }

        // Add now button
        findViewById<LinearLayout>(R.id.addNowButton).setOnClickListener {
            onBottomClick()
        }
    }

    private fun onBottomClick(){
    }

    private fun setupRecyclerView() {
        // Setup RecyclerView
        val layoutManager = LinearLayoutManager(application, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            this.layoutManager = layoutManager
            // Draws the contact_list_divider drawable between rows. The adapter itself is only set
            // later, in observeViewModel.
            val dividerItemDecoration = FlexibleItemDecoration(application)
            dividerItemDecoration.withDivider(R.drawable.contact_list_divider)
            this.addItemDecoration(dividerItemDecoration)
        }
    }

    private fun observeViewModel() {
        viewModel.contactListData.observe(this) {
            // Each new adapter emitted by the LiveData is rewired. addListener routes
            // FlexibleAdapter item clicks to onItemClick, and listener lets the adapter call the
            // ContactActionListener methods such as onSendInvite.
            it.addListener(this)
            val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView.adapter = it
            it.listener = this
        }

        viewModel.closeEvent.observe(this) {
            // This only shows the list again. It does not hide the celebration panel.
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
        }

        viewModel.selectedContactEvent.observe(this) {
            // The celebration shows the contact's name and passes on the phone.
            showCelebration(it.name, it.phone)
        }
    }

    /**
     * Returning true tells FlexibleAdapter the click was handled.
     */
    override fun onItemClick(view: View?, position: Int): Boolean {
        viewModel.onContactSelected(position)
        return true
    }

    private fun showCelebration(contactName: String, contactPhoneNumber: String) {
        findViewById<LinearLayout>(R.id.celebrationLinearLayout).visibility = View.VISIBLE

        updateSuccessMessage(contactName)
        hideCelebration(contactPhoneNumber)
    }

    private fun updateSuccessMessage(contactName: String) {
        findViewById<TextView>(R.id.titleTextView).text = getString(R.string.contact_your_webchat_ready, contactName)
    }

    private fun hideCelebration(phoneNumber: String) {
    }

    private fun finishWithResult(result: Intent?) {
        // The view model's listeners are dropped before the activity finishes, so it no longer
        // holds this activity.
        viewModel.removeListeners()
        // Return the given result if available
        if (result != null) {
            setResult(Activity.RESULT_OK, result)
        } else {
            // A null result, as sent by both close buttons, reports a cancel to the caller.
            setResult(Activity.RESULT_CANCELED)
        }
        finish()
        // The current screen slides out downward while the one underneath stays in place.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
    }

    override fun onSelectionChanged() {
    }

    override fun onRefresh() {
    }

    override fun onSendInvite(position: Int) {
        viewModel.onContactSelected(position)
    }
}
