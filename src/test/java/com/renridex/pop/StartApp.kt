package com.renridex.pop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renridex.poplib.manager.LockMode
import com.renridex.poplib.manager.POPSharedPreferencesManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import standin.server.BackendServer
import java.io.File
import java.io.FileOutputStream
import java.util.Date

/**
 * The host's part of starting the app (README's start command; not one of the tests, which end in
 * Test): the stand-in server, then the app as Android starts it (the Application the manifest
 * names, then the activity of the launcher intent, then each activity that one starts, up to the
 * one the user sees), which is printed with its visible texts and drawn to target/start-STATE.png.
 *
 * `mvn -B test -Dtest=StartApp -Dstart.state=fresh|invited|signedin|locked` picks the state the app
 * starts in: a fresh install; a fresh install opened by another account's invitation link; a
 * returning user signed in with a room; the same with the app lock due. The state is made through
 * the app's own classes before the launcher intent (or the link) is sent.
 */
@RunWith(AppTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val state = System.getProperty("start.state", "fresh")
        println("Stand-in server: " + BackendServer.forApp().url())
        val app = RuntimeEnvironment.getApplication()
        println("Application: " + app.javaClass.name)
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        when (state) {
            "fresh" -> {}
            "invited" -> intent = linkIntent(invitationLink("7700900199", "Hikers"))
            "signedin" -> returningUser("+33612340000")
            "locked" -> {
                returningUser("+33612340000")
                // A PIN set as the lock screen sets it, last used two minutes ago.
                POPSharedPreferencesManager.appLockCode = "123456"
                POPSharedPreferencesManager.appLockMode = LockMode.TIME1
                POPSharedPreferencesManager.appLockDate = Date(System.currentTimeMillis() - 120_000)
            }
            else -> throw IllegalArgumentException("start.state is fresh, invited, signedin or locked, not $state")
        }

        var activity: Activity? = null
        while (intent != null) {
            println("Started: " + intent.component!!.className)
            activity = launch(intent)
            intent = shadowOf(activity).nextStartedActivity
        }
        show(activity!!, File("target", "start-$state.png"))
    }

    private fun launch(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = try {
            Class.forName(intent.component!!.className) as Class<Activity>
        } catch (e: ClassNotFoundException) {
            throw IllegalStateException(intent.component!!.className + " is not in the build yet", e)
        }
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun show(activity: Activity, png: File) {
        val root = activity.window.decorView
        println("Screen: " + activity.javaClass.name)
        texts(root).forEach { println("  " + it) }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        png.parentFile?.mkdirs()
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Window: " + png.absolutePath)
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
