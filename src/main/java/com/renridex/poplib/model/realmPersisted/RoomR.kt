/*
 * Realm model for a chat room, also Parcelable. It holds contributors (`contacts`), invited
 * `guests`, topics, contributor events and placeholder uids for contributors not yet stored as
 * contacts. Server JSON enters through `initOrGetExistingEntity`, which finds the room by uid or
 * tracking_id, merges it with `fromJson` and stores it, either in the caller's transaction or in
 * an async one. The membership mutators (`addContributors`, `removeContributors`,
 * `clearContributorEvents` and the private helpers) need an open write transaction on this room's
 * Realm, and several do nothing without one. The reader methods derive display names, unread
 * counts, availability and file paths from the same fields.
 */
package com.renridex.poplib.model.realmPersisted

import android.content.Context
import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import com.renridex.poplib.helpers.DateUtils
import com.renridex.poplib.helpers.FileUtils
import com.renridex.poplib.helpers.ImageLoader
import com.renridex.poplib.helpers.Utils
import com.renridex.poplib.manager.POPApiManager
import com.renridex.poplib.manager.POPAuthManager
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.model.PopContactR
import com.squareup.picasso.BitmapCallback
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.Sort
import io.realm.annotations.PrimaryKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.UUID

/**
 * 3650 is the same count as the 10 × 365 days that `isAvailable` computes inline.
 */
const val AVAILABLE_ROOM_DURATION = 3650
/**
 * The same value as the literal 21 that `canAddContributor` compares against.
 */
const val MAX_CONTRIBUTORS_IN_ROOM = 21

open class RoomR: RealmObject, Parcelable {
    /**
     * Local primary key. The server's id is kept separately in `serverUid`, and lookups match
     * either one.
     */
    @PrimaryKey
    var uid: String? = null
    var owner_uid: String? = null
    var ctime: Date? = null
    var serverUid: String? = null
    var isMuted: Boolean = false
    var isBlocked: Boolean = false
    /**
     * The setter ignores null, so once set, `mtime` can only be replaced by another date.
     */
    var mtime: Date? = null
        set(value) {
            if (value != null) field = value
        }
    var isInvite: Boolean = false
    var localMtime: Date? = null
    var isLocal: Boolean = false
    var contacts: RealmList<ContactR>
    var contributorEvents: RealmList<ContributorEventR>
    /**
     * Uids of contributors with no matching `ContactR` in the database yet. `addContributors` and
     * `removeContributors` keep this list in step with `contacts`.
     */
    var contactsUid: RealmList<ContactUidR>
    var name: String = ""
    var isDirect: Boolean = false
    var left_at: Date? = null
    var save_point: Int = 0
    /**
     * Image version number. `downloadRoomImage` only ever raises it, and `initOrGetExistingEntity`
     * resets it to 0 when the JSON sends 0.
     */
    var pupd: Int = 0
    var isLocked: Boolean = false
    var guests: RealmList<ContactR>
    var topics: RealmList<TopicR>
    /**
     * Compared with the current time in `addContributors` to decide whether an ADD event is
     * recorded.
     */
    var syncTime: Date = Date()

    constructor()
    /**
     * Only `uid` is read back, matching `writeToParcel`; every other field keeps its default.
     */
    constructor(parcel: Parcel) {

        uid = parcel.readString()
    }

    /**
     * Runs for both constructors, so the list fields are never uninitialised, even on a room
     * rebuilt from a Parcel.
     */
    init {
        contacts = RealmList()
        contributorEvents = RealmList()
        guests = RealmList()
        topics = RealmList()
        contactsUid = RealmList()
    }


    //Writtable

    fun addTopicSync(topic: TopicR, realm: Realm = POPRealmManager.getRealm()): TopicR {
        val t = if (!topic.isManaged) realm.copyToRealmOrUpdate(topic) else topic // Ensure the topic is managed

        if (!topics.contains(t)) {
            topics.add(t)
            if (!this.isManaged) {
                POPRealmManager.getRealm().copyToRealmOrUpdate(this)
            }
        }

        return t
    }

    /**
     * Marks every topic deleted. With `deleteObject`, it also removes the topic rows and then this
     * room from Realm, which needs a write transaction and leaves this object unusable afterwards.
     */
    fun markAsDeleted(context: Context, deleteObject: Boolean = false) {
        for(topic in topics) {
            topic.markAsDeleted(context)
        }
        if (deleteObject) {
            this.topics.deleteAllFromRealm()
            this.deleteFromRealm()
        }
    }

