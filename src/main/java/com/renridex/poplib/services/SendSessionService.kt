/*
 * Sends a locally stored session to the server from a background intent and writes the server's
 * reply back into Realm. onHandleIntent reads the session id and resend flag, then runs
 * sendSession on the Realm scheduler. sendSession works on an unmanaged copy: it sets the status,
 * checks the topic and the network, saves, and calls sendLocalSession, which uploads attached
 * contents before sendSessionAction posts the JSON for the topic type. Web and image replies are
 * parsed inside a Realm transaction by parseSessionWeb or parseSessionImage, which copy server
 * uids and dates onto the stored session, its pov, topic and room. The final status, send
 * listener, notifications and a SessionSentEvent follow in that order, and a thrown error marks
 * the session and its related sessions as sendingError.
 */
package com.renridex.poplib.services

import android.app.IntentService
import android.content.Intent
import android.os.Bundle
import com.renridex.poplib.helpers.DateUtils
import com.renridex.poplib.helpers.ImageLoader
import com.renridex.poplib.helpers.POPSchedulers
import com.renridex.poplib.manager.POPApiManager
import com.renridex.poplib.manager.POPNotificationManager
import com.renridex.poplib.manager.POPReachabilityManager
import com.renridex.poplib.manager.POPSessionManager
import com.renridex.poplib.manager.POPUploadManager
import com.renridex.poplib.manager.SessionSentData
import com.renridex.poplib.manager.SessionSentEvent
import com.renridex.poplib.model.realmPersisted.ContentR
import com.renridex.poplib.model.realmPersisted.SessionR
import com.renridex.poplib.model.realmPersisted.SessionStatus
import com.renridex.poplib.model.realmPersisted.TopicR
import com.renridex.poplib.model.realmPersisted.TopicType
import io.realm.Realm
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap
import io.reactivex.Completable
import io.reactivex.functions.Consumer

/**
 * Intents are queued and handled one at a time on the IntentService worker thread, each carrying a
 * session id under SESSION_SERVICE_KEY.
 */
class SendSessionService : IntentService("SendSessionService") {

    val TAG = SendSessionService.javaClass.name

    /**
     * Upserts the unmanaged session in one transaction, then moves the first topic's mtime forward
     * if needed.
     */
    private fun saveSessionToDb(session: SessionR, realm: Realm) {
        realm.executeTransaction({ realm ->
            val sessionInDb = realm?.copyToRealmOrUpdate(session)
            // When the topic mtime is earlier than the session ctime, the topic and its first room
            // take the ctime. For example, a topic mtime of 10:00 and a ctime of 10:05 gives both
            // 10:05. A missing topic or mtime makes the elvis yield 0, which is not below 0, so
            // nothing changes.
            if ((sessionInDb?.topic?.getOrNull(0)?.mtime?.compareTo(session.ctime) ?: 0) < 0) {
                sessionInDb?.topic?.getOrNull(0)?.room?.getOrNull(0)?.mtime = session.ctime
                sessionInDb?.topic?.getOrNull(0)?.mtime = session.ctime
            }
        })
    }

