/*
 * Keeps a contact as a Realm object: it fills the contact from server JSON, resolves display names
 * and a lazily picked color, and fetches the contact's image when the server reports a newer image
 * version. Companion lookups find contacts by uid, email or phone. initOrGetExistingEntity ties
 * these together: it finds or creates a contact and applies fromJson. Inside the caller's open
 * transaction it also folds a matching local phone-only contact into the new one and adds the
 * contact to rooms that list its uid; outside one it queues async writes and never invokes the
 * callback. Several setters check realm.isInTransaction so they work both inside and outside a
 * transaction.
 */
package com.renridex.poplib.model.realmPersisted

import android.content.Context
import android.graphics.Bitmap

import com.renridex.pop.utils.NotificationHelper
import com.renridex.poplib.helpers.ImageLoader
import com.renridex.poplib.helpers.UserRoomColor
import com.renridex.poplib.helpers.UserRoomColorPicker
import com.renridex.poplib.helpers.Utils
import com.renridex.poplib.manager.POPApiManager
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.model.PopContactR

import com.squareup.picasso.BitmapCallback

import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.Ignore
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject
import kotlinx.coroutines.Dispatchers

open class ContactR : RealmObject() {
    //fields
    @PrimaryKey var uid: String? = null
    var email: String? = null
    var username: String? = null
    var phone: String? = null
    var lname: String? = null
    var fname: String? = null
    var dname: String? = null
    var localLName: String? = null
    var localFName: String? = null
    var url_img: String? = null
    var url_me: String? = null
    /**
     * Backlink filled by Realm from RoomR's contacts list; this class never assigns it.
     */
    @LinkingObjects("contacts")
    val rooms: RealmResults<RoomR>? = null
    var type = PopContactR.TYPE_FRIENDS
    var userImageHash: String? = null
    /**
     * Not stored in Realm, so the flag lives only on this instance.
     */
    @Ignore
    var isSelected: Boolean = false
    /**
     * Image version last recorded; null means none yet, and downloadUserImage compares it with the
     * server's value.
     */
    var pupd: Int? = null
    var isDeleted = false
    var isGuest = false
    // -1 means no color has been picked yet
    var color: Int = -1
    var isLocal = false
    var isBlocked = false
    /** Set once an account sync stored the contact. */
    var isSaved = false
    // When the older account-sync parser (POPSyncManager.parseAccountSync) last stored the
    // contact, whether it was the user, and the contact's room there.
    var sync_at: Long = 0
    var is_me = false
    var room: RoomR? = null

    /**
     * Writes in the caller's transaction when one is open, because Realm throws when a transaction
     * is begun inside another.
     */
    private fun setLocalColor(newColor: Int, realm: Realm) {
        if (realm.isInTransaction) {
            color = newColor
        } else {
            realm.executeTransaction {
                color = newColor
            }
        }
    }

    /**
     * Trace: stored pupd 3 and newPupd 3 records 3 and returns; newPupd 5 requests the image URL,
     * and pupd moves to 5 only after the bitmap arrives. A contact without a uid is skipped
     * entirely.
     */
    fun downloadUserImage(newPupd: Int) {
        val contactUid = uid ?: return

        val contactPupd = pupd
        if (contactPupd != null && contactPupd >= newPupd) {
            pupd = newPupd
            return
        }
        // A zero version is recorded directly, without any request.
        if (newPupd != 0 ) {
            POPApiManager.getContactImgUrl(contactUid) { url, error ->
                url?.let { firebaseUrl ->
                    if (ImageLoader.isImageForKeyAvailable(contactUid)) {
                        ImageLoader.removeItemFromCache(contactUid)
                    }

                    ImageLoader.prefetchFromUrl(firebaseUrl, contactUid, object : BitmapCallback {
                        override fun onSuccess(bitmap: Bitmap) {
                            ImageLoader.invalidateCache(contactUid)
                            // The write runs on a background coroutine with its own default Realm
                            // instance, so the contact is looked up again by uid rather than using
                            // this thread-confined object.
                            GlobalScope.launch(Dispatchers.Default) {
                                Realm.getDefaultInstance().run {
                                    executeTransaction { transactionRealm ->
                                        val contact = findInDb(contactUid, transactionRealm)
                                        contact?.let {
                                            val pupd = it.pupd
                                            // Re-checked because another download may have stored
                                            // a higher version in the meantime.
                                            if (pupd == null || pupd < newPupd) {
                                                it.pupd = newPupd
                                            }
                                        }
                                    }
                                    // Releases the instance opened for this write.
                                    close()
                                }

                            }
                        }

                        override fun onError(e: Exception?) {
                            // a failed download leaves the stored image version unchanged
                        }
                    })

                }

            }
        } else {
            pupd = newPupd
        }
    }

