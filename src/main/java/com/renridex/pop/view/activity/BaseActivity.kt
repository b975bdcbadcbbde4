/*
 * Provides the shared base for the app's screens: alerts, toasts, a snackbar, a full-screen
 * loading overlay, status bar colouring, and navigation to common screens with slide-in
 * transitions. setContentView(Int) builds the loading overlay and sets the default status bar
 * colour, so the loading methods work only after it has run. Lifecycle overrides coordinate three
 * things. POPAppLockManager is told when activities start and stop, and may send the user to
 * AppLockActivity. The window is kept secure while paused. The activity is subscribed to EventBus
 * between onStart and onStop, so only started activities receive LogoutEvent.
 */
package com.renridex.pop.view.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.os.Build
import android.text.Spanned
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager.LayoutParams.FLAG_SECURE
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar

import com.renridex.pop.R
import com.renridex.pop.appLock.view.activity.AppLockActivity
import com.renridex.pop.appLock.view.activity.AppLockSettingsActivity
import com.renridex.pop.download.view.activity.DownloadManagerActivity
import com.renridex.pop.history.view.activity.HistoryActivity
import com.renridex.pop.home.view.custom.CustomToast
import com.renridex.pop.home.view.custom.ToastType
import com.renridex.pop.onboarding.view.activity.OnboardingOtpActivity
import com.renridex.pop.onboarding.view.activity.OnboardingStepsActivity
import com.renridex.pop.onboarding.view.activity.OnboardingUpdateAppActivity
import com.renridex.pop.roomSettings.view.activity.ContactProfileActivity
import com.renridex.pop.roomSettings.view.activity.GroupRoomActivity
import com.renridex.pop.view.base.BaseFragment
import com.renridex.poplib.manager.LockState
import com.renridex.poplib.manager.POPAppLockManager
import com.renridex.poplib.manager.POPAuthData
import com.renridex.poplib.manager.POPAuthManager
import com.renridex.poplib.manager.POPNotificationManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.alert
import com.jaeger.library.StatusBarUtil

open class BaseActivity : AppCompatActivity() {

    /**
     * Created in setContentView(Int) and never reassigned; reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewLoading: RelativeLayout
    private lateinit var progressBar: ProgressBar

    fun showAlert(
        msg: String,
        positiveButton: String?,
        completionPositive: (() -> Unit)?,
        negativeButton: String?,
        completionNegative: (() -> Unit)?,
        isCancelable: Boolean = true
    ) {
        // Skips showing a dialog once the activity is finishing, so a dialog is never attached to
        // a window that is going away.
        if (!isFinishing) {
            val builder = alert(msg, null) {
                // Each button is added only when its label is non-null, so passing null for both
                // gives a message-only dialog; a null callback still dismisses without running
                // code.
                positiveButton?.let { button ->
                    this.positiveButton(button) { completionPositive?.invoke() }
                }
                negativeButton?.let { button ->
                    this.negativeButton(button) { completionNegative?.invoke() }
                }
            }
            builder.isCancelable = isCancelable
            builder.show()
        }
    }

    fun showCustomToast(toastType: ToastType, content: String, offset: Int, duration : Int = Toast.LENGTH_LONG) {
        // The empty text is never shown because the toast's view is replaced just below; offset is
        // the vertical distance from the bottom edge.
        val toast = Toast.makeText(this, "", duration)
        toast.setGravity(Gravity.BOTTOM, 0, offset)
        toast.view = CustomToast(context = this, toastType = toastType, content = content)
        toast.show()
    }

    /**
     * Same as the overload above, but passes a null toastType to CustomToast.
     */
    fun showCustomToast(content: String, offset: Int, duration : Int = Toast.LENGTH_LONG) {
        val toast = Toast.makeText(this, "", duration)
        toast.setGravity(Gravity.BOTTOM, 0, offset)
        toast.view = CustomToast(context = this, toastType = null, content = content)
        toast.show()
    }