    /**
     * Builds the create/update request body. While the room is still waiting for invited users,
     * contributors, guests and `direct` are left out. Otherwise `direct` is true only when the
     * contributors plus guests total exactly one, e.g. 1 contact and 0 guests, while 1 and 1 gives
     * false.
     */
    fun getJson(): JSONObject {
        val contacts = getContactsJsonArray()
        val guests = getGuestJsonArray()

        val json = JSONObject()
        if (!isWaitingForInvitedUsers()) {
            json.put("contributors", contacts)
            json.put("guests", guests)

            if (contacts.length() + guests.length() == 1){
                json.put("direct", true)
            }
            else {
                json.put("direct", false)
            }
        }
        if (!name.isNullOrEmpty()) json.put("name", name)
        return json
    }

    private fun getContactsJsonArray(): JSONArray {
        val contacts = JSONArray()
        if (this.contacts.isNotEmpty()){
            for (contact in this.contacts){
                contacts.put(contact.uid)
            }
        }
        return contacts
    }

    /**
     * A guest is sent only when it has a non-blank phone and a non-empty first name; the last name
     * is added only if present. Guests failing either test are dropped silently.
     */
    private fun getGuestJsonArray(): JSONArray {
        val guestsJsonArray = JSONArray()
        if (guests.isNotEmpty()) {
            for (guest in guests) {
                val guestJson = JSONObject()
                if (!guest.phone.isNullOrBlank()) {
                    guestJson.put("phone", guest.phone)
                    if (!guest.fname.isNullOrEmpty()) {
                        guestJson.put("fname", guest.fname)
                        if (!guest.lname.isNullOrEmpty())  guestJson.put("lname", guest.lname)
                        guestsJsonArray.put(guestJson)
                    }
                }
            }
        }
        return guestsJsonArray
    }

    /**
     * Merges server JSON. `serverUid` always takes a non-blank JSON uid, and `uid` takes it only
     * when `updateUid` is true and `uid` is blank. `direct` is always overwritten, falling back to
     * false when absent. `invitation` can set `isInvite` but never clears it.
     */
    fun fromJson(json: JSONObject, updateUid: Boolean = true) {
        val newUid = json.optString("uid")
        if (!newUid.isNullOrBlank()) {
            if (updateUid && uid.isNullOrBlank()) uid = newUid
            this.serverUid = newUid
        }

        val name = json.optString("name")
        if (!name.isNullOrBlank()) {
            this.name = name
        }

        val ownerUid = json.optString("owner_uid")
        if (!ownerUid.isNullOrBlank()) {
            this.owner_uid = ownerUid
        }

        this.isDirect = json.optBoolean("direct", false)

        val invite = json.optBoolean("invitation")
        if (invite) {
            this.isInvite = invite
        }

        val dateString = json.optString("ctime")
        if (!dateString.isNullOrBlank()) {
            val parseDate = DateUtils.convertToDate(dateString)
            if (parseDate != null) {
                this.ctime = java.sql.Date(parseDate.time)
            }
        }

        val mDateString = json.optString("mtime")
        if (!mDateString.isNullOrBlank()) {
            val parseDate = DateUtils.convertToDate(mDateString)
            if (parseDate != null) {
                val parsedMtime = java.sql.Date(parseDate.time)
                // `mtime` only moves forward. An older server time is ignored, so a stale payload
                // cannot roll the room back.
                if (mtime == null || parsedMtime > mtime!!) {
                    mtime = parsedMtime
                }
            }
        }

        // The user's mode of the room, when sent, sets both flags: "" is neither muted nor blocked.
        if (json.has("mode")) {
            val mode = json.optString("mode")
            this.isMuted = mode == "muted"
            this.isBlocked = mode == "blocked"
        }
    }


    /**
     * Records a contributor event named after the contact's first name. It returns false and
     * stores nothing when this room's Realm has no open transaction.
     */
    private fun addContributorEvent(contact: ContactR, type: ContributorEventR.ContributorEventType): Boolean {

        val realm = getRealm()
        if (!realm.isInTransaction) return false

        val event = ContributorEventR()
        event.uid = UUID.randomUUID().toString()
        event.type = type.name
        event.value = contact.firstName
        realm.copyToRealmOrUpdate(event)
        contributorEvents.add(event)

        return true
    }

