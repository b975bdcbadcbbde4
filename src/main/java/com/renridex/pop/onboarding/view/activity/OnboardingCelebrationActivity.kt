/*
 * Shows the final onboarding screen and sends the user on to either a room-creation step or the
 * home screen. onCreate reads whether the user is new from the launch intent and reports it to the
 * activity-scoped RoomOnboardingViewModel. It then registers observers on three view-model values:
 * destination restyles the layout, createRoom opens OnboardingRoomActivity, and roomTarget opens
 * HomeActivity. The two buttons only forward taps to the view model, so every navigation starts
 * from one of those observers. viewModel must be assigned before setUpScreen runs, because the
 * observers and click handlers all read it.
 */
package com.renridex.pop.onboarding.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieAnimationView
import com.renridex.pop.R
import com.renridex.pop.home.view.activity.HomeActivity
import com.renridex.pop.onboarding.OnboardingDestination
import com.renridex.pop.onboarding.RoomOnboardingViewModel
import com.renridex.pop.view.activity.BaseActivity
import org.jetbrains.anko.sdk21.coroutines.onClick

@Suppress("NAME_SHADOWING")
class OnboardingCelebrationActivity: BaseActivity() {

    /**
     * Assigned once in onCreate before anything else reads it; onNewIntent can only arrive after
     * onCreate, so it is already set there.
     */
    private lateinit var viewModel: RoomOnboardingViewModel


    // ------------------------------------------------------------
    // CALLBACKS
    // ------------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_onboarding_celebration)

        // The provider is scoped to this activity, so after a recreation onCreate gets the same
        // view model back and calls onUserEntered on it again.
        viewModel = ViewModelProvider(this).get(RoomOnboardingViewModel::class.java)

        // A missing extra or a null intent both count as not new.
        val isNewUser = intent?.getBooleanExtra("EXTRA_IS_NEW_USER", false) ?: false
        // This runs before setUpScreen registers the observers, so anything it publishes reaches
        // them only through their later registration.
        viewModel.onUserEntered(isNewUser)