    /**
     * Blank or absent keys are skipped, since optString returns "" for a missing key, so a partial
     * payload keeps the stored values. For a managed contact this must run inside a write
     * transaction.
     */
    fun fromJson(jsonObject: JSONObject, realm: Realm) {
        // uid is set only when unset, because it is the primary key and Realm rejects changing it
        // on a managed object.
        jsonObject.optString("uid")?.takeIf { it.isNotBlank() }?.let {
            if (uid == null) {
                uid = it
            }
        }
        jsonObject.optString("email")?.takeIf { it.isNotBlank() }?.let {
            email = it
        }
        jsonObject.optString("name")?.takeIf { it.isNotBlank() }?.let {
            username = it
        }
        jsonObject.optString("lname")?.takeIf { it.isNotBlank() }?.let {
            lname = it
        }
        jsonObject.optString("fname")?.takeIf { it.isNotBlank() }?.let {
            fname = it
        }
        jsonObject.optString("dname")?.takeIf { it.isNotBlank() }?.let {
            dname = it
        }
        jsonObject.optString("url_img")?.takeIf { it.isNotBlank() }?.let {
            url_img = it
        }
        jsonObject.optString("url_me")?.takeIf { it.isNotBlank() }?.let {
            url_me = it
        }
        // A deleted contact is removed only from non-direct rooms; direct rooms keep it.
        if (jsonObject.optBoolean("is_deleted")) {
            //contacto eliminado
            isDeleted = true

            ImageLoader.removeItemFromCache(uid)

            //eliminarlo de las salas
            val roomQuery = realm.where(RoomR::class.java)
            roomQuery.equalTo("isDirect", false)
            roomQuery.equalTo("contacts.uid", uid)
            roomQuery.findAll().forEach {
                it.contacts.remove(this)
            }
        }

        // Always overwritten: a payload without "guest" resets the flag to false.
        isGuest = jsonObject.optBoolean("guest", false)

        // optInt yields 0 when "pupd" is missing, which records 0 without fetching.
        downloadUserImage(jsonObject.optInt("pupd"))

        jsonObject.optString("phone")?.takeIf { it.isNotBlank() }?.let {
            phone = it
        }

    }

    /**
     * For uid "abc" the path is "CONTACT/abc/image.jpg"; null while uid is unset.
     */
    fun getUserImageStoragePath(): String? {
        uid?.let {
            return "CONTACT/$it/image.jpg"
        }

        return null
    }

    /*
    ***************************************
    ** GETTERS ** SETTERS ** IS()
    ***************************************
     */
    val firstName: String get() {
        // Priority is localFName (even if empty), then non-blank fname, then dname, then phone.
        // Example: localFName null, fname " ", dname "Ann" gives "Ann".
        localFName?.let {
            return it
        }
        fname?.takeIf { !it.isNullOrBlank() }?.let {
            return it
        }
        dname?.let {
            return it
        }
        phone?.let {
            return it
        }

        return ""
    }

    /**
     * Joins first and last name with one space: "Ann" and "B." give "Ann B."; with no last name
     * the result is "Ann " with the space kept.
     */
    fun getFullName(justLastNameInitial: Boolean = false): String {
        var fullName = ""
        var newFname = firstName
        val newLname = getLastName(justLastNameInitial)

        // Example: with no usable name parts and username null, phone "555" is returned.
        if(newFname.isEmpty() && newLname.isEmpty()) {
             return username?: phone?: ""
        }
        fullName = "$newFname $newLname"
        return fullName
    }