    /**
     * Stores a placeholder row for a contributor uid and links it to the room; it needs an open
     * transaction, like `addContributorEvent`.
     */
    private fun addContactUid(contributorUid: String): Boolean {

        val realm = getRealm()
        if (!realm.isInTransaction) return false
        val contactR = ContactUidR()
        contactR.uid = contributorUid
        realm.copyToRealmOrUpdate(contactR)
        contactsUid.add(contactR)

        return true
    }


    /**
     * For each listed topic uid found in Realm, calls `setTo_readBoolean(false)` on its unread
     * sessions. Uids with no matching topic are skipped.
     */
    fun removeTopics(topicsToRemove: ArrayList<String>, realm: Realm) {
        for (topicUid in topicsToRemove) {
            val topic = TopicR.findInDb(topicUid, realm)
            if (topic != null) {
                for (session in topic.sessions) {
                    if (session.isUnread()) {
                        session.setTo_readBoolean(false)
                    }
                }
            }
        }
    }

    /**
     * Collects the unread sessions first, then marks them, so sessions changing state during the
     * loop does not affect which ones are visited.
     */
    fun markAsRead(localOnly: Boolean = false) {
        val localUnreadSessions = ArrayList<SessionR>()
        for (topic in topics) {
            val sessions = topic.getSessionsArr()
            localUnreadSessions.addAll(sessions.filter { it.isUnread() })
        }
        for (unreadSession in localUnreadSessions) {
            unreadSession.markAsRead(localOnly)
        }
    }

    /**
     * Unknown uids are ignored. For each known contact, the link is removed, a REMOVE event is
     * recorded and any placeholder uid is dropped. The event and placeholder steps only take
     * effect inside a transaction.
     */
    fun removeContributors(contributorsToRemove: ArrayList<String>, realm: Realm) {
        for (memberUid in contributorsToRemove) {

            val contactR = ContactR.findInDb(memberUid, realm)

            if (contactR != null) {
                this.contacts.remove(contactR)
                addContributorEvent(contactR, ContributorEventR.ContributorEventType.REMOVE)
                removeContactUid(memberUid)
            }
        }
    }

    /**
     * Returns null when the room has no `serverUid`, because the directory path is built from it.
     */
    fun createRoomDirectoryIfNeeded(context: Context): File? {
        this.getRoomPath(context)?.let {
            val roomDir = File(it)
            if (!roomDir.exists()) roomDir.mkdirs()
            return roomDir
        }
        return null
    }

    /**
     * Known contacts are added once, checked by uid, and their placeholder uid is removed. An ADD
     * event is recorded only when more than 90 000 ms have passed since `syncTime`: synced 100 s
     * ago gives an event, 30 s ago gives none. In direct rooms, a deleted contact locks the room
     * and a blocked room blocks the contact. Unknown uids become placeholders unless they are the
     * signed-in user's own uid.
     */
    fun addContributors(contributorsToAdd: ArrayList<String>, realm: Realm, context: Context) {

        for (contributorUid in contributorsToAdd) {

            val contactR = ContactR.findInDb(contributorUid, realm)
            if (contactR != null) {
                var found = false
                for (i in 0 until contacts.size){
                    if (contacts[i].uid == contactR.uid)  {
                        found = true
                        break
                    }
                }
                if (!found) {
                    this.contacts.add(contactR)
                    removeContactUid(contributorUid)

                    if (Date().time - this.syncTime.time > 90000) addContributorEvent(contactR, ContributorEventR.ContributorEventType.ADD)
                }
                if (this.isDirect && contactR.isDeleted) this.isLocked = true
                if (this.isDirect && this.isBlocked) contactR.isBlocked = true

            } else {
                val contributorUId = POPAuthManager.getInstance(context).uid
                if (contributorUId != contributorUid) addContactUid(contributorUid)
            }
        }
    }

    /**
     * Deletes the event rows themselves, not just the links, and returns false without a
     * transaction.
     */
    fun clearContributorEvents(): Boolean {
        val realm = getRealm()
        if (!realm.isInTransaction) return false
        this.contributorEvents.deleteAllFromRealm()
        return true
    }


