/*
 * Builds outgoing sessions (topic, group, point of view, text/drawing/video/emoji enrichments),
 * stores them in Realm and passes their uids to SendSessionService for sending. createPopshot and
 * createInvitationSession both go through createSession. For each room uid, createSession creates
 * a topic and a session, adds a group with a thumbnail and a web point of view, and optionally
 * adds a message. It then marks the session sent, links it to the topic and schedules it for
 * sending. The read-only query properties and getSession use the shared POPRealmManager.realm,
 * while the sending paths open their own Realm on an IO coroutine thread. Realm objects are not
 * passed between those threads; the sending paths carry the session uid instead.
 */
package com.renridex.poplib.manager

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import com.renridex.poplib.helpers.FileType
import com.renridex.poplib.helpers.FileUtils
import com.renridex.poplib.helpers.SingletonHolder
import com.renridex.poplib.model.NewPov
import com.renridex.poplib.model.realmPersisted.ContactR
import com.renridex.poplib.model.realmPersisted.EnrichmentR
import com.renridex.poplib.model.realmPersisted.GroupR
import com.renridex.poplib.model.realmPersisted.LocalContactR
import com.renridex.poplib.model.realmPersisted.PopContextR
import com.renridex.poplib.model.realmPersisted.PovR
import com.renridex.poplib.model.realmPersisted.SessionR
import com.renridex.poplib.model.realmPersisted.SessionStatus
import com.renridex.poplib.model.realmPersisted.TopicR
import com.renridex.poplib.model.realmPersisted.TopicType
import com.renridex.poplib.services.SendSessionService
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * With a private constructor, instances are obtained only through the SingletonHolder companion,
 * as getInstance(context) does in addMessage.
 */
class POPSessionManager private constructor(val context: Context) {

    val TAG = "POPSessionManager"

    companion object : SingletonHolder<POPSessionManager, Context>(::POPSessionManager)

    // region Listeners
    var sessionSendListener: ((SessionR, Boolean) -> Unit)? = null

    // endregion

    // region Session
    fun getSession(uid: String): SessionR? {
        // Looks the uid up in the shared realm and returns null when no stored session has it.
        return SessionR.findInDb(uid, POPRealmManager.realm)
    }

    /**
     * Returns what SessionR.initLocalSession builds for the topic and type, using this manager's
     * context.
     */
    fun createNewSession(topic: TopicR, type: String, realm: Realm?, callback: (SessionR) -> Unit): SessionR{
        return SessionR.initLocalSession(topic, type, context)
    }