    /**
     * Builds the create-session payload, merging related sessions' rooms, posts it to the endpoint
     * for the topic type and stores server ids from web and image replies. Returns false for a
     * missing type or an error response, true otherwise.
     */
    private fun sendSessionAction(session: SessionR, realm: Realm): Boolean {
        val sessionType = session.type ?: return false
        val hasRelatedSessions = session.relatedSessions.size > 0

        // Runs before session.json is read, so any uid changes it makes are part of the payload.
        session.updateContentsUid(realm)
        for (relatedSession in session.relatedSessions) {
            relatedSession.updateContentsUid(realm)
        }

        var json = session.json

        if (hasRelatedSessions) {
            val mRooms = JSONArray()
            mRooms.put(session.roomsJson)
            for (relatedSession in session.relatedSessions) {
                if (session.status != SessionStatus.sent.name) relatedSession.roomsJson?.let { mRooms.put(it) }
            }

            // The single-room form is replaced only when at least one related room was added:
            // room, room_uid and track are dropped from root, and rooms carries every room. With
            // one session and two related sessions, rooms holds three entries. The payload must
            // contain a root object here.
            if (mRooms.length() > 1) {
                val root: JSONObject = json.optJSONObject("root")
                root.remove("room")
                root.remove("room_uid")
                root.remove("track")
                root.put("rooms", mRooms)
                json.put("root", root)
            }
        }

        // TopicType.valueOf throws for a name that is not an enum constant; the exception leaves
        // sendSession and reaches the doOnError handler in onHandleIntent.
        when (TopicType.valueOf(sessionType)) {
            TopicType.TopicWeb -> {
                var roomJson = session.roomForNewSession
                roomJson?.toString()

                // A room still waiting for invited users is created through the invitation route;
                // any other room, or a missing one, uses the plain web route.
                val useNewServerRoute = session.roomForNewSession?.isWaitingForInvitedUsers() == true

                val response = if (useNewServerRoute) {
                    POPApiManager.createSessionWebInvitation(json)
                } else {
                    POPApiManager.createSessionWeb(json)
                }

                // On success, pending uploads are started, then the reply is parsed as one result
                // or, for a results array, entry by entry in a single transaction so all entries
                // are written together.
                if (response.error == null) {
                    POPUploadManager.getInstance(applicationContext).startUploads()
                    if (response.result != null) {
                        realm.executeTransaction { realm -> parseSessionWeb(response.result!!, session.uid!!, realm) }
                    } else if (response.results != null){
                        realm.executeTransaction { realm ->
                            response.results!!.let {
                                val len = it.length()
                                for (i in 0 until len) {
                                    val jsonObject: JSONObject = it.getJSONObject(i)
                                    parseSessionWeb(jsonObject, session.uid!!, realm)
                                }
                            }
                        }
                    }
                } else {
                    return false
                }
            }

            // Same handling as the web case, but replies go through parseSessionImage, which also
            // updates the context and moves the cached image key.
            TopicType.TopicImage -> {
                val response = POPApiManager.createSessionImage(json)

                if (response.error == null) {
                    POPUploadManager.getInstance(applicationContext).startUploads()
                    if (response.result != null) {
                        realm.executeTransaction { realm -> parseSessionImage(response.result!!, session.uid!!, realm) }
                    } else if (response.results != null){
                        realm.executeTransaction { realm ->
                            response.results!!.let {
                                val len = it.length()
                                for (i in 0 until len) {
                                    val jsonObject: JSONObject = it.getJSONObject(i)
                                    parseSessionImage(jsonObject, session.uid!!, realm)
                                }
                            }
                        }
                    }
                } else return false
            }

            TopicType.TopicMap -> {
                val response = POPApiManager.createSessionMap(json)
                // Map, document and video sessions count as sent only when a result is present and
                // no error is set; their reply is not written back to Realm.
                if (response.result == null || response.error != null) return false

                response.result!!.get("uid").toString().let {  }
            }

            TopicType.TopicDoc -> {
                val response = POPApiManager.createSessionDoc(json)
                if (response.result == null || response.error != null) return false

                response.result!!.get("uid").toString().let {  }
            }

            TopicType.TopicVideo -> {
                val response = POPApiManager.createSessionVideo(json)
                if (response.result == null || response.error != null) return false

                response.result!!.get("uid").toString().let {  }
            }
        }
        return true
    }

    /**
     * Opens its own Realm instance and sets sendingError on the session and every related session
     * in one transaction. An unknown id changes nothing.
     */
    fun markSessionInError(sessionId:String) {
        Realm.getDefaultInstance().use { realm ->
            val sessionToDelete = SessionR.findInDb(sessionId, realm)
            realm.executeTransaction({ realm ->
                sessionToDelete?.status = SessionStatus.sendingError.name
                sessionToDelete?.relatedSessions?.let {
                    for (sessionInDb in it) {
                        sessionInDb.status = SessionStatus.sendingError.name
                    }
                }
            })
        }
    }

    /**
     * A missing intent, extras bundle or session id ends the call with no change.
     */
    override fun onHandleIntent(intent: Intent?) {
        intent ?: return
        val extras: Bundle = intent.extras ?: return
        val sessionId = extras.getString(SESSION_SERVICE_KEY) ?: return
        val resending = extras.getBoolean(SESSION_RESENDING_KEY)

        // Exceptions thrown inside sendSession pass through doOnError, which marks the session in
        // error, and are then printed by the subscribe error callback. The boolean result is
        // discarded, so a false return is not treated as an error here. The outer catch covers
        // exceptions raised while building or subscribing the chain.
        try {
            Completable.fromAction { sendSession(sessionId, resending) }
                    .subscribeOn(POPSchedulers.realmSch())
                    .observeOn(POPSchedulers.realmSch())
                    .doOnError(Consumer { markSessionInError(sessionId) })
                    .subscribe({ }, { it.printStackTrace() })

        } catch (e: Exception) {
            e.printStackTrace()
            markSessionInError(sessionId)
        }
    }

