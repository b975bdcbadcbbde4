/*
 * Collects a room name, asks RoomInviteViewModel to create an invitation room, then opens
 * OnboardingInviteActivity with the returned invite details. onCreate sets the view model before
 * setupViews because every observer and listener here reads it. The next button is disabled while
 * a request runs and is enabled again when the view model reports failure. Text edits keep the
 * button visible only while the name is non-empty.
 */
package com.renridex.pop.onboarding.view.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.renridex.pop.R
import com.renridex.pop.onboarding.RoomInviteViewModel
import com.renridex.pop.view.activity.BaseActivity
import kotlinx.android.synthetic.main.activity_onboarding_room.*

class OnboardingRoomActivity : BaseActivity(), TextWatcher {

    private lateinit var viewModel: RoomInviteViewModel
    // Passes the invite fields as extras and finishes this screen, so it leaves the back stack
    // once the invite screen opens.
    private fun openInviteScreen(invitationId: String, roomUid: String, roomName: String) {
        Intent(this, OnboardingInviteActivity::class.java).apply {
            putExtra("EXTRA_INVITE_ID", invitationId)
            putExtra("EXTRA_ROOM_UID", roomUid)
            putExtra("EXTRA_ROOM_NAME", roomName)
            startActivity(this)
        }
        overridePendingTransition(R.anim.slide_in_left_fade, R.anim.slide_out_left_fade)
        finishAfterTransition()
    }
    private fun setupViews() {
        observeViewModel()
        bindListeners()
        setupInitialState()
    }

    private fun bindListeners() {
        // The keyboard action clicks next only when the button is enabled and visible. Returning
        // true marks the action as handled in every case.
        roomNameEditText.setOnEditorActionListener { _, _, _ ->
            if (nextButton.isEnabled && nextButton.visibility == View.VISIBLE) {
                nextButton.performClick()
            }
            true
        }

        roomNameEditText.addTextChangedListener(this)

        nextButton.setOnClickListener {
            // Disabling the button first stops repeat taps from sending a second request until the
            // failed observer enables it again.
            nextButton.isEnabled = false
            viewModel.createInvitationRoom(roomNameEditText.text.toString())
        }
    }

    private fun observeViewModel() {
        viewModel.invitations.observe(this, Observer { invite ->
            openInviteScreen(
                invitationId = invite.invitationId,
                roomUid = invite.roomUid,
                roomName = invite.roomName
            )
        })

        viewModel.failed.observe(this, Observer {
            nextButton.isEnabled = true
            showAlert(
                getString(R.string.webchat_creation_error),
                getString(R.string.ok),
                null,
                null,
                null
            )
        })
    }

    private fun setupInitialState() {
        applyStatusBarColor(BaseActivity.StatusBarColor.BROKEN_WHITE)
        roomNameEditText.requestFocus()
    }

    override fun afterTextChanged(s: Editable?) {
        // Cut the input back to the length limit given by the view model
        if (s != null) {
            if (s.length > viewModel.stepCode) {
                // setText calls afterTextChanged again, but the cut text is within the limit, so
                // that pass skips this branch. With a limit of 20, a 21-character paste keeps its
                // first 20 characters and the cursor moves to the end.
                roomNameEditText.setText(s.subSequence(0, viewModel.stepCode).toString())
                roomNameEditText.setSelection(viewModel.stepCode)
            }
        }


        if (roomNameEditText.text.toString().isNotEmpty()) {
            nextButton.visibility = View.VISIBLE
        } else {
            nextButton.visibility = View.INVISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding_room)
        viewModel = ViewModelProvider(this).get(RoomInviteViewModel::class.java)
        viewModel.trackOnboardingRoom()
        setupViews()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }
}
