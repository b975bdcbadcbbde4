package com.renridex.pop.servicepicker.view.activity

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.telephony.TelephonyManager
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.R
import com.renridex.pop.services.ServiceManager
import com.renridex.pop.startPanels
import com.renridex.poplib.helpers.Utils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ServicePickerActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @After
    fun forgetTheCountry() {
        Utils.SMARTPHONE_COUNTRY_CODE = null
    }

    @Test
    fun aPickedServiceBecomesAFavourite() {
        // A phone on a US network, read afresh as on a new start (India has no popular list).
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("us")
        Utils.SMARTPHONE_COUNTRY_CODE = null
        startPanels(app)
        val services = ServiceManager.getInstance(app)
        services.seedDefaultFavourites()
        val intent = Intent(app, ServicePickerActivity::class.java).putExtra("EXTRA_FEATURE", "SERVICES")
        val picker = Robolectric.buildActivity(ServicePickerActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = picker.findViewById<RecyclerView>(R.id.servicePickerPopularRecyclerView)
        // The popular services that are not favourites yet: Google, Qwant and Bing.
        assertEquals(3, list.adapter!!.itemCount)

        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("youtube", "wikipedia", "google"), services.getFavouritesSorted().map { services.matchServiceForUrl(it.url) })
        assertEquals(2, list.adapter!!.itemCount)
        picker.findViewById<ImageView>(R.id.closeButton).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
    }
}
