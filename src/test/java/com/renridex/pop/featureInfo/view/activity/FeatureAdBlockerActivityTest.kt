package com.renridex.pop.featureInfo.view.activity

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.Button
import com.renridex.pop.R
import com.renridex.pop.startPanels
import com.renridex.poplib.manager.Feature
import com.renridex.poplib.manager.POPAdBlockManager
import com.renridex.poplib.manager.POPFeatureManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FeatureAdBlockerActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun enablingTheBlockerAsksAboutSlowerPagesThenTurnsItOn() {
        startPanels(app)
        val intent = Intent(app, FeatureAdBlockerActivity::class.java).putExtra("EXTRA_FEATURE", Feature.ADBLOCKER.name)
        val screen = Robolectric.buildActivity(FeatureAdBlockerActivity::class.java, intent).setup().get()

        screen.findViewById<Button>(R.id.enableButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.adblock_content_2), shadowOf(alert).message)
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(POPFeatureManager.getInstance(app).isFeatureEnabled(Feature.ADBLOCKER))
        assertTrue(POPAdBlockManager.getInstance(app).isEnabled())
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
    }
}