    /**
     * Unknown uids are skipped. Nothing checks for duplicates, so adding a guest twice links it
     * twice.
     */
    fun addGuests(guestList: ArrayList<String>,
                  realm: Realm){

        for (guestUid in guestList){

            val contactR = ContactR.findInDb(guestUid, realm)

            if (contactR != null){
                if (this.guests == null) this.guests = RealmList()
                this.guests.add(contactR)
            }
        }
    }


    /**
     * Only unlinks the first matching placeholder from this room; the `ContactUidR` row stays in
     * Realm.
     */
    private fun removeContactUid(uid: String): Boolean {

        val realm = getRealm()
        if (!realm.isInTransaction) return false

        val contact =
                getRealm().where(ContactUidR::class.java).equalTo("uid", uid).findFirst()
        if (contact != null) this.contactsUid.remove(contact)
        return true
    }

    //Readers
    fun getLastTopic(): TopicR? {
        // A topic qualifies when any of its sessions is ready. Among those, the one with the
        // newest `mtime` is returned, or null if none qualifies.
        val sortedTopic = topics.where()
                .equalTo("sessions.isSessionReady", true)
                .sort("mtime", Sort.DESCENDING)
                .findFirst()
        return sortedTopic
    }

    /**
     * Takes the newest topic by `mtime` whether or not it has ready sessions, then delegates the
     * readiness filter to that topic.
     */
    fun getLastSession(isReady: Boolean): SessionR? {
        val sortedTopic = topics.where()
                .sort("mtime", Sort.DESCENDING)
                .findFirst()
        return sortedTopic?.getLastSession(isReady)
    }

    /**
     * Sums each topic's unread count. The sum runs inside a write transaction, and one is opened
     * synchronously when none is active.
     */
    fun getNumberUnreadSessions(context: Context): Int{

        var numberUnread = 0

        fun computeNumber(realm : Realm){
            for (topic in topics){
                numberUnread += topic.getNumberUnreadSessions(realm, context)
            }
        }

        val realm = getRealm()
        if(realm.isInTransaction) {
            computeNumber(getRealm())
        }
        else {
            getRealm().executeTransaction { realm ->
                computeNumber(realm)
            }
        }

        return numberUnread
    }

    fun getTopicsForWall() {
        topics.where()
            .equalTo("sessions.isSessionReady", true)
            .sort("mtime", Sort.DESCENDING)
            .findAll()
    }

    fun getTopicsSize(): Int {
        // Counts only topics not marked deleted.
        return topics.filter { !it.is_deleted }.size
    }


    /**
     * True when no session in any topic has a message, a pov or external pov content. A room with
     * no topics counts as empty.
     */
    fun isEmpty(): Boolean{

        for(topic in topics){
            for (session in topic.sessions){
                if (session.message != null || session.hasPov() || session.povExternalContent != null) return false
            }
        }
        return true
    }

    /**
     * True when every topic is deleted, and also when the room has no topics at all.
     */
    fun isRoomDeleted(): Boolean {
        for(topic in topics) {
            if (!topic.is_deleted) return false
        }
        return true
    }

    fun hasLeft(): Boolean{
        return left_at != null
    }

    fun hasOneSessionWithPov(): Boolean{
        for(topic in topics){
            for (session in topic.sessions){
                if (session.hasPov()){
                    return true
                }
            }
        }
        return false
    }

    fun getTypeForAnalytics(): String{
        // The personal room check comes first, so it wins even if `isDirect` is set.
        return when {
            isPopshotRoom() -> "personal"
            isDirect -> "direct"
            else -> "group"
        }
    }

    open fun getContributorsString(context: Context): String {
        return getContributorsString(context, true)
    }

