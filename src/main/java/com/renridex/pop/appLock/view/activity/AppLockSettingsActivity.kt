/*
 * Runs the app lock settings screen, which has five lock mode items, a fingerprint switch, a
 * change-code row and a close button. onCreate gets the view model and calls openLockSettings,
 * then initView sets titles, binds listeners and starts the LiveData observers. onResume calls
 * refreshState, so the observers redraw the selected item and the switch. Item taps pass 1 to 5 to
 * the view model. The view model's lockLaterEvent and the change-code row both open
 * AppLockActivity with a reset extra under request code 876, and the stored mode is checked when
 * it returns.
 */
package com.renridex.pop.appLock.view.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.SwitchCompat
import androidx.biometric.BiometricManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.renridex.pop.R
import com.renridex.pop.appLock.view.custom.AppLockSettingsItemView
import com.renridex.pop.applock.AppLockSettingsViewModel
import com.renridex.pop.view.activity.BaseActivity
import com.renridex.pop.view.activity.BaseActivity.StatusBarColor
import com.renridex.poplib.manager.LockMode
import com.renridex.poplib.manager.POPAnalyticsManager
import com.renridex.poplib.manager.POPSharedPreferencesManager
import org.jetbrains.anko.sdk21.coroutines.onClick

/**
 * Settings screen for the app lock.
 *
 * The activity sets its UI state by observing changes on the [AppLockSettingsViewModel]
 * and tells the view model when user interaction occurs.
 */

class AppLockSettingsActivity: BaseActivity() {