    /**
     * A short snackbar raised offset pixels above the bottom edge.
     */
    fun showSnackbar(message: String, offset: Int) {
        val snackbar = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT)
        // Negative translation moves the view upward, e.g. offset 120 gives translationY -120f.
        snackbar.view.translationY = -offset.toFloat()
        snackbar.show()
    }

    fun showLoading(color: Int) {
        // color is a colour resource id, not a colour value; it is resolved and tinted over the
        // spinner with SRC_IN, so only the drawable's shape is kept.
        progressBar.indeterminateDrawable.setColorFilter(
            ContextCompat.getColor(this, color),
            PorterDuff.Mode.SRC_IN
        )
        viewLoading.visibility = View.VISIBLE
    }

    fun openDownloadManager() {
        val intent = Intent(this, DownloadManagerActivity::class.java)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_top, R.anim.stay)
    }

    fun openHistory() {
        val intent = Intent(this, HistoryActivity::class.java)
        // Request code 534 is not handled by onActivityResult here; subclasses may handle it.
        startActivityForResult(intent, 534)
        overridePendingTransition(R.anim.slide_in_top, R.anim.stay)
    }

    override fun attachBaseContext(newBase: Context?) {
        // Ignore the system font scale
        val configuration = Configuration(newBase?.resources?.configuration)
        configuration.fontScale = 1.0f
        applyOverrideConfiguration(configuration)
        super.attachBaseContext(newBase)
    }

    fun setLoading(color: Int, show: Boolean) {
        if (show) {
            showLoading(color)
        } else {
            hideLoading()
        }
    }

    fun hideLoading() {
        viewLoading.visibility = View.GONE
    }

    fun openContactProfile(contactUid: String) {
        val intent = Intent(this, ContactProfileActivity::class.java)
        intent.putExtra("EXTRA_CONTACT_UID", contactUid)
        // openContactProfile, openRoomContactProfile and openGroupRoom all share request code 2001
        // and differ only in target activity and extra key.
        startActivityForResult(intent, 2001)
        overridePendingTransition(R.anim.slide_in_top, R.anim.stay)
    }

    fun openRoomContactProfile(roomUId: String) {
        val intent = Intent(this, ContactProfileActivity::class.java)
        intent.putExtra("EXTRA_ROOM_UID", roomUId)
        startActivityForResult(intent, 2001)
        overridePendingTransition(R.anim.slide_in_top, R.anim.stay)
    }

    fun openGroupRoom(roomUId: String) {
        val intent = Intent(this, GroupRoomActivity::class.java)
        intent.putExtra("EXTRA_ROOM_UID", roomUId)
        startActivityForResult(intent, 2001)
        overridePendingTransition(R.anim.slide_in_top, R.anim.stay)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 876 is the request code used for AppLockActivity in onStart; a result of 878 from it
        // closes the whole task, except inside AppLockSettingsActivity.
        if (requestCode == 876
            && resultCode == 878
            && this !is AppLockSettingsActivity
        ) {
            finishAffinity()
        }
    }

    override fun onBackPressed() {
        // dispatchBackToFragments always returns true, so this super call never runs; the default
        // back handling happens inside that method instead.
        if (!dispatchBackToFragments()) {
            super.onBackPressed()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogoutEvent(event: POPNotificationManager.LogoutEvent) {
        // Activities other than MainActivity clear the auth data and restart into MainActivity;
        // MainActivity only clears the auth data and stays open.
        if (this !is MainActivity) {
            logoutAndRestart()
        } else {
            clearAuthData()
        }

        // The server logout runs on a background dispatcher in GlobalScope, so it continues after
        // this activity is finished by the restart.
        GlobalScope.launch(Dispatchers.Default) {
            POPAuthManager.getInstance(this@BaseActivity).logout()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        // Replaces the stored intent so later getIntent() calls return the newest intent rather
        // than the one that first created the activity.
        setIntent(intent)
        super.onNewIntent(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home button is treated as a back press, but the result of super is still
        // returned rather than true.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        // Hide the content from the recent apps screen while in background
        window.setFlags(FLAG_SECURE, FLAG_SECURE)
        super.onPause()
    }

    override fun onResume() {
        // Clears the flag set in onPause only if it is present, so the content is visible again
        // once the activity is in the foreground.
        if (FLAG_SECURE == window.attributes.flags and FLAG_SECURE) {
            window.clearFlags(FLAG_SECURE)
        }
        super.onResume()
    }

    override fun onStart() {
        window.clearFlags(FLAG_SECURE)
        super.onStart()

        // Paired with unregister in onStop; registering twice without a stop in between would make
        // EventBus throw.
        EventBus.getDefault().register(this)

        // onActivityStart is the first operand, so it is called on every start; the lock state is
        // read only when it returns true and the activity is not one of the five exempt types.
        if (POPAppLockManager.getInstance(this).onActivityStart()
            && !(this is AppLockActivity
                    || this is MainActivity
                    || this is OnboardingOtpActivity
                    || this is OnboardingStepsActivity
                    || this is OnboardingUpdateAppActivity)
            && POPAppLockManager.getInstance(this).lockState == LockState.LOCKED
        ) {
            val intent = Intent(this, AppLockActivity::class.java)
            // The result comes back through onActivityResult with request code 876.
            startActivityForResult(intent, 876)
        }
    }

    override fun onStop() {
        super.onStop()
        // Every stop is reported to the lock manager, but AppLockActivity does not refresh the
        // stored time.
        POPAppLockManager.getInstance(this).onActivityStop()
        if (this !is AppLockActivity) {
            POPAppLockManager.getInstance(this).updateTime()
        }

        EventBus.getDefault().unregister(this)
    }

    /**
     * Lets the fragments handle the back press first; falls back to the default
     * behaviour when none consumed it. Always reports the event as handled.
     */
    open fun dispatchBackToFragments(): Boolean {
        var consumed = false
        val fragments: List<Fragment> = supportFragmentManager.fragments

        // Fragments are asked in fragment-manager order, and the first BaseFragment that returns
        // true stops the loop; fragments of other types are skipped.
        for (fragment in fragments) {
            if (fragment is BaseFragment) {
                consumed = fragment.onBackPressed()
                if (consumed) {
                    break
                }
            }
        }

        if (!consumed) super.onBackPressed()

        return true
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // Each screen starts with the PALE_LILAC status bar; subclasses may call
        // applyStatusBarColor again or override it.
        applyStatusBarColor(StatusBarColor.PALE_LILAC)

        viewLoading = RelativeLayout(this)
        // Being clickable lets the overlay absorb touches, so views beneath it cannot be tapped
        // while it is visible.
        viewLoading.isClickable = true

        viewLoading.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )

        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        params.addRule(RelativeLayout.CENTER_IN_PARENT)

        progressBar = ProgressBar(this)
        progressBar.layoutParams = params
        viewLoading.addView(progressBar)

        // The overlay is added as the last child of the content frame, so it draws above the
        // inflated layout; only this overload of setContentView builds it.
        val view = findViewById<View>(android.R.id.content)
        (view as ViewGroup).addView(viewLoading)
        hideLoading()
    }

    protected fun clearAuthData() {
        POPAuthData.sharedInstance.reset()
    }

    protected fun logoutAndRestart() {
        clearAuthData()
        restartToMain()
    }

    private fun restartToMain() {
        // The result is set before finishing so any caller receives RESULT_CANCELED;
        // finishAffinity closes the task's activities before MainActivity is started fresh.
        setResult(Activity.RESULT_CANCELED)
        finishAffinity()
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    open fun applyStatusBarColor(color: StatusBarColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Adds the light status bar flag with a bitwise or, keeping any system UI flags that
            // are already set.
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, color.getColorRes()))
        } else {
            StatusBarUtil.setColor(this, ContextCompat.getColor(this, color.getColorRes()))
        }
    }

    /**
     * Each constant holds a colour resource id, which applyStatusBarColor resolves to a colour
     * through ContextCompat.getColor.
     */
    enum class StatusBarColor(private val colorRes: Int) {
        WHITE(R.color.white),
        BROKEN_WHITE(R.color.broken_white),
        PALE_LILAC(R.color.light_purple_bg),
        MAIN_PURPLE(R.color.main_purple),
        LIGHT_PURPLE_CARTRIDGE(R.color.light_purple_cartridge),
        PALE_VIOLET(R.color.pale_violet),
        LAVENDER(R.color.lavender),
        PALE_GREY(R.color.pale_grey);

        fun getColorRes() : Int {
            return colorRes
        }
    }

    fun showSpannedAlert(
        msg: Spanned,
        positiveButton: String?,
        completionPositive: (() -> Unit)?,
        negativeButton: String?,
        completionNegative: (() -> Unit)?,
    ) {
        // Works like showAlert but takes styled text and leaves cancelability at the builder's
        // default.
        if (!isFinishing) {
            val builder = alert(msg, null) {
                positiveButton?.let { button ->
                    this.positiveButton(button) { completionPositive?.invoke() }
                }
                negativeButton?.let { button ->
                    this.negativeButton(button) { completionNegative?.invoke() }
                }
            }
            builder.show()
        }
    }
}