    /**
     * With more than one participant, the signed-in user and deleted contacts are skipped, and
     * each name is the first name, else the phone, else "...". Example: [me, Ann, Bob] gives "Ann,
     * Bob". With a single participant, that one is shown whoever it is.
     */
    open fun getContributorsString(context: Context, recursionEnabled: Boolean): String{
        val contactRs = ArrayList(contacts)
        if (guests.size > 0) contactRs.addAll(guests)

        val stringBuilder = StringBuilder()

        if (contactRs.isEmpty()) return stringBuilder.toString()

        if (contactRs.size > 1) {
            for (i in 0 until contactRs.size){
                val contactR:ContactR? = contactRs[i]
                if (contactR != null){
                    val expectedUId = POPAuthManager.getInstance(context).uid
                    if (contactR.uid != expectedUId && !contactR.isDeleted) {
                        contactR.fname?.let {
                            stringBuilder.append(it)
                        }?: stringBuilder.append(contactR.phone ?: "...")
                        if (i!= contactRs.size-1)stringBuilder.append(", ")
                    }
                }
            }
            // Drop the separator left behind when the last entry was skipped
            if (stringBuilder.endsWith(", ")) stringBuilder.delete(stringBuilder.length-2, stringBuilder.length)
        }
        else {
            val contact = contactRs.first()
            if (contact != null){
                stringBuilder.append(contact.fname ?: contact.phone ?: "...")
            }
        }

        return stringBuilder.toString()
    }

    fun getNonDeletedContacts(): List<ContactR> {
        return contacts.filter { !it.isDeleted }
    }

    fun getNonDeletedGuests(): List<ContactR> {
        return guests.filter { !it.isDeleted }
    }


    /**
     * Uses contacts only, not guests. Example: [me, Ann, Bob, Carl] with maxLength 12 adds "Ann, "
     * (5) and "Ann, Bob, " (10), then stops because "Ann, Bob, Carl, " is 16 long. Trimming gives
     * "Ann, Bob", and numberLeft = 4 − 2 − 1 = 1, so the result is "Ann, Bob, +1".
     */
    open fun getContributorsMinifiedString(maxLength: Int, context: Context): String{

        var contributorsString = ""

        val contributors = contacts ?: return contributorsString

        if (contributors.size > 1) {

            var i = 0
            for (contributor in contributors) {
                if (contributor.uid == POPAuthManager.getInstance(context).uid) continue
                val fname = contributor.fname ?: continue
                val candidate = "$contributorsString$fname, "
                if (candidate.length >= maxLength) break
                i++
                contributorsString = candidate
            }
            if (contributorsString.isNotEmpty())
                contributorsString = contributorsString.removeRange(contributorsString.length - 2, contributorsString.length)

            // The extra −1 discounts one entry beyond the names appended, such as the skipped
            // signed-in user.
            val numberLeft = contributors.size - i - 1
            if (numberLeft > 0) contributorsString += ", +$numberLeft"
        } else {
            val contributor = contributors.firstOrNull()
            val fname = contributor?.fname
            val lname = contributor?.lname
            if (fname != null) contributorsString = if (lname != null) "$fname $lname" else fname
        }

        return contributorsString
    }

    /**
     * Each contact's first name, last name and username are joined with no separator between them,
     * and contacts are separated by ", ".
     */
    open fun getContributorsNameAndUsernameString(): String {
        val contactRs = ArrayList(contacts)
        if (guests.size > 0) contactRs.addAll(guests)

        return contactRs.map { contactR ->
            "${contactR.firstName}${contactR.getLastName()}${contactR.username}"
        }.joinToString()
    }

    /**
     * The personal room always shows its fixed name. A direct room shows the other participant, so
     * it returns null when there is none. Any other room shows its own name, or the contributor
     * list when the name is empty.
     */
    fun getRoomName(context: Context, withFullName: Boolean = true, withInitials: Boolean = false): String? {

        if (isPopshotRoom()) {
            return POPSHOT_ROOM_NAME
        } else if (isDirect) {
            return if (withFullName) directRoomOtherContributor()?.getFullName(withInitials) else directRoomOtherContributor()?.firstName
        } else {
            val roomName = name
            if (roomName.isNotEmpty()) {
                return roomName
            }
            else {
                return getContributorsString(context)
            }
        }
    }

    open fun getTitle(context: Context): String{
        val roomName = name
        if (roomName.isNotEmpty()){
            return roomName
        }
        else {
            return getContributorsString(context)
        }
    }

    /**
     * Joins every value that affects how the room is displayed, so the key changes whenever any of
     * them changes.
     */
    fun key(context: Context): String{
        return "${getRoomName(context)}|${pupdOrNull()}|$isMuted|${isBlockedRoom()}|${hasLeft()}|${isWaitingForInvitedUsers()}"
    }

    fun isMRPOPRoom(): Boolean {
        return this.isLocal && this.name == ContactR.MR_POP_NAME
    }

