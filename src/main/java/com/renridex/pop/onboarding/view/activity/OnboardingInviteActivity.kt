/*
 * Runs the room invite screen. onCreate hands the invite id, room uid and room name from the
 * launching intent to InviteViewModel, restores any saved state, then wires observers, click
 * listeners and the subtitle. The invite buttons ask the view model for a link. Each inviteLink
 * emission shares that link and switches the screen to its success layout. Done and close call
 * finishInvite, and a roomUidResult emission replaces the whole task with HomeActivity.
 */
package com.renridex.pop.onboarding.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.renridex.pop.R
import com.renridex.pop.home.view.activity.HomeActivity
import com.renridex.pop.onboarding.InviteViewModel
import com.renridex.pop.view.activity.BaseActivity
import com.renridex.pop.view.activity.BaseActivity.StatusBarColor
import kotlinx.android.synthetic.main.activity_onboarding_invite.*
import org.jetbrains.anko.sdk21.coroutines.onClick

class OnboardingInviteActivity : BaseActivity() {

    private lateinit var viewModel: InviteViewModel

    private fun observeViewModel() {
        // Each emission launches the share first and then switches the screen to the success
        // layout.
        viewModel.inviteLink.observe(this, Observer { data ->
            shareInvite(data.link, data.roomName, data.fromLink)
            showSuccessState()
        })

        viewModel.roomUidResult.observe(this, Observer {
            openHome(it)
        })
    }

    private fun bindSubtitle() {
        applyStatusBarColor(StatusBarColor.BROKEN_WHITE)

        val roomName = viewModel.getRoomName()
        // The name is shown in quotes only when it is non-blank. For example, Team becomes "Team".
        // A blank name leaves the subtitle as the layout defines it.
        if (roomName.isNullOrBlank().not()) {
            subTitleTextView.text = "\"$roomName\""
        }

        // Restores the success layout when the view model reports the invite as sent. This matters
        // after recreation, because restoreState runs before this in onCreate.
        if (viewModel.isSent) {
            showSuccessState()
        }
    }

    private fun showSuccessState() {
        inviteButton.visibility = View.GONE
        doneButton.visibility = View.VISIBLE
        val roomName = viewModel.getRoomName()
        titleTextView.text = getString(R.string.onboarding_invite_success_title)
        if (roomName.isNullOrBlank().not()) {
            subTitleTextView.text = "\"$roomName\""
            // Returning here keeps the subtitle visible. It is hidden only when there is no room
            // name.
            return
        }
        subTitleTextView.visibility = View.GONE
    }

    private fun openHome(roomUId: String?) {
        val intent = Intent(this, HomeActivity::class.java)
        intent.putExtra("EXTRA_ROOM_UID", roomUId)
        intent.putExtra("EXTRA_EXPAND_CHAT", viewModel.shouldShowChatBot2())
        // NEW_TASK combined with CLEAR_TASK makes HomeActivity the only activity in a fresh task.
        // finishAffinity also closes this activity's affinity stack.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
        finishAffinity()
        finishAfterTransition()
    }

    private fun shareInvite(link: String, roomName: String?, forceShare: Boolean) {
        val whatsappIntent = Intent(Intent.ACTION_SEND)
        whatsappIntent.type = "text/plain"
        whatsappIntent.setPackage("com.whatsapp")
        // WhatsApp is targeted directly only when fromLink is false and a WhatsApp activity
        // resolves. The message template then depends on whether a room name is present.
        if (forceShare.not() && whatsappIntent.resolveActivity(packageManager) != null) {
            if (roomName.isNullOrBlank()) {
                whatsappIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    getString(R.string.onboarding_invite_message_room, link)
                )
            } else {
                whatsappIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    getString(R.string.onboarding_invite_message_room_withname, roomName, link)
                )
            }
            startActivity(whatsappIntent)
        } else {
            // Clearing the package lets the chooser list every app that accepts text/plain. Only
            // the bare link is sent, without the message template.
            whatsappIntent.setPackage(null)
            whatsappIntent.putExtra(Intent.EXTRA_TEXT, link)
            startActivity(Intent.createChooser(whatsappIntent, "Share"))
        }
    }

    private fun setupContent() {
        // Observers are registered before bindSubtitle reads view model state.
        observeViewModel()

        bindClickListeners()

        bindSubtitle()
    }

    private fun bindClickListeners() {
        inviteButton.onClick {
            viewModel.generateInviteLink(false)
        }

        inviteMoreLinearLayout.onClick {
            // Passes true, where the main invite button passes false.
            viewModel.generateInviteLink(true)
        }

        doneButton.onClick {
            viewModel.finishInvite()
        }

        closeImageView.onClick {
            // skip = true separates closing the screen from pressing done.
            viewModel.finishInvite(skip = true)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding_invite)

        val id = intent?.getStringExtra("EXTRA_INVITE_ID")
        val uid = intent?.getStringExtra("EXTRA_ROOM_UID")
        val name = intent?.getStringExtra("EXTRA_ROOM_NAME")
        viewModel = ViewModelProvider(this).get(InviteViewModel::class.java)
        viewModel.setInvitation(id, uid, name)
        // Runs after setInvitation and before setupContent, so bindSubtitle sees the restored
        // isSent.
        viewModel.restoreState(savedInstanceState)
        setupContent()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Paired with restoreState in onCreate.
        viewModel.saveState(outState)
    }

    // Back navigation is disabled on this screen.
    override fun onBackPressed() {
    }
}
