/*
 * Drives HistoryActivity under Robolectric on three seeded pages spread over two days, checking
 * the day headers, deleting one entry, returning a tapped entry, and clearing everything. setUp
 * adds the pages, back-dates two of them in a second transaction, and only then builds the
 * activity. The clear test also seeds a browser tab and a cookie. It confirms the clear dialog and
 * checks that history, tabs, cookies and rows are all gone, and that closing returns the removed
 * tab's uid. The helpers read the rows again on each call, and each click is followed by idling
 * the main looper.
 */
package com.renridex.pop.history.view.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.R
import com.renridex.pop.laidOutRows
import com.renridex.poplib.manager.POPAdBlockManager
import com.renridex.poplib.manager.POPBrowserTabManager
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPSharedPreferencesManager
import com.renridex.poplib.manager.POPWebViewHistoryManager
import com.renridex.poplib.model.realmPersisted.WebViewHistoryR
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HistoryActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<HistoryActivity>
    private lateinit var realm: Realm

    @Before
    fun setUp() {
        POPSharedPreferencesManager.init(app)
        POPRealmManager.install(app)
        POPAdBlockManager.getInstance(app).initEngine()
        realm = Realm.getDefaultInstance()
        // Pages browsed today, and one yesterday.
        val history = POPWebViewHistoryManager.getInstance(app)
        realm.executeTransaction {
            history.addHistory("https://news.example/old", "Old news", it)
            history.addHistory("https://news.example/morning", "Morning news", it)
            history.addHistory("https://news.example/evening", "Evening news", it)
        }
        // Dates are set by title after insertion. Old news moves back 86 400 000 ms, Morning news
        // moves back 1000 ms, and Evening news keeps its insert time, so newest first reads
        // Evening, Morning, Old.
        realm.executeTransaction {
            it.where(WebViewHistoryR::class.java).equalTo("title", "Old news").findFirst()!!.date =
                Date(System.currentTimeMillis() - 86_400_000L)
            it.where(WebViewHistoryR::class.java).equalTo("title", "Morning news").findFirst()!!.date =
                Date(System.currentTimeMillis() - 1000L)
        }
        controller = Robolectric.buildActivity(HistoryActivity::class.java).setup()
    }

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun rows() = controller.get().findViewById<RecyclerView>(R.id.recyclerView).laidOutRows()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The day title as the row shows it: empty when hidden. */
    private fun View.day() = findViewById<TextView>(R.id.historyDayTitle).let { if (it.visibility == View.VISIBLE) it.text.toString() else "" }

    @Test
    fun pagesAreListedByDayOneIsDeletedAndAnotherOpened() {
        // Rows come newest first, and the day title shows only on the first row of each day. That
        // is why Morning news, sitting under Evening news, gives an empty string.
        assertEquals(listOf("Evening news", "Morning news", "Old news"), rows().map { it.text(R.id.historyTitle) })
        assertEquals(listOf("Today", "", "Yesterday"), rows().map { it.day() })

        // Deleting Evening news, the first row of its day, moves the "Today" title onto Morning
        // news. The check after the delete proves the header follows the new first row.
        rows()[0].findViewById<View>(R.id.historyDeleteItem).performClick()
        idle()
        assertEquals(listOf("Morning news", "Old news"), POPWebViewHistoryManager.getInstance(app).getCurrentHistory(realm).map { it.title })
        assertEquals(listOf("Today", "Yesterday"), rows().map { it.day() })

        // After the delete, row 1 is Old news, so its URL comes back in HISTORY_URL_RESULT along
        // with the result code asserted below.
        rows()[1].findViewById<View>(R.id.historyTitleLayout).performClick()
        idle()
        val activity = controller.get()
        assertEquals(535, shadowOf(activity).resultCode)
        assertEquals("https://news.example/old", shadowOf(activity).resultIntent.getStringExtra("HISTORY_URL_RESULT"))
    }

    @Test
    fun clearingRemovesTheLinksTheCookiesAndTheTabs() {
        // The executeTransaction lambda cannot return a value, so the new tab's uid is captured in
        // a local var and handed back from let.
        val tab = realm.let { r ->
            var uid = ""
            r.executeTransaction { uid = POPBrowserTabManager.getInstance(app).createTab("https://news.example/", "", it)!!.uid }
            uid
        }
        // Sets a cookie for the same site so the clear can be shown to empty CookieManager.
        CookieManager.getInstance().setCookie("https://news.example/", "session=1")
        val activity = controller.get()

        // The clear button asks for confirmation first; the positive button of the latest
        // AlertDialog confirms it.
        activity.findViewById<View>(R.id.clearHistoryButton).performClick()
        idle()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(0, POPWebViewHistoryManager.getInstance(app).getCurrentHistory(realm).size)
        assertEquals(0, POPBrowserTabManager.getInstance(app).tabs(realm).size)
        assertNull(CookieManager.getInstance().getCookie("https://news.example/"))
        assertEquals(0, rows().size)

        // Closing after the clear reports RESULT_OK, with the removed tabs' uids in
        // CLEAR_ALL_TABS. Here that list holds exactly the one uid created above.
        activity.findViewById<View>(R.id.closeImageView).performClick()
        idle()
        // Home closes the tabs whose cookies were cleared.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(arrayListOf(tab), shadowOf(activity).resultIntent.getStringArrayListExtra("CLEAR_ALL_TABS"))
    }
}
