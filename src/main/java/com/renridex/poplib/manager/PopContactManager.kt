/*
 * Holds in-memory contact and room lists, runs Realm queries for contacts, phone-book entries and
 * rooms, imports the device phone book into Realm, and uploads newly changed phone numbers to the
 * server. The single instance comes from the companion's SingletonHolder, because the constructor
 * is private. The upload goes through bindContacts, which guards with syncIsRunning and then calls
 * executeBindContact. That method clears contactsNumbers, lets contacLocalDiff fill it from
 * phone-book rows changed since lastContactSyncTime, and sends the numbers in batches of
 * batchSize. The sync time and the numbers already bound are kept in POPSharedPreferencesManager
 * between runs.
 */
package com.renridex.poplib.manager

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.provider.ContactsContract
import android.util.Log
import android.util.Patterns
import com.renridex.poplib.helpers.LogDebug
import com.renridex.poplib.helpers.SingletonHolder
import com.renridex.poplib.helpers.Utils
import com.renridex.poplib.model.PopContactR
import com.renridex.poplib.model.realmPersisted.ContactR
import com.renridex.poplib.model.realmPersisted.LocalContactR
import com.renridex.poplib.model.realmPersisted.RoomR
import com.google.i18n.phonenumbers.PhoneNumberUtil
import io.realm.Case
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import pub.devrel.easypermissions.EasyPermissions
import java.util.Collections
import java.util.concurrent.TimeUnit
import kotlin.math.min
import io.reactivex.Observable

class PopContactManager private constructor(val context: Context) {
    val TAG = "PopContactManager"

    var listContacts = ArrayList<PopContactR>()

    var localContacts = ArrayList<PopContactR>()

    private var selectedContacts = ArrayList<PopContactR>()

    /**
     * Collections.synchronizedList locks each single call, but iterating over the list still needs
     * a manual lock on it.
     */
    var friends = Collections.synchronizedList(ArrayList<PopContactR>())

    var roomsOrdred: MutableList<RoomR> = Collections.synchronizedList(ArrayList<RoomR>())

    var contactsWithoutRecent = Collections.synchronizedList(ArrayList<PopContactR>())

    /**
     * Filled by contacLocalDiff and read by executeBindContact, which clears it at the start of
     * each run so numbers from an earlier run are not resent.
     */
    var contactsNumbers: ArrayList<String> = java.util.ArrayList()

    /**
     * Uids added by addBlockedContact and dropped by removeBlockedContact; as a set, a uid added
     * twice is stored once.
     */
    var toRemoveContact = java.util.HashSet<String?>()

    var toRemoveGroup = Collections.synchronizedList(ArrayList<PopContactR>())

    var recentContacts = Collections.synchronizedList(ArrayList<PopContactR>())

    /**
     * Numbers per bindContacts request: for 450 new numbers the loop sends batches of 200, 200 and
     * 50.
     */
    var batchSize = 200

    var syncIsRunning = false

    companion object : SingletonHolder<PopContactManager, Context>(::PopContactManager)

    /**
     * Always empties both removal collections and contactsWithoutRecent; localContacts is emptied
     * only when refreshLocalContacts is true.
     */
    fun clearContacts(refreshLocalContacts: Boolean) {
        toRemoveContact.clear()
        toRemoveGroup.clear()
        if (refreshLocalContacts) {
            clearLocalContacts()
        }

        contactsWithoutRecent.clear()
    }

    fun clearLocalContacts() {
        localContacts.clear()
    }

    /**
     * clearContacts(true) already empties localContacts and contactsWithoutRecent; the extra calls
     * also empty friends, roomsOrdred and contactsNumbers.
     */
    fun clearOnLogout() {
        clearContacts(true)
        localContacts.clear()
        friends.clear()
        roomsOrdred.clear()
        contactsWithoutRecent.clear()
        contactsNumbers.clear()
    }

    /**
     *
     * Contact Local Finders
     */

