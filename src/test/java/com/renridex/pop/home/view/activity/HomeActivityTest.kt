package com.renridex.pop.home.view.activity

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import com.renridex.pop.AppTestRunner
import com.renridex.pop.R
import com.renridex.pop.returningUser
import com.renridex.pop.view.activity.MainActivity
import com.renridex.poplib.manager.POPAuthManager
import com.renridex.poplib.manager.awaitOnMain
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(AppTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class HomeActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun aSignedInUserOpensTheDrawerFromHomeAndSeesTheirName() {
        returningUser("+33612340101")
        var named = false
        POPAuthManager.getInstance(app).updateUserProfile("Alice", "Martin") { named = it }
        awaitOnMain { named }

        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val main = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()
        val home = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val name = home.findViewById<NavigationView>(R.id.navigationView).getHeaderView(0)
            .findViewById<TextView>(R.id.fullNameTextView)
        assertEquals("", name.text.toString())

        home.findViewById<View>(R.id.burgerLayout).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("Alice Martin", name.text.toString())
    }
}