    /**
     * Nothing happens when session.uid is null. The uid, not the managed object, is carried into
     * the coroutine because Realm objects belong to the thread that loaded them.
     */
    fun sendSession(session: SessionR, resending: Boolean = false) {
        session.uid?.let { uid ->
            GlobalScope.launch(Dispatchers.IO) {
                // A fresh default instance is opened on the IO thread, and use closes it when the
                // block ends.
                val realm = Realm.getDefaultInstance()
                realm.use {
                    // The refresh lets this background instance see commits made on other threads
                    // before the session is looked up again by uid.
                    realm.refresh()
                    SessionR.findInDb(uid, realm)?.let {
                        val success = sendSessionAction(it, resending)
                        // The error status is written inside a transaction, because Realm only
                        // accepts field changes during one.
                        if(!success) {
                            realm.refresh()
                            realm.executeTransaction {
                                session.status = SessionStatus.sendingError.name
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Synchronized on the manager, so concurrent IO coroutines build and start service intents one
     * at a time. It returns true as soon as startService has been called.
     */
    @Synchronized
    fun sendSessionAction(session: SessionR, resending: Boolean = false): Boolean {

        val context = context
        val intent = Intent(context, SendSessionService::class.java)
        // The service receives only the uid and the resending flag, under these two keys, and must
        // load the session itself.
        intent.putExtra("SESSION_SERVICE_KEY", session.uid)
        intent.putExtra("SESSION_RESENDING_KEY", resending)
        context.startService(intent)
        return true
    }

    /**
     * This overload takes a plain uid, so callers without a managed SessionR on the current thread
     * can still start a send.
     */
    @Synchronized
    fun sendSessionAction(sessionUid: String, resending: Boolean = false): Boolean {

        val context = context
        val intent = Intent(context, SendSessionService::class.java)
        intent.putExtra("SESSION_SERVICE_KEY", sessionUid)
        intent.putExtra("SESSION_RESENDING_KEY", resending)
        context.startService(intent)
        return true
    }

    /**
     * A null uid is ignored. Otherwise the service start is moved onto the IO dispatcher.
     */
    fun sendSessionWithUid(sessionUid: String?) {
        if ( sessionUid == null) return
        GlobalScope.launch(Dispatchers.IO) {
            sendSessionAction(sessionUid)
        }
    }


    /**
     * The first lambda runs on Realm's background thread with its own instance. There the session
     * is inserted, or replaced by primary key, and linked to the topic in the same transaction.
     * The callback then receives the copy loaded from the shared realm.
     */
    fun saveSession(session: SessionR, topic: TopicR, callback: (SessionR) -> Unit) {
        var sessionMineUid : String? = null
        POPRealmManager.realm.executeTransactionAsync( {
            sessionMineUid = it.copyToRealmOrUpdate(session).uid
            topic.addSessionSync(session, it)
        }, Realm.Transaction.OnSuccess {
            // The background block has already assigned sessionMineUid by the time OnSuccess runs,
            // and the session is loaded again from this thread's realm.
            callback(SessionR.findInDb(sessionMineUid!!, POPRealmManager.realm)!!)
        })
    }

    fun sendNotifs(topicUid : String) {
        POPNotificationManager.notifyUpdate()
    }

    /**
     * These are ready sessions of non-deleted topics in the "popshots" room. RealmQuery methods
     * change the query in place, so their return values can be ignored. Sorting by ctime
     * descending before distinct on topic_uid yields at most one session per topic. For example,
     * three sessions in topic A and two in topic B give two results.
     */
    val localSessionsReady: RealmResults<SessionR>
        get() {
            val realm = POPRealmManager.realm
            val realmQueryResults = realm.where(SessionR::class.java)
            realmQueryResults.equalTo("isSessionReady", true)
            //select only within not deleted topics
            realmQueryResults.equalTo("topic.is_deleted", false)
            //select only sessions of POPShots Room
            realmQueryResults.equalTo("topic.room.serverUid", "popshots")
            realmQueryResults.sort("ctime", Sort.DESCENDING)
            realmQueryResults.distinct("topic_uid")

            return realmQueryResults.findAll()
        }

    /**
     * This uses the same filter as localSessionsReady, but limit(10) caps the distinct topics at
     * ten.
     */
    val limitedLocalSessionsReady: RealmResults<SessionR>
        get() {
            val realm = POPRealmManager.realm
            val realmQueryResults = realm.where(SessionR::class.java)
            realmQueryResults.equalTo("isSessionReady", true)
            //select only within not deleted topics
            realmQueryResults.equalTo("topic.is_deleted", false)
            //select only sessions of POPShots Room
            realmQueryResults.equalTo("topic.room.serverUid", "popshots")
            realmQueryResults.sort("ctime", Sort.DESCENDING)
            realmQueryResults.distinct("topic_uid")
            realmQueryResults.limit(10)

            return realmQueryResults.findAll()
        }

    /**
     * These are ready sessions whose topic's room is anything but "popshots" and has at least one
     * contact. As with the local query, only one session per topic_uid remains.
     */
    val remoteSessionsReady: RealmResults<SessionR>
        get() {
            val realm = POPRealmManager.realm
            val realmQueryResults = realm.where(SessionR::class.java)
            realmQueryResults.equalTo("isSessionReady", true)
            //select only within not deleted topics
            realmQueryResults.equalTo("topic.is_deleted", false)
            //select only sessions outside the POPShots Room
            realmQueryResults.notEqualTo("topic.room.serverUid", "popshots")
            //select only sessions of rooms with contacts
            realmQueryResults.isNotEmpty("topic.room.contacts")
            realmQueryResults.sort("ctime", Sort.DESCENDING)
            realmQueryResults.distinct("topic_uid")

            return realmQueryResults.findAll()
        }

    /**
     * This uses the remote filter capped at ten results, for example ten of fifteen matching
     * topics, newest ctime first.
     */
    val limitedRemoteSessionsReady: RealmResults<SessionR>
        get() {
            val realm = POPRealmManager.realm
            val realmQueryResults = realm.where(SessionR::class.java)
            realmQueryResults.equalTo("isSessionReady", true)
            //select only within not deleted topics
            realmQueryResults.equalTo("topic.is_deleted", false)
            //select only sessions outside the POPShots Room
            realmQueryResults.notEqualTo("topic.room.serverUid", "popshots")
            //select only sessions of rooms with contacts
            realmQueryResults.isNotEmpty("topic.room.contacts")
            realmQueryResults.sort("ctime", Sort.DESCENDING)
            realmQueryResults.distinct("topic_uid")
            realmQueryResults.limit(10)

            return realmQueryResults.findAll()
        }

    /**
     * The thumbnail is stored as thumb content tied to the session's topic uid. The result is null
     * when topic_uid is null or the image content cannot be created.
     */
    fun createGroup(session: SessionR, thumbImage: Bitmap): GroupR? {
        session.topic_uid?.let {
            val imageContent = POPUploadManager.getInstance(context).createContentImage(thumbImage, it, FileType.thumb)
            imageContent?.let {
                return GroupR.initLocalGroup(session, imageContent.uid)
            }
        }
        return null
    }

    /**
     * The caller already owns stored image content, so no upload-manager call is made.
     */
    fun createGroup(session: SessionR, imageContentUid: String): GroupR? {
        return GroupR.initLocalGroup(session, imageContentUid)
    }

    fun addPOVVideo(group: GroupR, newPov: NewPov?): PovR? {
        return null
    }

    /**
     * The image point of view built from povContext replaces any point of view the group had.
     */
    fun addPOVImage(group: GroupR, povContext: PopContextR, newPov: NewPov?): PovR? {
        val pov = PovR.initPovImageLocal(povContext)
        group.pov = pov
        return pov
    }

    /**
     * The image content is created with an empty topic uid. If creation returns null, the group
     * keeps its old point of view and null is returned.
     */
    fun addPOVImage(group: GroupR, povImage: Bitmap, newPov: NewPov?): PovR? {
        val imageContent = POPUploadManager.getInstance(context).createContentImage(povImage, "", FileType.image)
        imageContent?.let {
            val pov2 = PovR.initPovImageLocal(imageContent.uid, context)
            group.pov = pov2
            return pov2
        }

        return null
    }


    fun addPOVMap(group: GroupR, newPov: NewPov?): PovR? {
        return null
    }

    fun addPOVDoc(group: GroupR, newPov: NewPov?): PovR? {
        return null
    }

    /**
     * Both branches assign group.pov and return it. A null htmlContentUid produces a web point of
     * view without an html reference.
     */
    fun addPOVWeb(group: GroupR, newPov: NewPov, thumbImageUid: String, htmlContentUid: String?): PovR? {
        htmlContentUid?.let {
            val povWeb = PovR.initPovWebLocal(group, newPov, it, thumbImageUid)
            group.pov = povWeb
            return group.pov
        }
        val povWeb = PovR.initPovWebLocal(group, newPov,null, thumbImageUid)
        group.pov = povWeb
        return group.pov


    }

    /**
     * The thumbnail is stored first, and if that fails nothing is attached. When htmlData is
     * present, an html page content is created and its uid, possibly null, is passed on.
     */
    fun addPOVWeb(group: GroupR, newPov: NewPov, thumbImage: Bitmap): PovR? {
        val imageContent = POPUploadManager.getInstance(context).createContentImage(thumbImage, "", FileType.thumb)
        imageContent?.let {
            val html = newPov.htmlData
            html?.let {
                val fileContent = POPUploadManager.getInstance(context).createContentHtmlPage(html, "")
                val pov2 = PovR.initPovWebLocal(group, newPov, fileContent?.uid, imageContent.uid)
                group.pov = pov2
                return pov2
            }
            // without html data the pov is attached with a null html reference
            val pov2 = PovR.initPovWebLocal(group, newPov, null, imageContent.uid)
            group.pov = pov2
            return pov2
        }

        return null
    }

    /**
     * The video is copied to a new path named by a fresh UUID, so the enrichment refers to its own
     * file. A null content_url becomes the text "null" through toString().
     */
    fun createDuplicateEnrichmentVideo( group: GroupR, px: Double, py: Double, color: String, content_url: String?, zIndex: Int, playOrder: Int) {

        val uuid = UUID.randomUUID().toString()
        FileUtils.getInstance(context).copyFile( content_url.toString(), FileUtils.getInstance(context).getVideoFileFullPath( uuid))
        val newUri = FileUtils.getInstance(context).getVideoFileFullPath( uuid)
        // The topic comes from the group's first session and that session's first topic. If either
        // list is empty or missing, the topic uid falls back to an empty string.
        val topic = group.session?.getOrNull(0)?.topic?.getOrNull(0)
        val topicUid = topic?.uid

        val contentVideo = POPUploadManager.getInstance(context).createContentVideo(newUri.toString(), topicUid ?:"", FileType.svideo)
        contentVideo?.let {
            EnrichmentR.initEnrichmentVideoLocal(group, px, py, color, contentVideo.uid, zIndex, playOrder)

        }

    }

    /**
     * Unlike the duplicate variant, this registers the file at content_url directly without
     * copying it.
     */
    fun createEnrichmentVideo( group: GroupR, px: Double, py: Double, color: String, content_url: String?, zIndex: Int, playOrder: Int) {

        val topic = group.session?.getOrNull(0)?.topic?.getOrNull(0)
        val topicUid = topic?.uid

        val contentVideo = POPUploadManager.getInstance(context).createContentVideo(content_url.toString(), topicUid ?:"", FileType.svideo)
        contentVideo?.let {
            EnrichmentR.initEnrichmentVideoLocal(group, px, py, color, contentVideo.uid, zIndex, playOrder)

        }

    }

    /**
     * The drawing becomes image content of type draw. The enrichment is created only when that
     * content exists, stacked at the given zIndex.
     */
    fun createEnrichmentDraw(group: GroupR, topicUid: String, contentImage: Bitmap, zIndex: Int) {

        val imageContent = POPUploadManager.getInstance(context).createContentImage(contentImage, topicUid, FileType.draw)
        imageContent?.let {
            EnrichmentR.initEnrichmentDrawLocal(group, imageContent.uid, zIndex)
        }
    }



    /**
     * All layout values go unchanged to EnrichmentR.initEnrichmentTextLocal. addMessage calls this
     * with fixed values.
     */
    fun createEnrichmentText(group: GroupR, px: Double, py: Double, width: Double, height: Double, color: String, content: String, style: String, size: Double, rot: Double, zIndex: Int, iSSpeech: Boolean, iSText: Boolean ) {

        EnrichmentR.initEnrichmentTextLocal(group, px, py, width, height, color, content, style, size, rot, zIndex, iSSpeech, iSText)
    }

    fun createEnrichmentEmoji(group: GroupR, id: String, px: Double, py: Double, color: String, size: Double, rot: Double, zIndex: Int) {

        // Note the argument order: size is passed ahead of color here, unlike this method's own
        // parameter list.
        EnrichmentR.initEnrichmentEmojiLocal(group, id, px, py, size, color, rot, zIndex)

    }

    /**
     * The result is null when the invite room or its topic cannot be created. The session is
     * returned and its send scheduled even if createGroup returns null, in which case it is never
     * marked sent or linked to the topic.
     */
    fun createInvitationLinkSession(message: String?, thumbImage: Bitmap, url: String, positionX: Double, positionY: Double, htmlData: String?, payload: String?, backgroundImage: Bitmap, realm : Realm) : SessionR? {
        // Creamos una room nueva para la nueva invitación
        val room = POPRoomManager.getInstance(context).createInviteRoom()
        room?.uid?.let { roomUid ->
            val topic = POPTopicManager.getInstance(context).createTopic(roomUid, realm)
            topic?.let{ topic ->
                val session = SessionR.initLocalSession(topic, TopicType.TopicWeb.type, context)
                session.topic_uid = topic.uid
                val group = createGroup(session, thumbImage)
                group?.let {
                    // POV
                    val newPov = NewPov().apply {
                        this.url = url
                        this.positionX = positionX
                        this.positionY = positionY
                        this.htmlData = htmlData
                        this.payload = payload
                    }
                    addPOVWeb(group, newPov, backgroundImage)
                    // MEnsaje
                    if ( !message.isNullOrBlank() ) this.addMessage(group, message)

                    // The status is set before addSessionSync, so the linked session is stored
                    // already marked sent.
                    session.status = SessionStatus.sent.type
                    topic.addSessionSync(session, realm)
                }
                sendSessionWithUid(session.uid)
                return session
            }
        }
        return null
    }


    /**
     * copyToRealmOrUpdate needs realm to be inside a write transaction, so callers must already
     * hold one on the realm they pass. The new contact gets its own invitation room, and that
     * single room uid is handed to createSession.
     */
    fun createInvitationSession( localContact: LocalContactR, message: String?, thumbImage: Bitmap, url: String, positionX: Double, positionY: Double, htmlData: String?, payload: String?, backgroundImage: Bitmap, realm: Realm){
        // Creamos un contacto nuevo
        ContactR.initFromLocalContact(localContact, realm)?.let{
            realm.copyToRealmOrUpdate(it)
            // Creamos una room nueva de invitacion entre los local user y el nuevo contacto creado
            val room = POPRoomManager.getInstance(context).createInvitationRoom(it, realm)
            room?.uid?.let{
                val roomsList = ArrayList<String>()
                roomsList.add(it)
                createSession(roomsList, message, thumbImage, url, positionX, positionY, htmlData, payload, backgroundImage, realm)
            }
        }

    }

    /**
     * Each room uid gets its own topic and session. Rooms whose createTopic returns null are
     * skipped, and every created session is scheduled for sending.
     */
    fun createSession( selectedRooms: ArrayList<String>, message: String?, thumbImage: Bitmap?, url: String, positionX: Double, positionY: Double, htmlData: String?, payload: String?, backgroundImage: Bitmap, realm : Realm){
        selectedRooms.forEach {
            POPTopicManager.getInstance(context).createTopic(it, realm)?.let{ topic ->
                val session = SessionR.initLocalSession(topic, TopicType.TopicWeb.type, context)
                session.topic_uid = topic.uid

                // With no thumbnail, a 1x1 ARGB_8888 bitmap stands in so that createGroup still
                // has an image to store.
                val tempThumbImage = thumbImage ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
                createGroup(session, tempThumbImage)?.let { group ->
                    // POV
                    val newPov = NewPov().apply {
                        this.url = url
                        this.positionX = positionX
                        this.positionY = positionY
                        this.htmlData = htmlData
                        this.payload = payload
                    }
                    addPOVWeb(group, newPov, backgroundImage)
                    // MEnsaje
                    if ( !message.isNullOrBlank() ) this.addMessage(group, message)

                    session.status = SessionStatus.sent.type
                    topic.addSessionSync(session, realm)
                }
                sendSessionWithUid(session.uid)
            }
        }
    }

    /**
     * The message is added as a text enrichment at position 0,0 with size 100 by 25, colour
     * "#FEE233", style "100", font size 10, no rotation and zIndex 102, with both flags false.
     */
    fun addMessage(group: GroupR, message: String) {
        getInstance(context).createEnrichmentText(group, 0.0, 0.0, 100.0, 25.0, "#FEE233", message, "100", 10.0, 0.0, 102, false, false)
    }

    /**
     * A popshot is a session without a message, sent to the single room returned by
     * initOrGetPOPShotsRoom.
     */
    fun createPopshot( thumbImage: Bitmap, url: String, positionX: Double, positionY: Double, htmlData: String?, payload: String?, backgroundImage: Bitmap, realm: Realm) {

        val room = POPRoomManager.getInstance(context).initOrGetPOPShotsRoom()
        room?.uid?.let{
            val roomsList = ArrayList<String>()
            roomsList.add(it)
            createSession(roomsList, null, thumbImage, url, positionX, positionY, htmlData, payload, backgroundImage, realm)
        }
    }

    /**
     * These are ready, unread sessions of non-deleted topics with some content. The nested groups
     * read as: enrichments non-empty, OR (point of view url non-empty AND non-null). A session
     * with one empty group and one group holding a text enrichment therefore matches.
     */
    val unreadSession: RealmResults<SessionR>
        get() {
            val realm = POPRealmManager.realm
            val realmQueryResults = realm.where(SessionR::class.java)
            //only sessions ready to read
            realmQueryResults.equalTo("isSessionReady", true)
            //select only within not deleted topics
            realmQueryResults.equalTo("topic.is_deleted", false)
            //only sessions with to_read true
            realmQueryResults.equalTo("to_readBoolean", true)
            //only sessions with enrichments or image POV
            realmQueryResults.and().beginGroup().isNotEmpty("groups.enrichments").or()
                    .beginGroup().isNotEmpty("groups.pov.url").and().isNotNull("groups.pov.url").endGroup().endGroup()

            return realmQueryResults.findAll()
        }

    /**
     * Sessions left in noNetwork status are found in a background transaction and passed to
     * sendSession. sendSession takes only their uid and reloads them on its own IO thread. Errors
     * from the transaction are swallowed by the OnError callback.
     */
    fun scanForNotSentSessionsAndSendIt() {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransactionAsync( {
                val query = it.where(SessionR::class.java)
                query.equalTo("status", SessionStatus.noNetwork.name)
                val result = query.findAll()

                result.forEach {
                    sendSession(it)
                }
            }, Realm.Transaction.OnError {
                // errors are ignored
            })
        }
    }
}
