package com.renridex.pop.view.activity

import android.content.Intent
import android.os.Bundle
import com.renridex.pop.R
import com.renridex.pop.appLock.view.activity.AppLockActivity
import com.renridex.pop.home.view.activity.HomeActivity
import com.renridex.pop.onboarding.view.activity.OnboardingCelebrationActivity
import com.renridex.pop.onboarding.view.activity.OnboardingMaintenanceActivity
import com.renridex.pop.onboarding.view.activity.OnboardingStepsActivity
import com.renridex.pop.onboarding.view.activity.OnboardingUpdateAppActivity
import com.renridex.pop.suggestionPicker.view.activity.SuggestionPickerActivity
import com.renridex.poplib.manager.LockState
import com.renridex.poplib.manager.POPAnalyticsManager
import com.renridex.poplib.manager.POPAppLockManager
import com.renridex.poplib.manager.POPAuthManager
import com.renridex.poplib.manager.POPBranchManager
import com.renridex.poplib.manager.POPRoomManager
import com.renridex.poplib.manager.POPSharedPreferencesManager
import com.renridex.poplib.manager.POPTutorialManager
import com.renridex.poplib.manager.POPVariationManager
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * The app's main launcher screen.
 *
 * Here we make the decision tree to send the user to other screens. Credentials, app lock, onboarding...
 * @see [LockState]
 */
class MainActivity : BaseActivity() {
    private lateinit var remoteConfig: FirebaseRemoteConfig
    private var pendingOpenUrl: String? = null

    /**
     * onCreate and onStart can both call initAndRoute, so this flag keeps routing to a single run
     * per instance and stops a second screen from being launched.
     */
    private var initialized: Boolean = false
    private var fromFirstName: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        val trace = FirebasePerformance.startTrace("onCreate|MainActivity")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        applyStatusBarColor(BaseActivity.StatusBarColor.BROKEN_WHITE)

        intent?.let {
            if (it.extras != null && it.hasExtra("from_first_name")) {
                fromFirstName = true
            }
            // An invitation link the app was opened with is kept for the routing and the sign-in.
            it.data?.let { link -> POPBranchManager.openInvite(link) }
        }

        // Init the remote config
        remoteConfig = FirebaseRemoteConfig.getInstance()
        // Defaults are registered before the fetch, so config reads have a value until the fetch
        // activates.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener(object : OnCompleteListener<Boolean> {
                override fun onComplete(task: Task<Boolean>) {
                    // onComplete fires whether the fetch succeeded or failed, so user params are
                    // always sent once the fetch ends.
                    POPAnalyticsManager.getInstance(application).sendUserParams()
                }
            })

        // Route right away if home was already started or the user is connected
        if (POPAuthManager.getInstance(this).isHomeStarted) {
            // The trace is stopped on every return path, or it would never be reported.
            initAndRoute()
            trace.stop()
            return
        } else {
            if (POPAuthManager.getInstance(this).isConnected()) {
                initAndRoute()
                trace.stop()
                return
            }
        }
        trace.stop()
    }

    override fun onStart() {
        super.onStart()
        initAndRoute()
    }

    private fun routeAfterAuth() {
        if (POPAuthManager.getInstance(this).hasCredentials()) {
            val roomUid = POPSharedPreferencesManager.currentChatRoom
            // A null or blank room uid, or a pending invite, leads to the celebration screen
            // instead of home.
            if (roomUid != null
                && roomUid.isNotBlank()
                // Go straight home only if not opened from an invite
                && !POPBranchManager.hasInvite(this)
            ) {
                // A user with a room deep in the back stack
                openHome()
            } else {
                // A pending invite is used first, so the celebration finds its room.
                POPBranchManager.useInvite(this) { openCelebration() }
            }
        } else {
            // User not connected is coming from an invite
            if (POPBranchManager.hasInvite(this)) {
                openHome()
            } else {
                openHome()
            }
        }
    }

    private fun initAndRoute() {
        if (initialized) {
            return
        }
        initialized = true
        POPVariationManager.getInstance(this).initVariation()
        POPRoomManager.getInstance(this).initOrGetPOPShotsRoom()
        // Order matters here: maintenance wins over the update notice, the update notice (which
        // leads to the intro) over the intro, and all of them over the app lock check.
        when {
            POPVariationManager.getInstance(this).shouldShowAppMaintenance() -> {
                openMaintenance()
            }

            POPVariationManager.getInstance(this).shouldShowAppUpdate() -> {
                openUpdateApp()
            }

            POPVariationManager.getInstance(this).shouldShowIntro() -> {
                openOnboardingSteps()
            }

            else -> {
                // NOT_INITIALIZED and LATER both skip the lock, and any other state must pass
                // AppLockActivity before routing.
                if (POPAppLockManager.getInstance(this)
                        .lockState == LockState.NOT_INITIALIZED
                ) {
                    // The lock screen is still not setup.
                    routeAfterAuth()
                } else if (POPAppLockManager.getInstance(this).lockState == LockState.LATER) {
                    // The user dismissed the lock screen, so no lock.
                    routeAfterAuth()
                } else {
                    openAppLock()
                }
            }
        }
    }

    private fun launchAndFinish(intent: Intent) {
        startActivity(intent)
        // Finishing removes this launcher from the back stack, so Back from the next screen does
        // not return here.
        finishAfterTransition()
    }

    private fun openAppLock() {
        val intent = Intent(this, AppLockActivity::class.java)
        // The request code 876 is matched in onActivityResult.
        startActivityForResult(intent, 876)
    }

    private fun openCelebration() {
        val intent = Intent(this, OnboardingCelebrationActivity::class.java)
        intent.putExtra("EXTRA_OPEN_FROM_INVITE", true)
        startActivity(intent)
        finishAfterTransition()
    }

    private fun openMaintenance() {
        val intent = Intent(this, OnboardingMaintenanceActivity::class.java)
        startActivity(intent)
        finishAfterTransition()
    }

    private fun openHome() {
        // Until the welcome screen is done, home is reached through the suggestion picker, which
        // saves the picked services as favourites and then opens home itself.
        if (POPTutorialManager.getInstance(this).shouldShowWelcomeScreen()) {
            launchAndFinish(Intent(this, SuggestionPickerActivity::class.java))
            return
        }
        val intent = Intent(this, HomeActivity::class.java)
        // The launch intent's data, such as a deep link, is forwarded to home.
        intent.data = getIntent().data
        if (null != pendingOpenUrl) {
            // Clearing the task makes home the root of a fresh task.
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("EXTRA_OPEN_URL", pendingOpenUrl)
            pendingOpenUrl = null
        }
        if (fromFirstName) {
            // This assignment overwrites the flags with the same value as above, so both cases
            // give a cleared task.
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        }
        // This extra is always set, and it is false when the screen was not opened with
        // from_first_name.
        intent.putExtra("EXTRA_SHOW_FRIEND_NAVIGATIONITEM", fromFirstName)
        launchAndFinish(intent)
    }

    private fun openUpdateApp() {
        startActivity(Intent(this, OnboardingUpdateAppActivity::class.java))
        finishAfterTransition()
    }

    private fun openOnboardingSteps() {
        val intent = Intent(this, OnboardingStepsActivity::class.java)
        startActivity(intent)
        finishAfterTransition()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 876: app lock request, 877: app lock passed
        if (requestCode == 876) {
            // Any result other than 877, including a cancel or Back, closes the app instead of
            // routing.
            if (resultCode == 877) {
                routeAfterAuth()
            } else {
                finish()
            }
        }
    }
}