    /**
     * Applies a create-image reply to the stored session inside the caller's transaction. The
     * session must exist, because the lookup is forced non-null.
     */
    fun parseSessionImage(responseJson :JSONObject, s_uid: String, it: Realm) {

        val trackingId = responseJson.optString("tracking_id")
        // When present, the reply's tracking_id names the session it belongs to, so each entry of
        // a results array finds its own session; otherwise the sending session's uid is used.
        // optString returns an empty string for a missing key, so the blank check covers both
        // cases.
        val uId: String = if (trackingId.isNullOrBlank()) s_uid else trackingId
        val sessionInDb = SessionR.findInDb(uId, it)!!
        val sessionResponseUid = responseJson.optString("uid")
        sessionInDb.uidServer = sessionResponseUid

        val ctimeString = responseJson.optString("ctime")
        if (!ctimeString.isNullOrBlank()) {
            val ctime = DateUtils.convertToDate(ctimeString)
            ctime?.let {
                sessionInDb.ctime = java.sql.Date(it.time)
            }
        }

        // Same forward-only mtime rule as saveSessionToDb, now using the server ctime just stored.
        if ((sessionInDb.topic?.getOrNull(0)?.mtime?.compareTo(sessionInDb.ctime) ?: 0) < 0) {
            sessionInDb.topic?.getOrNull(0)?.mtime = sessionInDb.ctime
            sessionInDb.topic?.getOrNull(0)?.room?.getOrNull(0)?.mtime = sessionInDb.ctime
        }

        val cTopicUid = responseJson.optJSONObject("new")

        // A context uid under new.context marks the pov's context as known to the server.
        val contextUidString = cTopicUid?.optJSONObject("context")?.optString("uid")
        if (!contextUidString.isNullOrBlank()) {
            sessionInDb.pov?.context?.uidServer = contextUidString
            sessionInDb.pov?.context?.isLocal = false
        }

        // The first pov uid is applied only when the stored pov has no server uid yet, so an
        // existing one is kept.
        val povUidString = cTopicUid?.optJSONArray("povs")?.getJSONObject(0)?.optString("uid")

        if (!povUidString.isNullOrBlank()) {
            val povInDb = sessionInDb.pov
            povInDb?.run {
                if (povInDb.uidServer.isNullOrEmpty()) this.uidServer = povUidString
            }
        }

        // The room uid comes from new.room.uid, falling back to new.topic.room_uid. It is written,
        // together with the room dates, only to a room that is still only local, and those dates
        // are read only from new.room.
        val roomJson = cTopicUid?.optJSONObject("room")
        var roomUidString = roomJson?.optString("uid")

        if (roomUidString.isNullOrBlank()) {
            roomUidString = cTopicUid?.optJSONObject("topic")?.optString("room_uid")
        }
        if (!roomUidString.isNullOrBlank()) {
            val roomInDb = sessionInDb.topic?.getOrNull(0)?.room?.getOrNull(0)
            if (roomInDb?.isOnlyLocal() == true) {
                roomInDb.serverUid = roomUidString
                roomInDb.isLocal = false
                roomJson?.run {
                    var dateString = roomJson.optString("ctime")
                    if (!dateString.isNullOrBlank()) {
                        DateUtils.convertToDate(dateString)?.let {
                            roomInDb.ctime = java.sql.Date(it.time)
                        }
                    }

                    dateString = roomJson.optString("mtime")
                    if (!dateString.isNullOrBlank()) {
                        DateUtils.convertToDate(dateString)?.let {
                            roomInDb.mtime = java.sql.Date(it.time)
                        }
                    }
                }


            }
        }

        // The topic uid comes from new.topic.uid, else new.topic_uid.
        val infoTopicJson = cTopicUid?.optJSONObject("topic")
        var topicUidString = infoTopicJson?.optString("uid")

        if (topicUidString.isNullOrBlank()) {
            topicUidString = cTopicUid?.optString("topic_uid")
        }

        // The topic is switched to server state only if it is only local.
        if (!topicUidString.isNullOrBlank()) {
            val topicInDb = sessionInDb.topic?.getOrNull(0)
            if (topicInDb?.isOnlyLocal() == true) {
                topicInDb.uidServer = topicUidString
                topicInDb.isLocal = false
            }

            // The topic and first-room mtimes are set from the reply ctime whenever a topic uid
            // was found, whether or not the topic was switched.
            val dateString = responseJson.optString("ctime")
            if (!dateString.isNullOrBlank()) {
                DateUtils.convertToDate(dateString)?.let {
                    topicInDb?.mtime = java.sql.Date(it.time)
                    topicInDb?.room?.getOrNull(0)?.mtime = java.sql.Date(it.time)
                }
            }
        }

        // A cached image stored under the local session uid is moved to the server uid, so later
        // lookups by server uid find it.
        if (ImageLoader.isImageForKeyAvailable(sessionInDb.uid)) {
            ImageLoader.changeKey(sessionInDb.uid, sessionResponseUid)
        }
    }

