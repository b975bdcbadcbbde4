/*
 * Lets the user pick contacts for the room whose uid arrives in the launching intent, then add
 * them or share an invite link. The view model is created only when that extra is present; it owns
 * the adapter and the selection. The activity reacts to the view model's LiveData events with
 * dialogs, share intents or by closing. Item clicks toggle the selection, refresh a label of
 * chosen names and animate the send button's scale. Sending shows a loading state that
 * showContactList clears, both on resume and after the room-full dialog.
 */
package com.renridex.pop.addContact.activity

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.R
import com.renridex.pop.addcontact.viewmodel.AddContactViewModel
import com.renridex.pop.addcontact.viewmodel.AddContactViewModelFactory
import com.renridex.pop.sessionstate.ContactActionListener
import com.renridex.pop.view.activity.BaseActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.jetbrains.anko.alert
import eu.davidea.flexibleadapter.FlexibleAdapter

class AddContactActivity : BaseActivity(), FlexibleAdapter.OnItemClickListener, ContactActionListener {

    /**
     * Assigned only in onCreate when the room uid extra exists, so every method that reads it
     * relies on that having happened.
     */
    private lateinit var viewModel: AddContactViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_contact)
        applyStatusBarColor(BaseActivity.StatusBarColor.BROKEN_WHITE)
        // When this extra is missing, no view model, observers or click listeners are set up.
        val roomUid = intent.getStringExtra("EXTRA_ROOM_UID")

        roomUid?.let {
            val viewModelFactory = AddContactViewModelFactory(it, application)
            viewModel = ViewModelProvider(
                this,
                viewModelFactory
            ).get(AddContactViewModel::class.java)
            // initialize runs before setUpViews, because setUpViews ends in animateSendFab, which
            // already reads the selected contacts.
            viewModel.initialize()
            setUpViews()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, undoing the hidden list, loading indicator and
        // unclickable button left by a send.
        showContactList()
    }

    /**
     * The three ContactActionListener callbacks below are required by the interface and do nothing
     * on this screen.
     */
    override fun onRefresh() {
        // no-op
    }

    override fun onSendInvite(position: Int) {
        // no-op
    }

    override fun onSelectionChanged() {
        // no-op
    }

    private fun setUpViews() {
        setUpRecyclerView()
        observeViewModel()
        bindClickListeners()
    }

    private fun bindClickListeners() {
        findViewById<ImageView>(R.id.imageClose).setOnClickListener {
            finishWithTransition()
        }

        findViewById<Button>(R.id.buttonShare).setOnClickListener {
            viewModel.onForceShare(false)
        }

        findViewById<Button>(R.id.buttonForce).setOnClickListener {
            viewModel.onForceShare(true)
        }

        // Making the button unclickable and hiding the list blocks a second send while the request
        // runs; showContactList restores both.
        findViewById<FloatingActionButton>(R.id.sendFab).setOnClickListener {
            findViewById<FloatingActionButton>(R.id.sendFab).isClickable = false
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.INVISIBLE
            showLoading(R.color.main_purple)
            viewModel.addSelectedContacts()
        }
    }

    private fun observeViewModel() {
        // The activity registers itself both as FlexibleAdapter's click listener, so taps reach
        // onItemClick, and as the adapter's listener for contact actions.
        viewModel.getAdapterLiveData().observe(this, Observer {
            it.addListener(this)
            findViewById<RecyclerView>(R.id.recyclerView).adapter = it
            it.listener = this
        })

        viewModel.getBlockedContactEvents().observe(this, Observer {

            // Asks whether to unblock the named contact; only "yes" calls the view model, and "no"
            // just dismisses.
            showAlert(
                getString(R.string.unblock_message, it.contactName),
                positiveButton = getString(R.string.yes),
                completionPositive = {
                    viewModel.unblockContact(it.roomServerUid)
                },
                negativeButton = getString(R.string.no),
                completionNegative = {})
        })

        // Both cancelling and OK call showContactList, so the loading state from the send button
        // is cleared however the dialog closes.
        viewModel.getRoomFullEvents().observe(this, Observer {
            alert(application.getString(R.string.contact_max_selected)) {
                onCancelled {
                    showContactList()
                }

                positiveButton(getString(R.string.ok)) {
                    showContactList()
                }
            }.show()
        })

        viewModel.getDialogEvents().observe(this, Observer {
            shareInvite(it.link, it.roomName, it.forceShare)
        })

        // Completion leaves through finishWithTransition, which also tells the view model to close
        // its contacts.
        viewModel.getCompletedEvents().observe(this, Observer {
            finishWithTransition()
        })

        viewModel.getMessageEvents().observe(this, Observer {
            showInvitationError(
                it
            )
        })

    }

    private fun setUpRecyclerView() {
        val linearLayoutManager =
            LinearLayoutManager(application, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = linearLayoutManager
        }

        // With nothing selected yet, this first call shrinks the button to scale 0, and its end
        // handler disables it and shows the footer.
        animateSendFab()

    }

    private fun showContactList() {
        hideLoading()
        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
        findViewById<FloatingActionButton>(R.id.sendFab).isClickable = true
    }

    override fun onItemClick(view: View?, position: Int): Boolean {
        // The names label is rebuilt only when toggleContactSelection returns true. The method
        // returns true regardless.
        if (viewModel.toggleContactSelection(position)) {
            var contactNames = ""

            viewModel.getSelectedContacts().forEach {
                // Uses name, falling back to lname when name is null; for "Ana" and a contact with
                // null name and lname "Ruiz" this builds "Ana, Ruiz, ".
                contactNames += "${it.name ?: it.lname}, "
            }
            // Drop the trailing ", "
            if (contactNames.isNotEmpty()) {
                contactNames = contactNames.removeRange(
                    contactNames.length - 2,
                    contactNames.length
                )
            }

            with(findViewById<TextView>(R.id.selectedContactNamesTextView)) {
                text = contactNames
                // Selecting the TextView lets it scroll as a marquee, if its layout sets marquee
                // ellipsizing.
                isSelected = true
            }

            animateSendFab()
        }

        return true
    }

    private fun hideFooter() {
        findViewById<LinearLayout>(R.id.footerLinearLayout).visibility = View.GONE
    }

    private fun showFooter() {
        findViewById<LinearLayout>(R.id.footerLinearLayout).visibility = View.VISIBLE
    }

    private fun animateSendFab(listener: Animator.AnimatorListener? = null) {

        // Computed once; it fixes the target scale, 1 to grow or 0 to shrink, and the
        // interpolator.
        val showFab: Boolean = viewModel.getSelectedContacts().size > 0

        // When showing, the button is enabled and the names bar revealed before growing; the hide
        // path waits for onAnimationEnd instead.
        if (showFab) {
            findViewById<FloatingActionButton>(R.id.sendFab).isEnabled = true
            findViewById<RelativeLayout>(R.id.selectedContactsRelativeLayout).visibility =
                View.VISIBLE
            hideFooter()
        }


        val scaleX = ObjectAnimator.ofFloat(
            findViewById<FloatingActionButton>(R.id.sendFab), "scaleX",
            if (showFab) 1f else 0f
        )
        val scaleY = ObjectAnimator.ofFloat(
            findViewById<FloatingActionButton>(R.id.sendFab), "scaleY",
            if (showFab) 1f else 0f
        )

        val animatorSet = AnimatorSet()
        animatorSet.duration = 250L
        // Over 250 ms the button springs in with an overshoot of tension 3, or speeds up as it
        // shrinks.
        animatorSet.interpolator = if (showFab) OvershootInterpolator(3f) else AccelerateInterpolator()
        animatorSet.playTogether(scaleX, scaleY)
        // Forwards all four callbacks to the optional caller listener; onAnimationEnd does its own
        // work first.
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
                listener?.onAnimationRepeat(animation)
            }

            override fun onAnimationEnd(animation: Animator) {

                // Re-reads the selection instead of using showFab, so a tap made during the 250 ms
                // still leaves the button and footer in the right state.
                if (viewModel.getSelectedContacts().size > 0) {
                    findViewById<FloatingActionButton>(R.id.sendFab).isEnabled = true
                    findViewById<RelativeLayout>(R.id.selectedContactsRelativeLayout).visibility =
                        View.VISIBLE
                    hideFooter()
                } else {
                    findViewById<FloatingActionButton>(R.id.sendFab).isEnabled = false
                    findViewById<RelativeLayout>(R.id.selectedContactsRelativeLayout).visibility =
                        View.GONE
                    showFooter()
                }

                listener?.onAnimationEnd(animation)

            }

            override fun onAnimationCancel(animation: Animator) {
                listener?.onAnimationCancel(animation)

            }

            override fun onAnimationStart(animation: Animator) {
                listener?.onAnimationStart(animation)


            }
        })
        animatorSet.start()
    }

    private fun finishWithTransition() {
        viewModel.closeContacts()
        finish()
        // Called after finish so this screen slides out downward while the one beneath stays
        // still.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
    }

    private fun shareInvite(
        link: String, roomName: String?, forceShare: Boolean
    ) {
        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.type = "text/plain"
        // Targeting the WhatsApp package makes resolveActivity return null when that app is not
        // installed, which routes to the chooser branch.
        sendIntent.setPackage("com.whatsapp")
        if (sendIntent.resolveActivity(packageManager) != null && !forceShare) {
            // A blank or null room name picks the message without a name; otherwise both name and
            // link are formatted in.
            val whatsappMessage = if (roomName.isNullOrBlank())
                this.getString(R.string.onboarding_invite_message_room, link)
            else
                this.getString(R.string.onboarding_invite_message_room_withname, roomName, link)


            sendIntent.putExtra(Intent.EXTRA_TEXT, whatsappMessage)
            startActivity(sendIntent)

        } else {
            // Clearing the package lets any app handle the intent, and the chooser receives only
            // the bare link.
            sendIntent.setPackage(null)
            sendIntent.putExtra(
                Intent.EXTRA_TEXT, link
            )
            startActivity(Intent.createChooser(sendIntent, "Share"))
        }
    }

    private fun showInvitationError(error: String) {
        // The error text is inserted into the resource message, shown with a single OK button that
        // has no action.
        val errorMessage: String = getString(R.string.create_invitation_error, error)
        showAlert(
            errorMessage,
            positiveButton = getString(R.string.ok),
            completionPositive = null,
            negativeButton = null,
            completionNegative = null
        )
    }
}