    fun isPopshotRoom(): Boolean {
        return serverUid == POPSHOT_ROOM_UID
    }

    fun pupdOrNull(): Int?{
        // A direct room reports the other participant's `pupd`, or null when there is none; other
        // rooms report their own.
        return if (isDirectRoom()) directRoomOtherContributor()?.pupd else pupd
    }

    /**
     * Available when not left and `mtime` is less than 10 × 365 days old. A room with no `mtime`
     * is never available.
     */
    val isAvailable: Boolean
        get() = !hasLeft() && mtime?.time?.plus(1000L * 3600 * 24 * 365 * 10)?.let { it > System.currentTimeMillis() } ?: false

    fun isBlockedRoom(): Boolean {
        // In direct rooms, the other participant's block flag decides; the room's own flag is used
        // only when there is no such participant.
        return directRoomOtherContributor()?.isBlocked ?: this.isBlocked
    }

    fun isDirectRoom(): Boolean {
        return this.isDirect
    }

    fun isOnlyLocal(): Boolean {
        return this.isLocal
    }

    /**
     * An invitation not yet accepted: no contributors and no server id yet.
     */
    fun isWaitingForInvitedUsers(): Boolean {
        return this.isInvite && this.contacts.size == 0 && this.serverUid == null
    }

    /**
     * True while the room has fewer than 20 contacts, e.g. 19 + 1 < 21 allows one more, while 20 +
     * 1 does not.
     */
    fun canAddContributor(): Boolean {
        return this.contacts.size + 1 < 21
    }

    /**
     * Returns null when there are no events. ADD events take precedence, and REMOVE events are
     * described only when there are none. One or two names give e.g. "Ann and Bob have joined X."
     * after cutting the trailing " and " (5 characters); three or more give the "Several people"
     * text. Events of any other type give "".
     */
    fun getContributorEventsString(context: Context): String? {

        if (contributorEvents.isEmpty()) return null

        var builderString = ""

        val addEvents = contributorEvents.filter { it.type == ContributorEventR.ContributorEventType.ADD.name }
        if (addEvents.isNotEmpty()) {
            if (addEvents.size <= 2) {
                for (event in addEvents) {
                    builderString += "${event.value} and "
                }
                builderString = builderString.substring(0, builderString.length - 5)
                builderString += if (addEvents.size > 1) " have" else " has"
                builderString += " joined ${getRoomName(context)}."
            } else builderString = "Several people have joined ${getRoomName(context)}."

            return builderString
        } else {
            val removeEvents = contributorEvents.filter { it.type == ContributorEventR.ContributorEventType.REMOVE.name }
            if (removeEvents.isNotEmpty()) {
                if (removeEvents.size <= 2) {
                    for (event in removeEvents) {
                        builderString += "${event.value} and "
                    }
                    builderString = builderString.substring(0, builderString.length - 5)
                    builderString += if (removeEvents.size > 1) " have" else " has"
                    builderString += " quit ${getRoomName(context)}"
                } else builderString = "Several people have quit ${getRoomName(context)}"

                return builderString
            }
        }
        return builderString
    }

    fun otherContributorDeleted(): Boolean {
        return directRoomOtherContributor()?.isDeleted ?: false
    }

    /**
     * Null for non-direct rooms. Otherwise the first contact, falling back to the first guest.
     */
    fun directRoomOtherContributor(): ContactR? {
        if (!isDirectRoom()) return null
        return if (contacts.size > 0) contacts.getOrNull(0) else if (guests.size > 0) guests.getOrNull(0) else null
    }

    fun getRoomImageId(): String? {
        return if (isDirectRoom()) directRoomOtherContributor()?.uid else serverUid
    }

    fun getRoomFullName(): String? {
        return if (isDirectRoom()) {
            directRoomOtherContributor()?.let {
                "${it.fname} ${it.lname}"
            }
        } else {
            val roomName = name
            if (roomName.isNotEmpty()) roomName else null
        }
    }

    /**
     * The path is the room storage root plus the server uid, so unsynced rooms have no path.
     */
    fun getRoomPath(context: Context): String? {
        serverUid?.let {
            return FileUtils.getInstance(context).appRoomStoragePath + it
        }

        return null
    }

