/*
 * Checks that the home screen's add tile opens the service picker and that a picked service is
 * appended to the favourites. Before home opens, the country is fixed through the telephony shadow
 * and the cached Utils.SMARTPHONE_COUNTRY_CODE, the default favourites are seeded, and the
 * add-service hint is marked as seen. The picker is built from the intent that home started for a
 * result. The test then hands the picker's result code and intent back to home itself.
 */
package com.renridex.pop.servicepicker.view.activity

import android.os.Looper
import android.telephony.TelephonyManager
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.AppTestRunner
import com.renridex.pop.R
import com.renridex.pop.favourite.FavouriteFragment
import com.renridex.pop.openHome
import com.renridex.pop.panel
import com.renridex.pop.row
import com.renridex.pop.services.ServiceManager
import com.renridex.poplib.helpers.Utils
import com.renridex.poplib.manager.POPSharedPreferencesManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(AppTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ServicePickerActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Clears the shared cached country after each test, so a later test reads the network country
     * again.
     */
    @After
    fun forgetTheCountry() {
        Utils.SMARTPHONE_COUNTRY_CODE = null
    }

    @Test
    fun homesAddTileOpensThePickerAndAPickedServiceBecomesAFavourite() {
        // A phone on a US network, read afresh as on a new start (India has no popular list).
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("us")
        Utils.SMARTPHONE_COUNTRY_CODE = null
        val services = ServiceManager.getInstance(app)
        services.seedDefaultFavourites()
        // The add-service hint was already shown once.
        POPSharedPreferencesManager.tutorialAddService = true
        val home = openHome()
        val favourites = home.panel<FavouriteFragment>().requireView().findViewById<RecyclerView>(R.id.recyclerView)

        // YouTube, Wikipedia, then the add tile.
        favourites.row(2).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Home starts the picker for a result. The request's intent is used both to build the
        // picker and as the key for receiveResult.
        val request = shadowOf(home).nextStartedActivityForResult
        assertEquals(ServicePickerActivity::class.java.name, request.intent.component!!.className)

        val picker = Robolectric.buildActivity(ServicePickerActivity::class.java, request.intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = picker.findViewById<RecyclerView>(R.id.servicePickerPopularRecyclerView)
        // The popular services that are not favourites yet: Google, Qwant and Bing.
        assertEquals(3, list.adapter!!.itemCount)
        list.row(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Picking a row removes it from the popular list, so the count goes from 3 to 2.
        assertEquals(2, list.adapter!!.itemCount)
        picker.findViewById<ImageView>(R.id.closeButton).performClick()
        // The picker's result code and intent are handed to home as if the picker had returned to
        // it.
        shadowOf(home).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("youtube", "wikipedia", "google"), services.getFavouritesSorted().map { services.matchServiceForUrl(it.url) })
        // Three favourites plus the add tile make four items.
        assertEquals(4, favourites.adapter!!.itemCount)
    }
}