    /**
     * Applies a create-web reply like parseSessionImage, with these differences: a missing session
     * ends quietly, a private invitation id is recorded, the context is not touched, the topic uid
     * has an extra top-level fallback, the topic is always switched to server state, and no image
     * key is moved.
     */
    fun parseSessionWeb(responseJson :JSONObject, s_uid: String, it: Realm) {

        val trackingId = responseJson.optString("tracking_id")
        val uId: String = if (trackingId.isNullOrBlank()) s_uid else trackingId
        val sessionUid = responseJson.optString("uid")
        val sessionInDb = SessionR.findInDb(uId, it) ?: return
        sessionInDb.uidServer = sessionUid

        // dops.use_private_invitation is stored only when non-blank, so an existing invitation id
        // is not erased by an empty value.
        val invitationId = responseJson.optJSONObject("dops")?.optString("use_private_invitation")
        if (!invitationId.isNullOrBlank()) {
            sessionInDb.invitationId = invitationId
        }

        val ctimeString = responseJson.optString("ctime")
        if (!ctimeString.isNullOrBlank()) {
            val ctime = DateUtils.convertToDate(ctimeString)
            ctime?.let {
                sessionInDb.ctime = java.sql.Date(it.time)
            }
        }

        if ((sessionInDb.topic?.getOrNull(0)?.mtime?.compareTo(sessionInDb.ctime) ?: 0) < 0) {
            sessionInDb.topic?.getOrNull(0)?.mtime = sessionInDb.ctime
            sessionInDb.topic?.getOrNull(0)?.room?.getOrNull(0)?.mtime = sessionInDb.ctime
        }

        val cTopicUid = responseJson.optJSONObject("new")

        val povUidString = cTopicUid?.optJSONArray("povs")?.getJSONObject(0)?.optString("uid")

        if (!povUidString.isNullOrBlank()) {
            val povInDb = sessionInDb.pov
            povInDb?.run {
                if (povInDb.uidServer.isNullOrEmpty()) this.uidServer = povUidString
            }
        }

        val roomJson = cTopicUid?.optJSONObject("room")
        var roomUidString = roomJson?.optString("uid")

        if (roomUidString.isNullOrBlank()) {
            roomUidString = cTopicUid?.optJSONObject("topic")?.optString("room_uid")
        }
        if (!roomUidString.isNullOrBlank()) {
            val roomInDb = sessionInDb.topic?.getOrNull(0)?.room?.getOrNull(0)
            if (roomInDb?.isOnlyLocal() == true) {
                roomInDb.serverUid = roomUidString
                roomInDb.isLocal = false
                roomJson?.run {
                    var dateString = roomJson.optString("ctime")
                    if (!dateString.isNullOrBlank()) {
                        DateUtils.convertToDate(dateString)?.let {
                            roomInDb.ctime = java.sql.Date(it.time)
                        }
                    }

                    dateString = roomJson.optString("mtime")
                    if (!dateString.isNullOrBlank()) {
                        DateUtils.convertToDate(dateString)?.let {
                            roomInDb.mtime = java.sql.Date(it.time)
                        }
                    }
                }


            }
        }

        val infoTopicJson = cTopicUid?.optJSONObject("topic")
        var topicUidString = infoTopicJson?.optString("uid")

        if (topicUidString.isNullOrBlank()) {
            topicUidString = cTopicUid?.optString("topic_uid")
        }
        if (topicUidString.isNullOrBlank()) {
            topicUidString = responseJson.optString("topic_uid")
        }

        if (!topicUidString.isNullOrBlank()) {
            val topicInDb = sessionInDb.topic?.getOrNull(0)
            topicInDb?.uidServer = topicUidString
            topicInDb?.isLocal = false

            // The session's own topic_uid now holds the server topic uid, the same field
            // sendSession uses to look up the topic.
            sessionInDb.topic_uid = topicUidString

            val dateString = responseJson.optString("ctime")
            if (!dateString.isNullOrBlank()) {
                DateUtils.convertToDate(dateString)?.let {
                    topicInDb?.mtime = java.sql.Date(it.time)
                    topicInDb?.room?.getOrNull(0)?.mtime = java.sql.Date(it.time)
                }
            }
        }
    }