    fun getRoomPhotoPath(context: Context): String? {
        getRoomPath(context)?.let {
            return FileUtils.getInstance(context).appRoomStoragePath + serverUid + "/" + "image.jpg"
        }
        return null
    }

    fun getBrowserScreenFileName(): String? {
        return uid?.let { "browser_room_screen_shot_$it.jpeg" }
    }

    fun getBrowserRoomFileName(): String? {
        return uid?.let { "browser_room_${it}.tmp" }
    }

    /**
     * Fetches the room image URL; a null status is treated as success. The cached entry is dropped
     * and the image prefetched. Once the bitmap arrives, a background coroutine opens its own
     * Realm and raises the stored `pupd` only when the stored value is lower, then closes that
     * Realm. Errors leave `pupd` unchanged.
     */
    fun downloadRoomImage(pupd: Int) {

        serverUid?.let { serverUId ->

            POPApiManager.getRoomDownloadImgUrl(serverUId) { s, status ->
                if (status == null) {

                    if (ImageLoader.isImageForKeyAvailable(serverUId)) {
                        ImageLoader.removeItemFromCache(serverUId)
                    }
                    ImageLoader.prefetchFromUrl(s, serverUId, object : BitmapCallback {

                        override fun onSuccess(bitmap: Bitmap) {
                            ImageLoader.invalidateCache(serverUId)

                            GlobalScope.launch(Dispatchers.Default) {
                                val realm = Realm.getDefaultInstance()
                                realm.executeTransaction { transactionRealm ->
                                    RoomR.findInDb(serverUId, transactionRealm)?.let { room ->
                                        if (room.pupd < pupd) {
                                            room.pupd = pupd
                                        }
                                    }
                                }
                                realm.close()
                            }
                        }

                        override fun onError(e: Exception?) {

                        }
                    })
                }
            }

        }
    }


    override fun equals(other: Any?): Boolean {
        val equals = super.equals(other)
        if (equals) return true
        return if (other is RoomR) {
            // Two rooms are equal when `uid` matches the other's `uid` or `serverUid`, or when
            // `serverUid` matches the other's `uid`. A local copy and its synced version therefore
            // compare equal.
            !(!uid.equals(other.uid) && !uid.equals(other.serverUid) && !serverUid.equals(other.uid))
        } else false
    }

    override fun hashCode(): Int {
        // Equality can match uid against serverUid, so only a shared value stays consistent with it.
        return 0
    }

    fun getSessions(): Array<SessionR> {
        return arrayOf()
    }


