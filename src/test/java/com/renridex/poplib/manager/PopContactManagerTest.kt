/*
 * Runs the contact import and bind flow against a contacts provider holding two phone rows:
 * PopContactManager imports them with the spaces stripped from their numbers, then binds them to
 * backend accounts, once with the server stopped and once with it running. Of the two numbers
 * signed up beforehand, only Bob's is in the phone book, so he is the one contact expected.
 */
package com.renridex.poplib.manager

import android.Manifest
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.server.BackendServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PopContactManagerTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /** The phone book: one phone row a number, as the contacts provider answers. */
    class PhoneBook : ContentProvider() {
        private val rows = listOf(
            arrayOf<Any?>(11L, "Bob", "+33 6 33 00 00 02", System.currentTimeMillis()),
            arrayOf<Any?>(12L, "Plumber", "+33 6 33 99 99 99", System.currentTimeMillis()))

        override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
            val columns = arrayOf(ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER, "contact_last_updated_timestamp")
            // Only this exact selection is honoured; any other, or none, uses Long.MIN_VALUE and
            // so returns both rows. With args of ["0"] both rows still pass, as their timestamps
            // are taken when the provider is built.
            val since = if (selection == "contact_last_updated_timestamp > ?") selectionArgs!![0].toLong() else Long.MIN_VALUE
            val cursor = MatrixCursor(projection ?: columns)
            // Each row is trimmed to the projection by looking every requested column up in
            // columns; an unknown column gives index -1 and throws.
            rows.filter { (it[3] as Long) > since }.forEach { row -> cursor.addRow((projection ?: columns).map { row[columns.indexOf(it)] }) }
            return cursor
        }

        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
    }

    @Test
    fun thePhoneBooksContactsAreImportedAndBoundToTheirPopAccounts() {
        val phone = ChatPhone(app)
        val bob = phone.signUp("+33633000002")
        phone.signUp("+33633000001")
        // Registered under the contacts authority, so the manager's ContactsContract queries reach
        // PhoneBook.
        Robolectric.setupContentProvider(PhoneBook::class.java, ContactsContract.AUTHORITY)
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)

        // What the contact list does when the user allows it to read the phone book.
        val contacts = PopContactManager.getInstance(app)
        contacts.importLocalContact()
        assertEquals(listOf("Bob" to "+33633000002", "Plumber" to "+33633999999"),
            contacts.getAllLocalContacts().map { it.name to it.phone })
        // A bind that fails while the server is down is sent again on the next sync.
        val server = BackendServer.forApp()
        server.stop()
        contacts.bindContacts()
        server.start()
        contacts.bindContacts()

        // Bob has an account: he becomes Ann's contact.
        phone.await { phone.contact(bob) != null }
        assertEquals("+33633000002", phone.contact(bob)!!.phone)
        // The remembered numbers keep their spaces, as the provider gave them, unlike the stripped
        // ones stored with each contact.
        assertEquals(setOf("+33 6 33 00 00 02", "+33 6 33 99 99 99"), POPSharedPreferencesManager.lastContactsPhoneArray)
    }
}
