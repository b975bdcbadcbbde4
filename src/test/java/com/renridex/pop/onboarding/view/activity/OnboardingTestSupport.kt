package com.renridex.pop.onboarding.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.text.Spannable
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.renridex.pop.R
import com.renridex.pop.view.HiddenEditText
import com.renridex.poplib.manager.runStartedServices
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Runs the main thread and its clock, and the services the app starts, as the device would, until
 * condition holds.
 */
internal fun await(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        runStartedServices(RuntimeEnvironment.getApplication())
        Thread.sleep(10)
    }
}

/** Types a phone number on the phone screen and sends it, as the user does: the intent of the code screen. */
internal fun sendPhoneNumber(number: String): Intent {
    val phone = Robolectric.buildActivity(OnboardingPhoneActivity::class.java).setup().get()
    phone.findViewById<EditText>(R.id.phoneEditText).setText(number)
    phone.findViewById<Button>(R.id.confirmationButton).performClick()
    await { shadowOf(phone).peekNextStartedActivity() != null }
    return nextScreen(phone, OnboardingOtpActivity::class.java)
}

/** Signs a new user in through the phone and code screens: the intent of the screen after them. */
internal fun signIn(number: String, code: (String) -> String): Intent {
    val intent = sendPhoneNumber(number)
    val otp = Robolectric.buildActivity(OnboardingOtpActivity::class.java, intent).setup().get()
    otp.findViewById<HiddenEditText>(R.id.codeEditText).fakeEditText.setText(code(intent.getStringExtra("EXTRA_TOTP_PHONE_NUMBER")!!))
    otp.findViewById<Button>(R.id.confirmationButton).performClick()
    await { shadowOf(otp).peekNextStartedActivity() != null }
    return nextScreen(otp, OnBoardingPermissionsActivity::class.java)
}

/** Opens the intro steps (with the intent that started them) and taps through to the welcome page. */
internal fun welcomePage(intent: Intent? = null): OnboardingStepsActivity {
    val steps = Robolectric.buildActivity(OnboardingStepsActivity::class.java, intent).setup().get()
    val pager = steps.findViewById<ViewPager2>(R.id.viewPager)
    repeat(3) {
        // The page shown is the fragment the pager's adapter tags "f<position>".
        steps.supportFragmentManager.findFragmentByTag("f${pager.currentItem}")!!.requireView().performClick()
        shadowOf(steps.mainLooper).idle()
    }
    check(pager.currentItem == 3) { "not on the welcome page" }
    return steps
}

/** The screen the activity started last, checked to be of the given class. */
internal fun nextScreen(activity: Activity, screen: Class<*>): Intent {
    val intent = shadowOf(activity).nextStartedActivity
    check(intent?.component?.className == screen.name) { "started ${intent?.component?.className}, not ${screen.name}" }
    return intent
}

/** Taps the link of the text view whose text is linkText, as a finger lifting off it would. */
internal fun tapLink(view: TextView, linkText: String) {
    val text = view.text as Spannable
    val span = text.getSpans(0, text.length, URLSpan::class.java).first { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) == linkText }
    val offset = text.getSpanStart(span) + 1
    val layout = view.layout
    val line = layout.getLineForOffset(offset)
    val x = layout.getPrimaryHorizontal(offset) + view.totalPaddingLeft
    val y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + view.totalPaddingTop
    val now = SystemClock.uptimeMillis()
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0))
}