    /**
     * localLName takes precedence over lname; in initial mode "smith" becomes "S.".
     */
    fun getLastName(justInitial: Boolean = false) : String {
        localLName?.takeIf { it.isNotEmpty() }?.let {
            return if(justInitial) {
                "${it.first().uppercaseChar()}."
            } else it
        }

        lname?.takeIf { it.isNotEmpty() }?.let {
            return if(justInitial) {
                "${it.first().uppercaseChar()}."
            } else it
        }

        return ""
    }

    /**
     * The first call picks a color and stores it, so later calls return the same color; the Realm
     * is needed only for that write.
     */
    fun getLocalColor(realm: Realm): UserRoomColor {
        return if (color == -1) {
            val newColor = UserRoomColorPicker.pickUserColor()
            setLocalColor(newColor.intValue, realm)
            newColor
        } else {
            UserRoomColor.valueOf(color)
        }
    }

    val isInvited: Boolean get() = isGuest

    /**
     * Inside an open transaction the caller's transaction stores the change; otherwise a stored
     * contact is written in a new transaction and an unstored one is copied in an async transaction.
     */
    fun setLocalFirstName(localFirstName: String, realm: Realm) {
        if (isManaged && !realm.isInTransaction) {
            realm.executeTransaction { localFName = localFirstName }
            return
        }
        // Reached when the contact is unmanaged or a transaction is already open.
        localFName = localFirstName
        if (realm.isInTransaction) return
        // copyToRealmOrUpdate stores a copy keyed by uid; this instance itself stays unmanaged.
        realm.executeTransactionAsync {
            it.copyToRealmOrUpdate(this)
        }
    }

    /**
     * Same write rules as setLocalFirstName, applied to localLName.
     */
    fun setLocalLastName(localLname: String, realm: Realm) {
        if (isManaged && !realm.isInTransaction) {
            realm.executeTransaction { localLName = localLname }
            return
        }
        localLName = localLname
        if (realm.isInTransaction) return
        realm.executeTransactionAsync {
            it.copyToRealmOrUpdate(this)
        }
    }

