/*
 * Lets the user pick contacts from a list and create a group room from them, handing the new
 * room's uid back to the calling activity as its result. onCreate must assign the view model
 * before initialize runs, because the observers and the first send-button animation both read it.
 * Tapping a row toggles a selection and rebuilds the comma-separated names line. With more than
 * one contact selected, the send button scales in; tapping it opens a name dialog whose validated
 * name goes to the view model. The view model's LiveData streams then supply the list adapter,
 * unblock prompts, the max-selection alert and the created room uid.
 */
package com.renridex.pop.createGroup.view.activity

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.R
import com.renridex.pop.sessionstate.ContactActionListener
import com.renridex.pop.room.dialog.RoomNameDialogFragment
import com.renridex.pop.room.viewmodel.RoomCreationViewModel
import com.renridex.pop.view.activity.BaseActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration
import org.jetbrains.anko.alert

class CreateGroupActivity : BaseActivity(), FlexibleAdapter.OnItemClickListener, ContactActionListener,
    RoomNameDialogFragment.Listener {

    /**
     * Assigned in onCreate before initialize; any helper reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: RoomCreationViewModel

    /* Helpers */

    private fun initialize() {
        // setupRecyclerView also runs the first send-button animation, so the button starts shown
        // or shrunk to match the initial selection.
        setupRecyclerView()
        observeViewModel()
        setupClickListeners()
    }

    private fun setupClickListeners() {
            // A null intent makes setResultAndFinish report RESULT_CANCELED and play the slide-out
            // transition.
            findViewById<ImageButton>(R.id.backButton).setOnClickListener { setResultAndFinish(null) }

            findViewById<FloatingActionButton>(R.id.sendFab).setOnClickListener {
                        // Blocks a second tap from opening a second name dialog. Clickability
                        // comes back when the name dialog closes, in onResume and the max-selection
                        // alert.
                        findViewById<FloatingActionButton>(R.id.sendFab).isClickable =
                            false
                        showGroupNameDialog()
                    }
    }

    private fun observeViewModel() {
        // Observe roster changes
        viewModel.adapterLiveData.observe(this, { adapter ->
            adapter.addListener(this)
            // Each adapter the view model emits replaces the one on the list, with this activity
            // registered on it so row taps reach onItemClick.
            findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
            adapter.listener = this
        })

        // Ask whether a blocked contact should be unblocked
        viewModel.navigationEvents.observe(this, { event ->
            val localizedMessage = getString(R.string.unblock_message, event.getContactName())
            // Yes unblocks by the room's server uid; No does nothing.
            showAlert(
                localizedMessage, getString(R.string.yes),
                { viewModel.unblockRoom(event.getRoomServerUid()) }, getString(R.string.no),
                {}
            )
        })

        // Too many contacts selected
        viewModel.refreshEvents.observe(this, {
            // Raised when the view model reports the selection limit was hit; the send button may
            // have been left unclickable, so both ways out restore it.
            alert(application.getString(R.string.contact_max_selected)) {
                // Whether the dialog is cancelled or confirmed, make the FAB clickable again.
                onCancelled { enableSendButton() }

                positiveButton(getString(R.string.ok)) {
                    enableSendButton()
                }
            }.show()
        })

        // Return the created room UID
        viewModel.toastEvents.observe(this, { createdRoomUid ->
            returnRoomUid(createdRoomUid)
        })
    }

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(application, RecyclerView.VERTICAL, false)

        findViewById<RecyclerView>(R.id.recyclerView).apply {
            this.layoutManager = layoutManager
            val dividerDecoration = FlexibleItemDecoration(application).withDivider(R.drawable.contact_list_divider)
            addItemDecoration(dividerDecoration)
        }

        animateSendButton()
    }

    /**
     * Shows the send button only for more than one selected contact. With 2 selected it scales to
     * 1.0 with a bounce; with 1 or 0 it scales to 0.0 and is disabled at the end. Any listener
     * passed in gets every animator callback forwarded after this method's own handling.
     */
    private fun animateSendButton(animatorListener: Animator.AnimatorListener? = null) {
        // Determine if the SEND button should be present or not
        val enableSendButton = viewModel.selectedContacts.size > 1

        // Enabling and revealing before the animation lets the button be seen growing; hiding is
        // left to onAnimationEnd so the shrink stays visible.
        if (enableSendButton) {
            // Enable the button and show the selected names before scaling in
            findViewById<FloatingActionButton>(R.id.sendFab).isEnabled = true
            findViewById<RelativeLayout>(R.id.selectedContactsRelativeLayout).visibility = View.VISIBLE
        }

        val scale = if (enableSendButton) 1.0f else 0.0f
        val scaleAnimX = ObjectAnimator.ofFloat(findViewById<FloatingActionButton>(R.id.sendFab), "scaleX", scale)
        val scaleAnimY = ObjectAnimator.ofFloat(findViewById<FloatingActionButton>(R.id.sendFab), "scaleY", scale)
        val animatorSet = AnimatorSet().apply {
            duration = 250
            // Overshoot with tension 3 makes the button swell past full size before settling; the
            // accelerating curve speeds up the shrink.
            interpolator = if (enableSendButton) OvershootInterpolator(3f) else AccelerateInterpolator()
            playTogether(scaleAnimX, scaleAnimY)
        }

        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animator: Animator) {
                animatorListener?.onAnimationCancel(animator)
            }

            override fun onAnimationEnd(animator: Animator) {
                // The selection may have changed while animating
                when (viewModel.selectedContacts.size > 1) {
                    false -> {
                        findViewById<FloatingActionButton>(R.id.sendFab).isEnabled = false
                        findViewById<RelativeLayout>(R.id.selectedContactsRelativeLayout).visibility = View.GONE
                    }

                    true -> {
                        findViewById<FloatingActionButton>(R.id.sendFab).isEnabled = true
                        findViewById<RelativeLayout>(R.id.selectedContactsRelativeLayout).visibility = View.VISIBLE
                    }
                }

                animatorListener?.onAnimationEnd(animator)
            }

            override fun onAnimationRepeat(animator: Animator) {
                animatorListener?.onAnimationRepeat(animator)
            }

            override fun onAnimationStart(animator: Animator) {
                animatorListener?.onAnimationStart(animator)
            }
        })

        animatorSet.start()

    }

    private fun showGroupNameDialog() {
        // Pass the selected contact names to the dialog
        val recipientsMessage = findViewById<TextView>(R.id.selectedContactNamesTextView).text.toString()
        val newGroupMessageFrag = RoomNameDialogFragment.newInstance(recipientsMessage)
        newGroupMessageFrag.listener = this
        // Clickable again once the dialog is gone, by OK, Cancel, Back or a tap outside.
        newGroupMessageFrag.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) enableSendButton()
        })

        // Shown without a fragment tag; the dialog calls back through validateName and
        // onNameSubmitted.
        newGroupMessageFrag.show(supportFragmentManager, null)

    }

    /**
     * Removes the view model's contacts listener before finishing. A non-null intent returns
     * RESULT_OK with that intent and keeps the default exit transition; null returns
     * RESULT_CANCELED and slides the screen out to the right.
     */
    private fun setResultAndFinish(intent: Intent?) {
        viewModel.removeContactsListener()
        if (intent != null) {
            setResult(Activity.RESULT_OK, intent)
        } else {
            setResult(Activity.RESULT_CANCELED, null)
        }
        finish()
        if (intent == null)
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right)
    }

    private fun enableSendButton() {
        findViewById<FloatingActionButton>(R.id.sendFab).isClickable = true
    }

    private fun returnRoomUid(createdRoomUid: String) {
        val result = Intent()
        // The calling activity reads the new room uid under this extra key.
        result.putExtra("EXTRA_SELECTED_ROOM_UID", createdRoomUid)
        setResultAndFinish(result)
    }

    /* Overrides */

    override fun onItemClick(view: View?, position: Int): Boolean {
        // The names line and send button are refreshed only when toggleSelection returns true. The
        // tap always counts as handled.
        if (viewModel.toggleSelection(position)) {
            // Example: for contacts named "Ann" and "Bo" the fold gives "Ann, Bo, " and removing
            // the last two characters leaves "Ann, Bo". A null name falls back to lname, and an
            // empty selection stays "".
            val stringBuilder = viewModel.selectedContacts
                .fold("") { listOfSelected, contactEntity ->
                    "${listOfSelected}${contactEntity.name ?: contactEntity.lname}" + ", "
                }
                // Remove trailing comma if needed
                .run { if (this.isNotEmpty()) this.removeRange(length - 2, length) else this }
                .toString()

            findViewById<TextView>(R.id.selectedContactNamesTextView).text = stringBuilder
            findViewById<TextView>(R.id.selectedContactNamesTextView).isSelected = true
            animateSendButton()
        }
        return true
    }

    /**
     * Returns an error message for the dialog to show, or null when the name is acceptable: ""
     * gives the required-name error, 17 characters pass, 18 give the length error.
     */
    override fun validateName(name: String): String? =
        (if (name.isEmpty()) application.getString(R.string.room_name_required_error) else
            if (name.length > 17) {
                application.getString(R.string.room_name_max_len_error)
            } else null)

    override fun onNameSubmitted(name: String) {
        // The created room's uid comes back through the toastEvents observer, which finishes the
        // activity with it.
        viewModel.createRoom(name)
    }

    /* Lifecycle */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_create_group)

        applyStatusBarColor(BaseActivity.StatusBarColor.BROKEN_WHITE)

        // The provider scopes the view model to this activity, so it outlives configuration
        // changes such as rotation.
        viewModel = ViewModelProvider(this).get(RoomCreationViewModel::class.java)

        initialize()
    }

    override fun onResume() {
        super.onResume()
        // Restores send-button clickability on every return to the foreground, in case a tap
        // disabled it and no dialog callback re-enabled it.
        enableSendButton()
    }

    /* ContactActionListener and the name dialog's cancel, not used here */

    override fun onSelectionChanged() {}

    override fun onSendInvite(contactPosition: Int) {}

    override fun onRefresh() {}

    override fun onCancel() {}
}
