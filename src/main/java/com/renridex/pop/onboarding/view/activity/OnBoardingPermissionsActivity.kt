/*
 * Runs the onboarding permissions step and then routes the user to the home screen or the
 * celebration screen. The incoming new-user flag goes into the CelebrationViewModel, and each exit
 * path calls decideCelebration: screen setup and every permission or rationale callback. The view
 * model answers through one of two observed streams, which this activity turns into navigation.
 * The observers must be attached before the first decideCelebration call so that its result has a
 * listener.
 */
package com.renridex.pop.onboarding.view.activity

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.renridex.pop.R
import com.renridex.pop.home.view.activity.HomeActivity
import com.renridex.pop.onboarding.CelebrationViewModel
import com.renridex.pop.view.activity.BaseActivity
import pub.devrel.easypermissions.EasyPermissions

class OnBoardingPermissionsActivity : BaseActivity(), EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    private lateinit var viewModel: CelebrationViewModel


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding_permissions)

        this.viewModel = ViewModelProvider(this).get(CelebrationViewModel::class.java)
        // A missing extra or a null intent both fall back to false, so the view model always
        // receives a definite flag.
        this.viewModel.setNewUser(intent?.getBooleanExtra(EXTRA_IS_NEW_USER, false) ?: false)

        setupScreen()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions, which reports back to this activity through the
        // granted, denied or rationale callbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    override fun onRationaleAccepted(requestCode: Int) {
        this.viewModel.decideCelebration()
    }

    override fun onRationaleDenied(requestCode: Int) {
        this.viewModel.decideCelebration()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        this.viewModel.decideCelebration()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        this.viewModel.decideCelebration()
    }

    override fun onBackPressed() { /* Disabling the back button */ }

    //             ACTIVITY            LOGIC
    private fun setupScreen() {
        this.applyStatusBarStyle()
        this.observeViewModel()
        // Runs after observeViewModel so the outcome of this first decision reaches the navigation
        // handlers.
        this.notifyPermissionsDone()
    }

    private fun observeViewModel() {
        this.viewModel.celebration.observe(this, Observer {
            this.openHome()
        })
        this.viewModel.newUserCelebration.observe(this, Observer { newUser ->
            this.openCelebration(newUser)
        })
    }

    private fun applyStatusBarStyle() {
        this.applyStatusBarColor(BaseActivity.StatusBarColor.BROKEN_WHITE)
    }

    private fun notifyPermissionsDone() {
        this.viewModel.decideCelebration()
    }

    private fun openHome() {
        val intent = Intent(this, HomeActivity::class.java)
        // Clearing the task leaves HomeActivity as the only activity in it, so onboarding screens
        // cannot be returned to.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        this.startActivity(intent)
        this.overridePendingTransition(R.anim.stay, R.anim.slide_out_bottom)
        this.finishAfterTransition()
    }

    private fun openCelebration(newUser: Boolean) {
        val intent = Intent(this, OnboardingCelebrationActivity::class.java)
        // Forwards the flag under the same key that onCreate reads it from.
        intent.putExtra(EXTRA_IS_NEW_USER, newUser)
        this.startActivity(intent)
        this.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out)
        this.finishAfterTransition()
    }

    companion object {

        private const val EXTRA_IS_NEW_USER = "EXTRA_IS_NEW_USER"

    }

}