    /**
     * Uploads the session's contents first and calls sendSessionAction only when the upload step
     * reports success; otherwise returns false without posting the session.
     */
    fun sendLocalSession(session: SessionR, realm: Realm): Boolean {

        val resultUploadOk = sendLocalSessionUploadContents(session, realm)

        if (resultUploadOk) {
            val resultAction = sendSessionAction(session, realm)
            return resultAction
        } else {
            return false
        }
    }

    /**
     * Collects the first group's content, the pov's contents and each enrichment's content, then
     * uploads those not yet acknowledged. A session with no group or no pov returns false.
     */
    fun sendLocalSessionUploadContents(session: SessionR, realm: Realm): Boolean {

        val contentsToUpload = ArrayList<ContentR>()
        val relatedContentsToUpload = HashMap<ContentR, ArrayList<ContentR?>>()

        val groupAt = session.groups?.getOrNull(0) ?: return false
        val contentToUpload = groupAt.getContentsToUpload(realm)

        if (session.relatedSessions.size > 0 && contentToUpload != null) {

            val relatedContentToUpload = arrayListOf<ContentR?>().apply {
                for (relatedSession in session.relatedSessions) {
                    relatedSession.groups?.getOrNull(0)?.getContentsToUpload(realm)?.let { add(it) }
                }
            }

            relatedContentsToUpload[contentToUpload] = relatedContentToUpload
        }

        if (contentToUpload != null) contentsToUpload.add(contentToUpload)

        val pov = session.pov ?: return false
        val povContentsToUpload = pov.getContentsToUpload(realm)
        povContentsToUpload?.let { contentsToUpload.addAll(it) }


        for (enrichment in groupAt.enrichments) {
            enrichment?.let {
                val enrichmentContentToUpload = it.getContentToUpload(realm)

                if (enrichmentContentToUpload != null) {

                    contentsToUpload.add(enrichmentContentToUpload)
                }
            }
        }

        // With nothing collected, the upload step counts as successful.
        var countContents = contentsToUpload.size

        if (countContents == 0) {
            return true
        }

        var resultUploadOk = true
        for (content in contentsToUpload) {
            // Acknowledged contents are skipped and count as done.
            if (content.isAcknowledged) {
                countContents--
                continue
            }

            val resultUpload = POPUploadManager
                    .getInstance(applicationContext)
                    .uploadContent(content, realm)

            // The upload call runs before the && is evaluated, so every remaining content is still
            // attempted after a failure. Example: with three contents, the first acknowledged and
            // the next two returning true then false, countContents goes 3, 2, 1, 0 and the result
            // is false.
            resultUploadOk = resultUploadOk && resultUpload
            countContents--

            if (countContents == 0) {
                return resultUploadOk
            }
        }
        return resultUploadOk
    }