    //Parcelable
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Only `uid` crosses the Parcel; the receiver gets a bare room and must look up the rest,
        // e.g. with `findInDb`.
        dest.writeString(uid)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object Companion{

        const val POPSHOT_ROOM_NAME = "Personal"
        const val POPSHOT_ROOM_UID = "popshots"

        @JvmField
        val CREATOR = object : Parcelable.Creator<RoomR> {
            override fun createFromParcel(source: Parcel): RoomR {
                return RoomR(source)
            }

            override fun newArray(size: Int): Array<RoomR?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Matches either the local uid or the server uid, so a server id also finds a room that
         * was created locally.
         */
        fun findInDb(roomUid: String, realm: Realm): RoomR?{
            return realm.where(RoomR::class.java)
                    .equalTo("uid", roomUid)
                    .or()
                    .equalTo("serverUid", roomUid)
                    .findFirst()
        }


        /**
         * Builds guest JSON from phone contacts, using only the first phone number. Contacts with
         * no phone or no name are skipped, and a blank last name is sent as "".
         */
        @Throws(JSONException::class)
        fun getGuestJsonArray(contactList: ArrayList<PopContactR>): JSONArray {
            val guestsJsonArray = JSONArray()
            for (guest in contactList) {
                val guestJson = JSONObject()
                if (guest.phoneNumbers != null && guest.phoneNumbers.size > 0) {
                    guestJson.put("phone", guest.phoneNumbers[0])
                    if (!guest.name.isNullOrEmpty()) {
                        guestJson.put("fname", guest.name)
                        if (guest.lname.isNullOrBlank()) guestJson.put("lname", "")
                        else guestJson.put("lname", guest.lname)
                        guestsJsonArray.put(guestJson)
                    }
                }
            }
            return guestsJsonArray
        }

        /**
         * Builds an unmanaged direct room with one guest, owned by the signed-in user, with
         * `ctime` and `mtime` both set to now. It does not set `localMtime`, and the caller must
         * persist the room.
         */
        fun initLocalRoom(guest: ContactR, context: Context): RoomR? {
            val room = RoomR()
            room.owner_uid = POPAuthManager.getInstance(context).uid
            room.isDirect = true
            room.uid = Utils.createUid()
            room.guests.add(guest)

            room.isLocal = true
            room.isInvite = false

            val cal = Calendar.getInstance()
            room.ctime = java.sql.Date(cal.time.time)
            room.mtime = room.ctime

            return room
        }

        /**
         * The room is direct when the contacts plus guests total exactly one. `ctime`, `mtime` and
         * `localMtime` share the same timestamp, and the room is returned unmanaged.
         */
        fun initLocalRoom(roomName: String,
                          contacts: ArrayList<ContactR>,
                          guests: ArrayList<ContactR>,
                          isInvite: Boolean,
                          context: Context): RoomR? {
            val room = RoomR()
            room.name = roomName
            room.owner_uid = POPAuthManager.getInstance(context).uid
            room.isDirect = contacts.size + guests.size == 1
            room.uid = Utils.createUid()
            room.contacts.addAll(contacts)
            room.guests.addAll(guests)

            room.isLocal = true
            room.isInvite = isInvite

            val cal = Calendar.getInstance()
            room.ctime = java.sql.Date(cal.time.time)
            room.mtime = room.ctime
            room.localMtime = room.ctime

            return room
        }


        /**
         * Finds the room by the JSON uid, then by tracking_id, or creates one. Without an open
         * transaction, the work runs asynchronously and the callback gets the stored room re-read
         * through `POPRealmManager.realm`, or the original object on error. Inside a transaction,
         * everything runs synchronously before the callback.
         */
        fun initOrGetExistingEntity(json: JSONObject, updateUid: Boolean, realm: Realm, callback: (RoomR) -> Unit){

            val uid = json.optString("uid")
            var member: RoomR? = null

            if (!uid.isNullOrBlank()) {
                member = RoomR.findInDb(uid, realm)
            }

            val tracking_id = json.optString("tracking_id")

            if (member == null) {
                if (!tracking_id.isBlank()) {
                    member = RoomR.findInDb(tracking_id, realm)
                }
            }

            val isCreated = member == null
            if (isCreated) {
                member = RoomR()
            }

            if (!realm.isInTransaction) {

                val callerMember = member
                var storedUid: String? = null
                // Managed objects cannot cross threads, so inside the async transaction the room
                // is looked up again by its uid; a new room is stored there.
                realm.executeTransactionAsync(Realm.Transaction { transactionRealm ->

                    member = callerMember?.uid?.let { RoomR.findInDb(it, transactionRealm) } ?: member

                    member?.fromJson(json, updateUid)
                    if (isCreated) member?.localMtime = member?.mtime
                    member?.isLocal = false

                    // A `pupd` of 0 resets the stored value. Any other different value only starts
                    // a download, and the stored value rises after the image arrives: stored 3
                    // with JSON 5 keeps 3 until the download succeeds.
                    val pupdValue = json.optInt("pupd")
                    if (pupdValue == 0) member?.pupd = 0
                    else if (pupdValue != member?.pupd) member?.downloadRoomImage(pupdValue)
                    if (!member!!.isManaged) member = transactionRealm.copyToRealmOrUpdate(member!!)
                    storedUid = member!!.uid
                }, Realm.Transaction.OnSuccess {
                    callback.invoke(storedUid?.let { RoomR.findInDb(it, POPRealmManager.realm) } ?: callerMember!!)
                }, Realm.Transaction.OnError {
                    callback.invoke(callerMember!!)
                })

            } else {

                member?.fromJson(json, updateUid)
                if (isCreated) member?.localMtime = member?.mtime
                member?.isLocal = false

                val pupdValue = json.optInt("pupd")
                if (pupdValue == 0) member?.pupd = 0
                else if (pupdValue != member?.pupd) member?.downloadRoomImage(pupdValue)

                // The managed copy replaces the local reference, so the callback receives the
                // stored object.
                if (!member!!.isManaged) member = realm.copyToRealmOrUpdate(member)
                callback.invoke(member!!)

            }
        }
    }

}