    /**
     * The dialog's negative button needs a listener object. This one does nothing, so pressing
     * Cancel only dismisses the dialog.
     */
    private class NoOpClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface?, i: Int) {

        }
    }

    /**
     * Assigned in onCreate before initView runs. A listener or observer that ran earlier would
     * throw UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: AppLockSettingsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_finger_print_settings)

        viewModel = ViewModelProvider(this).get(AppLockSettingsViewModel::class.java)
        // Runs on every onCreate, including after a configuration change. ViewModelProvider then
        // hands back the retained view model instance.
        viewModel.openLockSettings()

        initView()
    }

    override fun onResume() {
        super.onResume()
        // Also runs when the user returns from AppLockActivity or the system security settings, so
        // the observed values are pushed again after those screens change the stored state.
        viewModel.refreshState()
    }

    override
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 876 is the request code used by both launches of AppLockActivity, the lockLaterEvent
        // observer and the change-code row.
        if (requestCode == 876) {
            // If the stored mode is still LATER after AppLockActivity returns, this screen closes.
            // Otherwise the chosen mode stays: a saved new code has already stored its mode, and
            // onResume redraws the items.
            if (POPSharedPreferencesManager.appLockMode == LockMode.LATER) {
                finish()
            }
        }
    }

    private fun setItemTitles() {
        findViewById<AppLockSettingsItemView>(R.id.appLockSettingsItem1).setTitle(getString(R.string.applock_settings_item1))
        findViewById<AppLockSettingsItemView>(R.id.appLockSettingsItem2).setTitle(getString(R.string.applock_settings_item2))
        findViewById<AppLockSettingsItemView>(R.id.appLockSettingsItem3).setTitle(getString(R.string.applock_settings_item3))
        findViewById<AppLockSettingsItemView>(R.id.appLockSettingsItem4).setTitle(getString(R.string.applock_settings_item4))
        findViewById<AppLockSettingsItemView>(R.id.appLockSettingsItem5).setTitle(getString(R.string.applock_settings_item5))
    }

    private fun observeViewModel() {
        viewModel.getLockModeData().observe(this, Observer {
            lockMode ->
                applyLockModeSelection(lockMode)
            }
        )
        viewModel.getFingerprintData().observe(this, Observer {
            enabled ->
                findViewById<SwitchCompat>(R.id.appLockSettingsFingerprintSwitch).isChecked = enabled
            }
        )
        // The emitted value is ignored. Any emission opens AppLockActivity in reset mode, the same
        // way the change-code row does.
        viewModel.lockLaterEvent.observe(this, Observer {
            val fingerPrint = Intent(applicationContext, AppLockActivity::class.java)
            fingerPrint.putExtra("APPLOCK_EXTRA_RESET", true)
            startActivityForResult(fingerPrint, 876)
            }
        )
    }

    private fun showSecuritySettingsDialog() {
        with(AlertDialog.Builder(this)) {
            // Back presses and taps outside the dialog do not close it. Only Settings or Cancel
            // does.
            setCancelable(false)
            setMessage(getString(R.string.applock_settings_alert_title))
            // Opens the system security settings so the user can set up a biometric. The switch's
            // enabled state is only computed in initView.
            setPositiveButton(R.string.applock_settings_alert_settings, DialogInterface.OnClickListener {
                    di, i -> startActivity(Intent(Settings.ACTION_SECURITY_SETTINGS))
            })
            setNegativeButton(R.string.cancel, NoOpClickListener())
            show()
        }
    }

    private fun applyLockModeSelection (lockMode: LockMode) {
        // Every item is cleared first, so at most one item is marked current. If the mode falls
        // into the else branch, no item is marked.
        findViewById<AppLockSettingsItemView>(R.id.appLockSettingsItem1).setCurrent(false)
        findViewById<AppLockSettingsItemView>(R.id.appLockSettingsItem2).setCurrent(false)
        findViewById<AppLockSettingsItemView>(R.id.appLockSettingsItem3).setCurrent(false)
        findViewById<AppLockSettingsItemView>(R.id.appLockSettingsItem4).setCurrent(false)
        findViewById<AppLockSettingsItemView>(R.id.appLockSettingsItem5).setCurrent(false)

        when (lockMode) {
            // DISABLED and LATER both mark item 1. TIME1 to TIME4 mark items 2 to 5 in order, so
            // TIME2 marks item 3.
            LockMode.DISABLED, LockMode.LATER -> findViewById<AppLockSettingsItemView>(R.id.appLockSettingsItem1).setCurrent(true)
            LockMode.TIME1 -> findViewById<AppLockSettingsItemView>(R.id.appLockSettingsItem2).setCurrent(true)
            LockMode.TIME2 -> findViewById<AppLockSettingsItemView>(R.id.appLockSettingsItem3).setCurrent(true)
            LockMode.TIME3 -> findViewById<AppLockSettingsItemView>(R.id.appLockSettingsItem4).setCurrent(true)
            LockMode.TIME4 -> findViewById<AppLockSettingsItemView>(R.id.appLockSettingsItem5).setCurrent(true)
            else -> {}
        }
    }

    private fun isFingerprintAvailable(): Boolean {
        val biometricManager = BiometricManager.from(this)
        // BIOMETRIC_WEAK also accepts stronger sensors. Any result other than BIOMETRIC_SUCCESS
        // counts as unavailable, such as missing hardware or no enrolled biometric.
        val canAuthWithBiometric = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
        return canAuthWithBiometric == BiometricManager.BIOMETRIC_SUCCESS
    }

    private fun refreshFingerprintSwitch() {
        // The switch is disabled when no usable biometric exists. Taps on the surrounding row then
        // show the security settings dialog.
        findViewById<SwitchCompat>(R.id.appLockSettingsFingerprintSwitch).isEnabled = isFingerprintAvailable()
    }

    private fun initView() {
        applyStatusBarColor(StatusBarColor.LAVENDER)

        refreshFingerprintSwitch()
        setItemTitles()
        bindClickListeners()

        observeViewModel()
    }

    private fun bindClickListeners() {
        // The index passed is the item's position from 1 to 5. The view model turns it into a
        // mode, and applyLockModeSelection maps that mode back to the same item.
        findViewById<AppLockSettingsItemView>(R.id.appLockSettingsItem1).onClick { viewModel.onLockModeSelected(1) }
        findViewById<AppLockSettingsItemView>(R.id.appLockSettingsItem2).onClick { viewModel.onLockModeSelected(2) }
        findViewById<AppLockSettingsItemView>(R.id.appLockSettingsItem3).onClick { viewModel.onLockModeSelected(3) }
        findViewById<AppLockSettingsItemView>(R.id.appLockSettingsItem4).onClick { viewModel.onLockModeSelected(4) }
        findViewById<AppLockSettingsItemView>(R.id.appLockSettingsItem5).onClick { viewModel.onLockModeSelected(5) }
        findViewById<LinearLayout>(R.id.appLockSettingsChangeCode).onClick {
            // The analytics event is sent before AppLockActivity opens, so it is counted even if
            // the user leaves without saving a new code.
            POPAnalyticsManager.getInstance(applicationContext).sendChangePinEvent()
            val fingerPrint = Intent(applicationContext, AppLockActivity::class.java)
            fingerPrint.putExtra("APPLOCK_EXTRA_RESET", true)
            startActivityForResult(fingerPrint, 876)
        }
        findViewById<SwitchCompat>(R.id.appLockSettingsFingerprintSwitch).onClick {
            // A SwitchCompat flips its checked state before it calls the click listener, so
            // isChecked here is already the new value.
            v -> viewModel.onFingerprintToggled((v as SwitchCompat).isChecked)
        }
        findViewById<ImageView>(R.id.closeImageView).onClick {
            finish()
        }
        // The row acts only when no biometric is available. In that case it shows the dialog, and
        // otherwise this handler does nothing.
        findViewById<RelativeLayout>(R.id.appLockSettingsFingerPrintLayout).onClick {
            if (!isFingerprintAvailable()) {
                showSecuritySettingsDialog()
            }
        }
    }
}
