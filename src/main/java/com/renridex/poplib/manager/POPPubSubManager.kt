package com.renridex.poplib.manager

import android.content.Context
import com.renridex.poplib.helpers.SingletonHolder
import com.renridex.poplib.model.realmPersisted.ContactR
import okhttp3.Call
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Live updates through the pub/sub service: the user's channel (its account uid) and one channel
 * per room (its server uid). What arrives starts the matching sync, or tells the screens that a
 * member is writing.
 */
class POPPubSubManager private constructor(context: Context) {
    private val TAG = POPPubSubManager::class.java.simpleName
    /**
     * The private constructor means instances come only through this companion.
     */
    companion object : SingletonHolder<POPPubSubManager, Context>(::POPPubSubManager) {
        val PUBSUB_URL = POPApiManager.hostUrl("https://pubsub.chat-service.example/")
    }

    val context = context
    var roomSubscribed = ArrayList<String>()
    private var userChannel: String? = null

    private val client = OkHttpClient.Builder().readTimeout(30, TimeUnit.SECONDS).build()
    private val publisher = Executors.newSingleThreadExecutor()
    /** The thread listening while any channel is registered, and its request under way. */
    private var listener: Thread? = null
    private var listening: Call? = null
    /** Where listening goes on from, in all that the service has had published. */
    private var cursor: Int? = null

    fun registerToPubSub(uid: String) {
        synchronized(this) { userChannel = uid }
        listen()
    }

    fun unRegisterAllChannels() {
        synchronized(this) {
            userChannel = null
            roomSubscribed.clear()
        }
        listen()
    }

    /**
     * Listens to the room and syncs it up to latestSavePoint (0: only if it was never synced).
     */
    private fun registerRoomToPubSub(uid: String, latestSavePoint: Int) {
        synchronized(this) {
            if (!roomSubscribed.contains(uid)) roomSubscribed.add(uid)
        }
        listen()
        POPSyncManager.getInstance(context).syncRoom(latestSavePoint, uid)
    }

    fun registerRoomsToPubSub(uids: List<String>) {
        uids.forEach { registerRoomToPubSub(it, 0) }
    }

    fun checkRoomRegistered(uid: String, latestSavePoint: Int = 0) {
        registerRoomToPubSub(uid, latestSavePoint)
    }

    /**
     * Registers the direct room of the contact.
     */
    fun checkContactRegistered(contact: ContactR, latestSavePoint: Int) {
        POPRoomManager.getInstance(context).getRoom(contact)?.serverUid?.let { checkRoomRegistered(it, latestSavePoint) }
    }

    fun unregisterRoomToPubSub(uid: String) {
        synchronized(this) { roomSubscribed.remove(uid) }
        listen()
    }

    /**
     * Tells the room's members that the user is writing.
     */
    fun sendWriteMessage(roomUid: String) {
        val message = JSONObject()
            .put("type", "write")
            .put("user_uid", POPAuthManager.getInstance(context).uid)
            .put("room_uid", roomUid)
        val body = JSONObject().put("channel", roomUid).put("message", message)
        publisher.execute {
            try {
                val request = Request.Builder()
                    .url(PUBSUB_URL + "publish")
                    .post(RequestBody.create(MediaType.parse("application/json"), body.toString()))
                    .build()
                client.newCall(request).execute().close()
            } catch (e: IOException) {
                // a writing indicator that does not go out is not sent again
            }
        }
    }

    fun shutdown() {
        unRegisterAllChannels()
    }

    private fun channels(): List<String> = listOfNotNull(userChannel) + roomSubscribed

    /**
     * Starts listening if a channel is registered; a request under way is dropped, so the next one
     * asks for the channels as they are now.
     */
    @Synchronized
    private fun listen() {
        listening?.cancel()
        if (listener == null && channels().isNotEmpty()) {
            // The first time, what is published from now on is heard, even before the thread asks.
            if (cursor == null) cursor = try {
                subscribe(channels()).execute().use { JSONObject(it.body()!!.string()).getInt("cursor") }
            } catch (e: Exception) {
                null
            }
            listener = Thread({ poll() }, "pubsub").apply {
                isDaemon = true
                start()
            }
        }
    }

    /**
     * What is published to the channels from the cursor on; without a cursor, the cursor to go on
     * from.
     */
    private fun subscribe(channels: List<String>): Call {
        val query = "channels=" + URLEncoder.encode(channels.joinToString(","), "UTF-8") +
                (cursor?.let { "&cursor=$it" } ?: "")
        return client.newCall(Request.Builder().url(PUBSUB_URL + "subscribe?" + query).build())
    }

    private fun poll() {
        while (true) {
            val call = synchronized(this) {
                val channels = channels()
                if (channels.isEmpty()) {
                    listener = null
                    return
                }
                subscribe(channels).also { listening = it }
            }
            try {
                val answer = call.execute().use { JSONObject(it.body()!!.string()) }
                synchronized(this) { cursor = answer.getInt("cursor") }
                val messages = answer.getJSONArray("messages")
                for (i in 0 until messages.length()) {
                    receive(messages.getJSONObject(i).getJSONObject("message"))
                }
            } catch (e: Exception) {
                // Dropped for new channels: ask again at once; the service unreachable: a bit later.
                if (!call.isCanceled) Thread.sleep(1000)
            }
        }
    }

    private fun receive(message: JSONObject) {
        val syncManager = POPSyncManager.getInstance(context)
        when (message.optString("type")) {
            "account" -> syncManager.syncAccount(message.getInt("save_point")) {}
            "room" -> syncManager.syncRoom(message.getInt("save_point"), message.getString("room_uid"))
            "topic" -> syncManager.syncTopic(message.getInt("save_point"), message.getString("topic_uid"))
            "write" -> {
                val userUid = message.getString("user_uid")
                if (userUid != POPAuthManager.getInstance(context).uid) {
                    EventBus.getDefault().post(POPNotificationManager.WriteMessageEvent(userUid, message.getString("room_uid")))
                }
            }
        }
    }
}