        setUpScreen()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The new intent's extras are never read, and setIntent is not called; re-entering an
        // existing instance always reports the user as not new.
        viewModel.onUserEntered(false)
    }

    /**
     * super is not called, so the system back action does nothing and the screen is left only
     * through the two navigate methods.
     */
    override fun onBackPressed() {
        // Back navigation is disabled on this screen
    }


    // ------------------------------------------------------------
    // SCREEN SETUP
    // ------------------------------------------------------------
    private fun setUpScreen() {

        // The observers are registered before the click listeners, so results caused by a tap
        // already have a receiver.
        this.observeViewModel()
        this.bindClickListeners()
        this.setStatusBarColor()
    }

    private fun observeViewModel() {

        // Each emitted destination restyles the same views in place rather than inflating a new
        // layout.
        viewModel.destination.observe(this) { this.showCelebrationMode(it) }

        // The emitted value is ignored; only the emission matters.
        viewModel.createRoom.observe(this) { this.navigateToOnboardingRoom() }

        // The target's newUser flag is passed on as isFromInvitation to the home screen.
        viewModel.roomTarget.observe(this) { this.navigateToHome(
            it.roomUid, it.newUser
        ) }

    }

    private fun bindClickListeners() {

        findViewById<Button>(R.id.mainButton).onClick {

            // Nothing in this activity hides the progress bar again; it stays visible until a
            // navigation replaces the screen. Repeated taps call waitForRoom again.
            viewModel.waitForRoom()
            findViewById<ProgressBar>(R.id.onboardingCelebrationProgressBar).visibility = View.VISIBLE
        }

        findViewById<TextView>(R.id.skipTextView).onClick {

            viewModel.skipCelebration()
        }
    }

    private fun setStatusBarColor() {

        this.applyStatusBarColor(BaseActivity.StatusBarColor.BROKEN_WHITE)
    }


    // ------------------------------------------------------------
    // SCREEN MODES
    // ------------------------------------------------------------
    private fun showCelebrationMode(celebrationMode: OnboardingDestination) {

        // Set for every destination, including those handled by the empty else branch, which
        // leaves all other views as they were.
        findViewById<Button>(R.id.mainButton).visibility = View.VISIBLE

        // Each branch only sets some views, and the rest keep what the layout or an earlier mode
        // gave them. For example, the 24f title size, the purple subtitle colour and the visible
        // roomSubtitleTextView are never reset by a later success mode.
        when (celebrationMode) {

            // The error modes keep the skip link visible and replace the celebration image with
            // the error image. They hide the Lottie background with INVISIBLE, so its space is
            // kept, and offer the create button.
            OnboardingDestination.ERROR -> {
                findViewById<TextView>(R.id.skipTextView).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.celebrationImageView).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.errorImageView).visibility = View.VISIBLE
                findViewById<LottieAnimationView>(R.id.backgroundImageView).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.titleTextView).textSize = 24f
                findViewById<TextView>(R.id.titleTextView).text =
                    this.getString(R.string.onboarding_celebration_title_error)
                findViewById<TextView>(R.id.subtitleTextView).text =
                    this.getString(R.string.onboarding_celebration_subtitle_error)

                findViewById<Button>(R.id.mainButton).text =
                    this.getString(R.string.onboarding_celebration_cta_create)
            }
            // Same layout as ERROR; only the title and subtitle strings differ.
            OnboardingDestination.ERROR_INVITATION_EXPIRED -> {
                findViewById<TextView>(R.id.skipTextView).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.celebrationImageView).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.errorImageView).visibility = View.VISIBLE
                findViewById<LottieAnimationView>(R.id.backgroundImageView).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.titleTextView).textSize = 24f
                findViewById<TextView>(R.id.titleTextView).text =
                    this.getString(R.string.onboarding_celebration_title_error_expired)
                findViewById<TextView>(R.id.subtitleTextView).text =
                    this.getString(R.string.onboarding_celebration_subtitle_error_expired)

                findViewById<Button>(R.id.mainButton).text =
                    this.getString(R.string.onboarding_celebration_cta_create)
            }
            OnboardingDestination.ERROR_ROOM_FULL -> {
                findViewById<TextView>(R.id.skipTextView).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.celebrationImageView).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.errorImageView).visibility = View.VISIBLE
                findViewById<LottieAnimationView>(R.id.backgroundImageView).visibility = View.INVISIBLE

                // A null or empty room name selects the generic full-room title. Any other name is
                // formatted into the room-specific title, e.g. "Book Club".
                val roomName = this.viewModel.getBranchRoomName()

                findViewById<TextView>(R.id.titleTextView).textSize = 24f

                if (roomName.isNullOrEmpty())
                {
                    findViewById<TextView>(R.id.titleTextView).text = this.getString(R.string.onboarding_celebration_title_error_full)
                }
                else {
                    findViewById<TextView>(R.id.titleTextView).text = this.getString(R.string.onboarding_celebration_title_error_full_room, roomName)
                }
                // Only this mode recolours the subtitle.
                findViewById<TextView>(R.id.subtitleTextView).setTextColor(ContextCompat.getColor(this, R.color.main_purple_50))
                findViewById<TextView>(R.id.subtitleTextView).text = this.getString(R.string.onboarding_celebration_subtitle_error)

                findViewById<Button>(R.id.mainButton).text =
                    this.getString(R.string.onboarding_celebration_cta_create)
            }
            // Success modes use GONE for the skip link and error image, so they take no space; the
            // Lottie background's visibility is not set here.
            OnboardingDestination.JOIN_ROOM_INVITE -> {
                findViewById<TextView>(R.id.skipTextView).visibility = View.GONE
                findViewById<ImageView>(R.id.celebrationImageView).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.errorImageView).visibility = View.GONE

                findViewById<TextView>(R.id.titleTextView).text =
                    this.getString(R.string.onboarding_celebration_title_awesome)

                // A null or empty first name falls back to the generic subtitle. Otherwise the
                // name is formatted into the personalised string.
                val firstName = this.viewModel.getUserFirstName()

                if (firstName.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.subtitleTextView).text =
                        this.getString(R.string.onboarding_celebration_subtitle_ready_to_chat)
                }
                else {
                    findViewById<TextView>(R.id.subtitleTextView).text =
                        this.getString(R.string.onboarding_celebration_subtitle_ready_to_chat_firstname, firstName)
                }

                findViewById<Button>(R.id.mainButton).text =
                    this.getString(R.string.onboarding_celebration_cta_start)
            }
            OnboardingDestination.WELCOME_BACK -> {
                findViewById<TextView>(R.id.skipTextView).visibility = View.GONE
                findViewById<ImageView>(R.id.celebrationImageView).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.errorImageView).visibility = View.GONE

                findViewById<TextView>(R.id.titleTextView).text =
                    this.getString(R.string.onboarding_celebration_title_welcome_back)

                // Same fallback as JOIN_ROOM_INVITE, with the see-you-again strings.
                val firstName = this.viewModel.getUserFirstName()

                if (firstName.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.subtitleTextView).text =
                        this.getString(R.string.onboarding_celebration_subtitle_see_you_again)
                }
                else {
                    findViewById<TextView>(R.id.subtitleTextView).text =
                        this.getString(R.string.onboarding_celebration_subtitle_see_you_again_firstname, firstName)
                }

                findViewById<Button>(R.id.mainButton).text =
                    this.getString(R.string.onboarding_celebration_cta_start)
            }
            OnboardingDestination.JOIN_ROOM -> {
                findViewById<TextView>(R.id.skipTextView).visibility = View.GONE
                findViewById<ImageView>(R.id.celebrationImageView).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.errorImageView).visibility = View.GONE

                // Unlike the other success modes, there is no separate generic string here; a null
                // name becomes "" inside the congratulation title.
                val userName = this.viewModel.getUserFirstName()

                findViewById<TextView>(R.id.titleTextView).text =
                    this.getString(R.string.onboarding_celebration_title_congratulation, userName ?: "")

                val name = this.viewModel.getBranchRoomName()
                findViewById<TextView>(R.id.subtitleTextView).text =
                    this.getString(R.string.onboarding_celebration_subtitle_you_are_joining)
                findViewById<TextView>(R.id.roomSubtitleTextView).visibility = View.VISIBLE
                // The room name is shown inside literal double quotes, e.g. Book Club becomes
                // "Book Club".
                findViewById<TextView>(R.id.roomSubtitleTextView).text = "\"$name\""

                findViewById<Button>(R.id.mainButton).text =
                    this.getString(R.string.onboarding_celebration_cta_join)
            }
            // The only success mode that keeps the skip link visible.
            OnboardingDestination.CREATE_ROOM -> {
                findViewById<TextView>(R.id.skipTextView).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.celebrationImageView).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.errorImageView).visibility = View.GONE

                findViewById<TextView>(R.id.titleTextView).text =
                    this.getString(R.string.onboarding_celebration_title_awesome)

                // self is just this; the two subtitle branches could use either.
                val self = this
                val firstName = this.viewModel.getUserFirstName()

                if (firstName.isNullOrEmpty()) {

                    findViewById<TextView>(R.id.subtitleTextView).text =
                        self.getString(R.string.onboarding_celebration_subtitle_ready_to_create_chat)
                }
                else {
                    findViewById<TextView>(R.id.subtitleTextView).text =
                        self.getString(R.string.onboarding_celebration_subtitle_ready_to_create_chat_firstname, firstName)
                }

                findViewById<Button>(R.id.mainButton).text =
                    this.getString(R.string.onboarding_celebration_cta_start)
            }
            else -> {}
        }
    }


    // ------------------------------------------------------------
    // NAVIGATION
    // ------------------------------------------------------------
    private fun navigateToHome(roomUid: String, isFromInvitation: Boolean) {

        // NEW_TASK together with CLEAR_TASK removes every activity in the current task, so
        // HomeActivity becomes its root and back cannot return to onboarding.
        startActivity(
            Intent(this, HomeActivity::class.java)
                .putExtra("EXTRA_ROOM_UID", roomUid)
                .putExtra("EXTRA_OPEN_CHAT_FROM_INVITE", isFromInvitation)
                .setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                )
        )
        // Must follow startActivity: the incoming screen uses the stay animation while this one
        // slides out to the bottom.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
        // Finishes this activity, which the cleared task would remove anyway.
        finishAfterTransition()
    }

    /**
     * This activity is not finished, so it stays below OnboardingRoomActivity and is shown again
     * when that screen is closed.
     */
    private fun navigateToOnboardingRoom() {

        startActivity(
            Intent(this, OnboardingRoomActivity::class.java)
        )
        // Both screens slide and fade to the left as the room screen opens.
        overridePendingTransition(R.anim.slide_in_left_fade, R.anim.slide_out_left_fade)
    }
}