    companion object {
        /**
         * Removes every stored contact, when the user's own contact was deleted on the server.
         */
        fun removeContact(context: Context) {
            Realm.getDefaultInstance().use { realm ->
                realm.executeTransaction { it.where(ContactR::class.java).findAll().deleteAllFromRealm() }
            }
        }

        val MR_POP_UID = "001100110011001100110011"
        val MR_POP_NAME = "my Popshots"
        /**
         * Every contact except the one with MR_POP_UID, deleted contacts included.
         */
        fun findAll(realm: Realm): RealmResults<ContactR> {
            val query = realm.where(ContactR::class.java)
            query.notEqualTo("uid", MR_POP_UID)
            val results = query.findAll()

            return results
        }

        /**
         * First contact with this uid, or null when none matches.
         */
        fun findInDb(contactUid: String, realm: Realm): ContactR? {
            val query = realm.where(ContactR::class.java)
            query.equalTo("uid", contactUid)
            val contact = query.findFirst()

            return contact
        }

        /**
         * Matches only isLocal, phone and isDeleted; no name field is compared.
         */
        fun findInDbLocalContactWithPhoneFnameLname(phone: String, realm: Realm): ContactR? {
            val query = realm.where(ContactR::class.java)
            query.equalTo("isLocal", true)
            query.and()
            query.equalTo("phone", phone)
            query.and()
            query.equalTo("isDeleted", false)

            val contact = query.findFirst()

            return contact
        }

        fun findInDbWithEmail(email: String, realm: Realm): ContactR? {
            val query = realm.where(ContactR::class.java)
            query.equalTo("email", email)
            val contact = query.findFirst()

            return contact
        }

        /**
         * Several contacts can share a phone; only the first match is returned.
         */
        fun findInDbWithPhone(phone: String, realm: Realm): ContactR? {
            val query = realm.where(ContactR::class.java)
            query.equalTo("phone", phone)
            val contact = query.findFirst()

            return contact
        }


        /**
         * Uses POPRealmManager's Realm instead of a passed one and counts only TYPE_FRIENDS
         * contacts, deleted ones included.
         */
        val contactCount: Int get() {
            val realm = POPRealmManager.getRealm()
            val query = realm.where(ContactR::class.java)
            query.equalTo("type", PopContactR.TYPE_FRIENDS)
            return query.count().toInt()
        }

        /**
         * Reuses any stored contact with the same phone; otherwise it returns a new unmanaged
         * local contact with a fresh uid, which the caller must store. Returns null when the local
         * contact has no phone.
         */
        fun initFromLocalContact(localContact: LocalContactR, realm: Realm): ContactR? {
            val phone = localContact.phone
            if (phone != null) {
                findInDbWithPhone(phone, realm)?.let {
                    return it
                }
                return ContactR().also {
                    it.uid = Utils.createUid()
                    it.fname = localContact.name
                    it.phone = localContact.phone
                    it.isLocal = true
                }
            } else {
                return null
            }
        }

        fun initOrGetExistingEntity(contactJson: JSONObject, realm: Realm, context: Context, callback: (ContactR) -> Unit) {
            var contact: ContactR? = null
            // A missing uid gives "", so the lookup below is skipped and a new contact is built.
            val contactUid = contactJson.optString("uid")
            contactUid?.takeIf { it.isNotBlank() }?.let {
                contact = findInDb(it, realm)
            }

            if (realm.isInTransaction) {
                val isNewContact = if (contact == null) {
                    contact = ContactR()
                    true
                } else {
                    false
                }
                // Captured before fromJson overwrites isGuest, so a guest-to-member change can be
                // detected below.
                val previousIsGuest = contact!!.isGuest
                contact!!.fromJson(contactJson, realm)
                if (!contact!!.isManaged) {
                    // The managed copy replaces the local reference for all later steps.
                    contact = realm.copyToRealmOrUpdate(contact!!)
                }
                // For a new contact, a local phone-only contact with the same phone is swapped out
                // of every room's guests for this contact and then deleted.
                if (isNewContact) {
                    contactJson.optString("phone")?.takeIf { it.isNotBlank() }?.let { phone ->
                        findInDbLocalContactWithPhoneFnameLname(phone, realm)?.let {
                            val roomQuery = realm.where(RoomR::class.java)
                            roomQuery.equalTo("guests.phone", phone)
                            roomQuery.findAll().forEach { roomR ->
                                if (roomR.guests.contains(it)) {
                                    roomR.guests.remove(it)
                                    roomR.contacts.add(contact)
                                }
                            }
                            it.deleteFromRealm()
                        }
                    }
                } else {
                    // Notifies only when a known contact stops being a guest.
                    if (contact != null && !contact!!.isGuest && previousIsGuest) {
                        NotificationHelper.showContactNotification(context, contactUid, contact!!.getFullName())
                    }
                }
                // Rooms that list the uid in contactsUid but not in contacts get the contact added
                // through addContributors.
                val roomsWithInvitedUsersQuery = realm.where(RoomR::class.java)
                roomsWithInvitedUsersQuery.equalTo("contactsUid.uid", contactUid)
                roomsWithInvitedUsersQuery.not()
                roomsWithInvitedUsersQuery.contains("contacts.uid", contactUid)
                roomsWithInvitedUsersQuery.findAll()?.forEach {

                    it.addContributors(arrayListOf(contactUid), realm, context)

                }
                callback.invoke(contact!!)
            } else {
                // Without an open transaction nothing is written synchronously and the callback is
                // not invoked.
                if (contact == null) {
                    contact = ContactR().also {
                        it.fromJson(contactJson, realm)
                    }

                    realm.executeTransactionAsync {
                        it.copyToRealmOrUpdate(contact)
                    }
                } else {
                    // The contact is fetched again inside the async transaction, because a Realm
                    // object cannot cross threads.
                    realm.executeTransactionAsync { transactionRealm ->
                        findInDb(contactUid, transactionRealm)?.let {
                            it.fromJson(contactJson, transactionRealm)
                        }
                    }
                }
            }
        }

        /**
         * Deletes all contacts; Realm requires an open write transaction for this.
         */
        fun truncateAll(realm: Realm) {
            realm.delete(ContactR::class.java)
        }
    }

}