    /**
     * Runs one send attempt for a stored session and returns whether it succeeded. Depending on
     * the path, the status moves from sending or resending to noNetwork, invalidSession,
     * sendingError or waitingForUpload.
     */
    fun sendSession(sessionId: String, resending:Boolean = false): Boolean {

        var statusSession = SessionStatus.sending
        Realm.getDefaultInstance().use { realm ->
            val session = SessionR.findInDb(sessionId, realm) ?: return false
            // so we work in a unmanaged copy
            val sessionCopy = realm.copyFromRealm(session)

            // A session that already has a server uid was sent before, so success is reported
            // without sending again.
            if (!sessionCopy.uidServer.isNullOrBlank()) return true

            // A session already in an in-flight state is only re-saved and reported as false, so a
            // second intent for the same id starts no second send.
            if (sessionCopy.status.equals(SessionStatus.sending.name)
                    || sessionCopy.status.equals(SessionStatus.waitingForUpload.name)
                    || sessionCopy.status.equals(SessionStatus.resending.name)) {

                saveSessionToDb(sessionCopy, realm)
                return false
            }

            // The status for this attempt is set on the copy and its related sessions and reaches
            // Realm with the next saveSessionToDb.
            statusSession = if (resending) SessionStatus.resending else SessionStatus.sending

            sessionCopy.status = statusSession.name

            sessionCopy.relatedSessions.let {
                for (sessionInDb in it) {
                    sessionInDb.status = statusSession.name
                }
            }

            // topic_uid must be set, since a null value throws and is handled as an error by
            // onHandleIntent. A uid that matches no stored topic marks the session invalidSession
            // and stops the attempt.
            val topicUid = sessionCopy.topic_uid
            val topic = TopicR.findInDb(topicUid!!, realm)

            if (topic == null) {
                sessionCopy.status = SessionStatus.invalidSession.name
                saveSessionToDb(sessionCopy, realm)
                return false
            }

            // When offline, the session and related sessions are marked noNetwork and ready, the
            // listener is told true, and everything is saved without sending; the call still
            // returns false.
            if (!POPReachabilityManager.isNetworkAvailable(applicationContext)) {
                sessionCopy.status = SessionStatus.noNetwork.name
                sessionCopy.isSessionReady = true

                sessionCopy.relatedSessions.forEach {
                    it.status = SessionStatus.noNetwork.name
                    it.isSessionReady = true
                }

                var sessionSendListener = POPSessionManager.getInstance(applicationContext).sessionSendListener
                sessionSendListener?.invoke(sessionCopy, true)

                POPNotificationManager.notifyUpdate()
                POPNotificationManager.notifyTopicUpdate(topic.uid)

                saveSessionToDb(sessionCopy, realm)
                return false
            }

            // Saving the sending status before the network calls lets the in-flight check above
            // see it during the send.
            saveSessionToDb(sessionCopy, realm)

            // The managed object is fetched again so the final status is written to Realm and not
            // only to the unmanaged copy that sendLocalSession works on.
            val sessionInDb = SessionR.findInDb(sessionCopy.uid!!, realm)
            var resultSendSession = true

            // When the first room's server uid equals popshots, the upload and post are skipped
            // and the attempt counts as successful.
            var roomServerUid = sessionInDb?.topic?.getOrNull(0)?.room?.getOrNull(0)?.serverUid
            if (roomServerUid != "popshots") {
                resultSendSession = sendLocalSession(sessionCopy, realm)
            }

            // Read-only snapshot of the result for use inside the transaction lambda.
            val resultSendSessionCopy = resultSendSession
            // The isValid check skips the update if the stored session no longer exists.
            sessionInDb?.let { session ->
                realm.executeTransaction({ realm ->
                    if (session.isValid) {
                        if (!resultSendSessionCopy) {
                            session.status = SessionStatus.sendingError.name
                            session.relatedSessions.forEach {
                                it.status = SessionStatus.sendingError.name
                            }
                        } else {
                            session.isSessionReady = true
                            // A session already marked sent keeps that status and its related
                            // sessions are left unchanged; otherwise all of them become ready and
                            // waitingForUpload.
                            if (session.status != SessionStatus.sent.name) {
                                session.status = SessionStatus.waitingForUpload.name
                                session.relatedSessions.forEach {
                                    it.isSessionReady = true
                                    it.status = SessionStatus.waitingForUpload.name
                                }
                            }
                        }
                    }
                })
            }

            // The listener receives the unmanaged copy and the send result.
            var sessionSendListener = POPSessionManager.getInstance(applicationContext).sessionSendListener
            sessionSendListener?.invoke(sessionCopy, resultSendSession)

            POPNotificationManager.notifyUpdate()
            POPNotificationManager.notifyTopicUpdate(topic.uid)

            // SessionSentEvent is posted on the default EventBus with the local session uid after
            // every attempt that gets this far, whether it failed or succeeded.
            sessionCopy.uid?.let {
                EventBus.getDefault().post(SessionSentEvent(SessionSentData(it)))
            }
            return resultSendSession
        }
    }

    /**
     * Intent extra keys for the session id string and the resending boolean; Bundle.getBoolean
     * returns false when the flag is absent.
     */
    companion object {
        const val SESSION_SERVICE_KEY = "SESSION_SERVICE_KEY"
        const val SESSION_RESENDING_KEY = "SESSION_RESENDING_KEY"
    }
}