    fun getAllLocalContacts(): RealmResults<LocalContactR> {
        // Returns live results of the Realm from POPRealmManager, which can only be read on that
        // Realm's thread.
        return POPRealmManager.getRealm()
            .where(LocalContactR::class.java)
            .sort("name", Sort.ASCENDING)
            .findAll()
    }


    /**
     *
     * Contact Finders
     */

    fun getAllContacts(): RealmResults<ContactR> {
        return POPRealmManager.getRealm()
            .where(ContactR::class.java)
            .sort("fname", Sort.ASCENDING)
            .findAll()
    }

    /**
     * not() negates the whole group, so a contact linked to a room whose uid or serverUid equals
     * roomUid is left out, and a contact with no rooms is kept.
     */
    fun getAllContactsNotInRoom(roomUid: String): RealmResults<ContactR> {
        return POPRealmManager.getRealm()
            .where(ContactR::class.java)
            .not()
            .beginGroup()
            .equalTo("rooms.uid", roomUid)
            .or()
            .equalTo("rooms.serverUid", roomUid)
            .endGroup()
            .sort("fname", Sort.ASCENDING)
            .findAll()
    }

    /**
     * Leaves out the room named ContactR.MR_POP_NAME, the room with serverUid popshots and rooms
     * with left_at set; the newest mtime comes first.
     */
    fun getAllRooms(): RealmResults<RoomR> {
        return POPRealmManager.getRealm()
            .where(RoomR::class.java)
            .notEqualTo("name", ContactR.MR_POP_NAME)
            .notEqualTo("serverUid", "popshots")
            .isNull("left_at")
            .sort("mtime", Sort.DESCENDING)
            .findAll()
    }


    fun getContacts(): RealmResults<ContactR> {
        return POPRealmManager.getRealm().where(ContactR::class.java)
            .sort("fname", Sort.ASCENDING)
            .findAll()
    }

    /**
     * A room is kept if it is not direct, or if it is direct and its sessions have enrichments or
     * a non-null, non-empty pov url. It must also have contacts unless it is the popshots room,
     * which this query does not exclude, unlike getAllRooms.
     */
    fun getRooms(): RealmResults<RoomR> {
        return POPRealmManager.getRealm().where(RoomR::class.java)
            .notEqualTo("name", ContactR.MR_POP_NAME)
            .beginGroup()
            .equalTo("isDirect", false)
            .or()
            .beginGroup()
            .isNotEmpty("topics.sessions.groups.enrichments")
            .or()
            .beginGroup()
            .isNotEmpty("topics.sessions.groups.pov.url")
            .and()
            .isNotNull("topics.sessions.groups.pov.url")
            .endGroup()
            .endGroup()
            .endGroup()
            .beginGroup()
            .isNotEmpty("contacts")
            .or()
            .equalTo("serverUid", "popshots")
            .endGroup()
            .isNull("left_at")
            .sort("mtime", Sort.DESCENDING)
            .findAll()
    }


    /**
     * Case-insensitive substring match on name.
     */
    fun getLocalContacts(filter: String = ""): RealmResults<LocalContactR> {
        return POPRealmManager.getRealm().where(LocalContactR::class.java)
            .contains("name", filter, Case.INSENSITIVE)
            .sort("name", Sort.ASCENDING)
            .findAll()
    }


    /**
     * map is used only for its side effect: every entry of contactsWithoutRecent is unselected.
     */
    fun reset() {
        contactsWithoutRecent.map {
            it.selected = false
        }
    }


    /**
     *
     * Contact Finders with filter
     */

    fun getContacts(filter: String): RealmResults<ContactR> {
        // A contact matches if the filter occurs, ignoring case, in any of the four name fields.
        return POPRealmManager.getRealm().where(ContactR::class.java)
            .beginGroup()
            .contains("fname", filter, Case.INSENSITIVE)
            .or()
            .contains("lname", filter, Case.INSENSITIVE)
            .or()
            .contains("localLName", filter, Case.INSENSITIVE)
            .or()
            .contains("localFName", filter, Case.INSENSITIVE)
            .endGroup()
            .sort("fname", Sort.ASCENDING)
            .findAll()
    }


