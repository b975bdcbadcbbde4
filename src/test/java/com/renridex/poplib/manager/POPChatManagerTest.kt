/*
 * Drives two chat accounts through the backend. Three numbers are signed up with ChatPhone, and
 * the account signed up last adds the other two as contacts, creates a direct room and a group
 * room, and sends a text and then a link carrying a page picture. Rooms and messages become usable
 * only after the server has answered, so each step waits with phone.await for a server uid.
 * Writing indicators are checked in both directions over the pub/sub service, with PubSubChannel
 * acting as the other member's device. Finally the test logs in as Bob's number and checks the
 * rooms, members, messages and downloaded picture that account receives.
 */
package com.renridex.poplib.manager

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import com.renridex.poplib.helpers.ImageLoader
import com.renridex.poplib.model.realmPersisted.DownloadR
import com.renridex.poplib.model.realmPersisted.RoomR
import io.realm.Realm
import okhttp3.OkHttpClient
import okhttp3.Request
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class POPChatManagerTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun roomsMessagesALinkWithItsPictureAndTheWritingIndicatorReachTheOtherAccount() {
        val phone = ChatPhone(app)
        // signUp returns each account's uid. The asserts below expect ann, signed up last, to be
        // the account that sends until logIn switches numbers.
        val bob = phone.signUp("+33611000002")
        val carol = phone.signUp("+33611000003")
        val ann = phone.signUp("+33611000001")

        // Ann adds Bob and Carol by their numbers; their contacts reach her through the account sync.
        POPApiManager.addContact("+33611000002") { _, _ -> }
        POPApiManager.addContact("+33611000003") { _, _ -> }
        // The addContact callbacks are ignored. The test waits instead until both contacts can be
        // found locally, since they only arrive through the account sync.
        phone.await { phone.contact(bob) != null && phone.contact(carol) != null }

        val chat = POPChatManager.getInstance(app)
        val realm = POPRealmManager.realm
        lateinit var direct: RoomR
        lateinit var group: RoomR
        // Both rooms are created in one transaction. At first they exist only locally and have no
        // serverUid until the server answers.
        realm.executeTransaction { r ->
            direct = chat.createEmptyDirectRoom(phone.contact(bob)!!, r)!!
            group = chat.createEmptyRoom("Trip", arrayListOf(phone.contact(bob)!!, phone.contact(carol)!!), r)!!
        }
        // The same RoomR objects are checked again on each await pass until both carry the uid the
        // server assigned.
        phone.await { direct.serverUid != null && group.serverUid != null }
        val directUid = direct.serverUid!!
        val groupUid = group.serverUid!!

        // A text, then a link with the picture of its page, as the chat input sends them.
        val picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        // The null arguments are the link fields that the next call fills: an address, two
        // numbers, the page HTML and a picture. With all of them null, this is a plain text
        // message.
        realm.executeTransaction { r -> chat.sendMessage(direct, "Hello Bob", null, null, null, null, null, null, r) }
        realm.executeTransaction { r ->
            chat.sendMessage(direct, "Look at this", "https://news.example/story-1", 0.5, 0.2,
                "<html><body>Story</body></html>", null, picture, r)
        }
        // A message has a uidServer only after the server has accepted it, so a count of 2 means
        // both the text and the link went through.
        phone.await { chat.getSessions(directUid, false, realm).count { it.uidServer != null } == 2 }

        // Bob writing in the room reaches Ann's screens; Ann writing reaches Bob's channel.
        val writing = ArrayList<POPNotificationManager.WriteMessageEvent>()
        val listener = object {
            @Subscribe
            fun on(event: POPNotificationManager.WriteMessageEvent) { synchronized(writing) { writing.add(event) } }
        }
        EventBus.getDefault().register(listener)
        // The test waits until the manager lists the direct room among its subscribed channels, so
        // that Bob's indicator is published to a channel that is already being listened to.
        phone.await { POPPubSubManager.getInstance(app).roomSubscribed.contains(directUid) }
        // Building the channel fetches the current cursor, so this device reads only messages
        // published after this point.
        val bobsChannel = PubSubChannel(directUid)
        bobsChannel.publish(JSONObject().put("type", "write").put("user_uid", bob).put("room_uid", directUid))
        phone.await { synchronized(writing) { writing.any { it.userUid == bob && it.roomUid == directUid } } }
        EventBus.getDefault().unregister(listener)
        POPPubSubManager.getInstance(app).sendWriteMessage(directUid)
        // sendWriteMessage publishes ann's indicator. nextWriting skips Bob's own indicator
        // published above and returns the first indicator written by someone else.
        assertEquals(ann, bobsChannel.nextWriting(except = bob).getString("user_uid"))

        // From here on the test acts as Bob. POPRealmManager.realm is read again after logIn, and
        // that instance is used for his queries.
        phone.logIn("+33611000002")
        val rooms = POPRoomManager.getInstance(app)
        val bobRealm = POPRealmManager.realm
        // The group counts as complete for Bob only when it lists two other members, ann and
        // carol.
        phone.await { rooms.getRoom(directUid) != null && rooms.getRoom(groupUid)?.contacts?.size == 2 }
        assertEquals(ann, rooms.getRoom(directUid)!!.directRoomOtherContributor()?.uid)
        assertEquals("Trip", rooms.getRoom(groupUid)!!.name)
        assertEquals(setOf(ann, carol), rooms.getRoom(groupUid)!!.contacts.map { it.uid }.toSet())

        // The test waits for the link message, then checks the text message among the same
        // sessions.
        phone.await { chat.getSessions(directUid, false, bobRealm).any { it.povUrl == "https://news.example/story-1" } }
        val sessions = chat.getSessions(directUid, false, bobRealm)
        assertTrue(sessions.any { it.message == "Hello Bob" })
        val link = sessions.first { it.povUrl == "https://news.example/story-1" }
        assertEquals("Look at this", link.message)
        // The link's picture was uploaded by Ann and is downloaded for Bob.
        val pictureUid = link.imageUid!!
        // The picture's DownloadR is looked up by its image uid. Once isDownloaded is true,
        // ImageLoader must have the image under that same key.
        phone.await { DownloadR.findInDb(pictureUid, Realm.getDefaultInstance())?.isDownloaded == true }
        assertTrue(ImageLoader.isImageForKeyAvailable(pictureUid))
    }

    /** A member's own device on a room's channel, through the pub/sub service. */
    private class PubSubChannel(private val channel: String) {
        private val client = OkHttpClient()
        /**
         * The stream position is fetched once, when the channel is built, by listening without a
         * cursor. Every later read starts from it.
         */
        private var cursor = listen(null).getInt("cursor")

        /**
         * Sends a GET to PUBSUB_URL's subscribe endpoint for this channel and adds the cursor
         * parameter only when one is given. The body is parsed as JSON and the response is closed
         * by use.
         */
        private fun listen(from: Int?): JSONObject {
            val url = POPPubSubManager.PUBSUB_URL + "subscribe?channels=$channel" + (from?.let { "&cursor=$it" } ?: "")
            return client.newCall(Request.Builder().url(url).build()).execute().use { JSONObject(it.body()!!.string()) }
        }

        /**
         * Posts a JSON body holding the channel name and the message to PUBSUB_URL's publish
         * endpoint. The response is closed without being read.
         */
        fun publish(message: JSONObject) {
            val body = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"),
                JSONObject().put("channel", channel).put("message", message).toString())
            client.newCall(Request.Builder().url(POPPubSubManager.PUBSUB_URL + "publish").post(body).build()).execute().close()
        }

        /** The next writing indicator of someone else on the channel. */
        fun nextWriting(except: String): JSONObject {
            // Loops until a match is found. Each round listens from the cursor, moves the cursor
            // forward and scans the batch in order. For example, with except = bob and a batch
            // holding Bob's write followed by ann's, Bob's is skipped and ann's is returned.
            // Messages of any other type are skipped. If no such message ever arrives, the loop
            // does not end.
            while (true) {
                val answer = listen(cursor)
                // The cursor moves forward before the batch is scanned, so messages skipped here
                // are not read again by a later call.
                cursor = answer.getInt("cursor")
                val messages = answer.getJSONArray("messages")
                for (i in 0 until messages.length()) {
                    val message = messages.getJSONObject(i).getJSONObject("message")
                    if (message.optString("type") == "write" && message.optString("user_uid") != except) return message
                }
            }
        }
    }
}