    /**
     * Same exclusions and order as getAllRooms(), plus a case-insensitive substring match on the
     * room name.
     */
    fun getAllRooms(filter: String): RealmResults<RoomR> {
        return POPRealmManager.getRealm()
            .where(RoomR::class.java)
            .notEqualTo("name", ContactR.MR_POP_NAME)
            .notEqualTo("serverUid", "popshots")
            .contains("name", filter, Case.INSENSITIVE)
            .isNull("left_at")
            .sort("mtime", Sort.DESCENDING)
            .findAll()
    }

    /**
     *
     * Contact Import
     */
    fun importLocalContact() {
        // Without READ_CONTACTS the import ends silently and writes nothing.
        if (!EasyPermissions.hasPermissions(context, Manifest.permission.READ_CONTACTS)) {
            return
        }
        // The getString indices below follow this projection order: 0 is _ID, 1 is DISPLAY_NAME, 2
        // is NUMBER.
        val cursor = context.contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            arrayOf(
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
            ),
            null,
            null,
            null,
        ) ?: return
        // One row per phone number of the phone book, stored under the number as Pop users' phones
        // are (E.164), so that a contact and its Pop account can be matched by phone.
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                // Every row is written inside one transaction, so the rows are committed together
                // when the loop ends.
                while (cursor.moveToNext()) {
                    val number: String? = cursor.getString(2)
                    if (number.isNullOrBlank()) continue
                    val localContact = LocalContactR()
                    // Phone._ID is the id of the phone row, so a contact with two numbers yields
                    // two LocalContactR rows.
                    localContact.uid = cursor.getString(0)
                    // Falls back to the raw number when parsing fails; with region FR, "06 12 34
                    // 56 78" would be stored as "+33612345678".
                    localContact.phone = sanitizedPhoneNumber(number) ?: number
                    localContact.name = cursor.getString(1) ?: number
                    // copyToRealmOrUpdate needs a primary key on LocalContactR, and on re-import
                    // it replaces a row that has the same key.
                    it.copyToRealmOrUpdate(localContact)
                }
            }
        }
        cursor.close()
    }

    fun addBlockedContact(uid: String) {
        toRemoveContact.add(uid)
    }

    fun removeBlockedContact(uid: String) {
        toRemoveContact.remove(uid)
    }

    /**
     * Collects the phone numbers of contacts updated since the last sync that were not sent yet.
     * Returns false when there is no permission, no cursor or no updated contact.
     */
    private fun contacLocalDiff(): Boolean {
        if (!EasyPermissions.hasPermissions(context, Manifest.permission.READ_CONTACTS)) {
            return false
        }
        val cr = context.contentResolver
        val uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI

        val projection: Array<String> = arrayOf<String>(ContactsContract.CommonDataKinds.Phone.NUMBER)
        // Compares the provider's last-update time in milliseconds with the stored sync time,
        // which is passed as a string argument.
        val SELECTION: String = "contact_last_updated_timestamp > ?"
        val selection_args = arrayOf<String>(POPSharedPreferencesManager.lastContactSyncTime.toString())

        val cursor = cr.query(
            uri,
            projection,
            SELECTION,
            selection_args,
            null,
        )

        if (cursor != null) {
            val readedContacts = cursor.count

            // An empty cursor makes executeBindContact skip sending and move the sync time
            // forward.
            if (readedContacts <= 0) {
                cursor.close()
                return false
            }
            // Read once before the loop. The comparison is on the raw string, so the same number
            // written another way counts as new.
            val backedPhones = POPSharedPreferencesManager.lastContactsPhoneArray
            while (cursor.moveToNext()) {
                val numero: String? = cursor.getString(0)

                LogDebug.v(TAG, "number: " + numero)

                if (numero != null && !numero.isBlank()) {
                    // Numbers already bound in an earlier run are skipped.
                    if (!backedPhones.contains(numero)) {
                        contactsNumbers.add(numero)
                    }
                }
            }
            cursor.close()
            // Returns true even when every number was already bound; executeBindContact then finds
            // contactsNumbers empty.
            return true
        }
        return false
    }

    private fun executeBindContact() :Boolean{
        // Cleared first because contacLocalDiff only appends.
        contactsNumbers.clear()
        var allBound = true
        if (contacLocalDiff() && contactsNumbers.isNotEmpty()) {
            contactsNumbers.let {
                for (i in 0 until it.size step (batchSize)) {
                    val toX = min(i + batchSize, it.size)
                    // subList is a view of contactsNumbers from i up to, but not including, toX.
                    val batch = it.subList(i, toX)

                    val payload: HashMap<String, Any> = hashMapOf()
                    // Numbers failing Patterns.PHONE are dropped from the payload, but on success
                    // the whole batch, dropped numbers included, is recorded as bound.
                    val phones = batch
                        .filterNot { it.isNullOrEmpty() || it.isNullOrBlank() }
                        .mapNotNull { sanatizeNumber(it).ifEmpty { null } }
                    payload["phones"] = phones
                    // A null result counts as a failed batch.
                    val result = POPApiManager.bindContacts(payload)
                    if( result != null) {
                        // A new set is written back through the property, so the preferences see
                        // the change.
                        val backedPhones = HashSet(POPSharedPreferencesManager.lastContactsPhoneArray).also {
                            it.addAll(batch)
                        }
                        POPSharedPreferencesManager.lastContactsPhoneArray = backedPhones
                    } else {
                        allBound = false
                    }
                }
                // Set after the loop only when every batch was bound, so that the numbers of a
                // failed batch are read again on the next sync.
                if (allBound) POPSharedPreferencesManager.lastContactSyncTime = System.currentTimeMillis()
                // Returns true whenever there were numbers to send, whether or not every batch was
                // bound; bindContacts ignores the value.
                return true
            }
        }
        // Reached when there was no new number, including when READ_CONTACTS is missing, so the
        // sync time still moves to now.
        POPSharedPreferencesManager.lastContactSyncTime = System.currentTimeMillis()
        return false
    }

    /**
     * Returns the number unchanged when it matches Patterns.PHONE, and otherwise an empty string,
     * which the caller drops through ifEmpty.
     */
    private fun sanatizeNumber(number: String): String {
        return try {
            if (Patterns.PHONE.matcher(number).matches()) {
                number
            } else {
                ""
            }
        } catch (e: Exception) {
            val err = "sanitizeNumber:number=${number} ${Log.getStackTraceString(e)}"
            ""
        }
    }

    /**
     * Removes whitespace, parses with the region from Utils.getCountryCode as default, and formats
     * as E.164. Returns null when parsing throws or when the result fails Patterns.PHONE.
     */
    private fun sanitizedPhoneNumber(phoneNumber: String): String? {
        return try {
            val numberStripped = phoneNumber.replace("\\s".toRegex(), "")
            val numberProto = PhoneNumberUtil.getInstance().parse(numberStripped, Utils.getCountryCode(context))
            val number = PhoneNumberUtil.getInstance().format(numberProto, PhoneNumberUtil.PhoneNumberFormat.E164)
            if (Patterns.PHONE.matcher(number).matches()) number else null
        } catch (e: Exception) {
            val err = "sanitizeNumber:number=${phoneNumber} ${Log.getStackTraceString(e)}"
            null
        }
    }


    @SuppressLint("CheckResult")
    @Synchronized
    fun bindContacts() {
        if ( syncIsRunning ) {
            // retry once the running sync had time to progress
            Observable
                .timer(500, TimeUnit.MILLISECONDS)
                .doOnError { }
                .subscribe {
                    bindContacts()
                }
            return
        }
        syncIsRunning = true

        executeBindContact()
        syncIsRunning = false

        // Reports the size of the in-memory localContacts list, not the count of LocalContactR
        // rows in Realm.
        POPAnalyticsManager.getInstance(context).numberOfContacts(localContacts.size)
    }

}
