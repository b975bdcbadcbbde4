/*
 * Holds one session's pov state for a screen and turns user requests into LiveData streams.
 * reloadPreview() reads the session from POPSessionManager into a cached field and publishes
 * PreviewData. The emit methods other than emitSessionUid read that cached session, so they
 * publish nothing until a load has found it. Each MutableLiveData is written only in this class,
 * and observers get its toSingleEvent() view through a getter. sendPovToChat() does not use the
 * cache: it looks up the session and room by uid, sends the pov as a chat message inside a Realm
 * transaction, then publishes the room uid and logs analytics.
 */
package com.renridex.pop.session.viewmodel

import android.app.Application
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renridex.pop.utils.MediaType2
import com.renridex.pop.utils.toSingleEvent
import com.renridex.poplib.helpers.ImageLoader
import com.renridex.poplib.manager.POPAnalyticsManager
import com.renridex.poplib.manager.POPChatManager
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPRoomManager
import com.renridex.poplib.manager.POPSessionManager
import com.renridex.poplib.model.realmPersisted.SessionR
import io.realm.Realm

class PovViewModel(val sessionUid:String,application: Application) : AndroidViewModel(application) {
    /**
     * Preview payload; a field is null when the session is missing or lacks that value, and title
     * can still be changed after creation.
     */
    data class PreviewData(
        val imageUid: String?,
        val url: String?,
        var title: String?
    )
    /**
     * Data for saving the pov image; it is built only when the image uid is non-null, while domain
     * may still be null.
     */
    data class SaveData(
        val imageUid: String,
        val domain: String?
    )

    /**
     * Set by loadPreviewData(); null until reloadPreview() runs, and null again whenever the
     * manager finds no session for sessionUid.
     */
    private var session:SessionR? = null

    /**
     * Needs no loaded session, unlike the other emit methods.
     */
    fun emitSessionUid() {
        sessionUidTrigger.value = sessionUid
    }

    fun emitMessage() {
        // Returns without publishing when the session is not loaded or has no message; the link,
        // image uid and pov url emitters follow the same rule.
        val message = session?.message ?: return
        messageTrigger.value = message
    }

    fun emitLinkUrl() {
        val povUrl = session?.povUrl ?: return
        linkUrlTrigger.value = povUrl
    }

    fun emitImageUid() {
        val imageUid = session?.povImageUid ?: return
        imageUidTrigger.value = imageUid
    }

    fun emitSaveData() {
        val povImageUid = session?.povImageUid
        // Publishes only if the image uid exists; a null domain is passed through unchanged.
        povImageUid?.let {
            val povDomain = session?.povDomain
            saveData.value = SaveData(it, povDomain)
        }
    }

    fun emitPovUrl() {
        val url = session?.povUrl ?: return
        povUrl.value = url
    }

    fun reloadPreview() {
        loadPreviewData()
    }

    fun getSaveData():LiveData<SaveData> {
        return saveDataEvents
    }

    fun getLinkUrl():LiveData<String> {
        return linkUrlEvents
    }

    fun getMessage():LiveData<String> {
        return messageEvents
    }

    fun getImageUid():LiveData<String> {
        return imageUidEvents
    }

    fun getPovUrlEventsGetter():LiveData<String> {
        return povUrlEvents
    }

    fun getSessionUidEvents():LiveData<String> {
        return sessionUidEvents
    }

    /**
     * Each pair below is a writable source plus the view handed out by its getter; only the source
     * is ever assigned.
     */
    private val previewData = MutableLiveData<PreviewData>()
    private val previewDataEvents  = previewData.toSingleEvent()

    private val povUrl = MutableLiveData<String>()
    private val povUrlEvents  = povUrl.toSingleEvent()

    private val saveData = MutableLiveData<SaveData>()
    private val saveDataEvents  = saveData.toSingleEvent()

    private val sessionUidTrigger = MutableLiveData<String>()
    private val sessionUidEvents  = sessionUidTrigger.toSingleEvent()

    private val sentRoomUid = MutableLiveData<String>()
    private val sentRoomUidEvents  = sentRoomUid.toSingleEvent()

    private val linkUrlTrigger = MutableLiveData<String>()
    private val linkUrlEvents  = linkUrlTrigger.toSingleEvent()

    private val messageTrigger = MutableLiveData<String>()
    private val messageEvents  = messageTrigger.toSingleEvent()

    private val imageUidTrigger = MutableLiveData<String>()
    private val imageUidEvents  = imageUidTrigger.toSingleEvent()

    fun getSentRoomUid():LiveData<String> {
        return sentRoomUidEvents
    }

    fun getPreviewData():LiveData<PreviewData> {
        return previewDataEvents
    }

    private fun loadPreviewData() {
        // Re-reads the session on each call and replaces the cache, so later emit calls see the
        // latest stored values.
        session = POPSessionManager.getInstance(getApplication()).getSession(sessionUid)
        val povImageUid = session?.povImageUid
        val povUrl = session?.povUrl
        val title = session?.getPageTitle()
        // Published even when the session is null, which gives PreviewData(null, null, null).
        previewData.value =  PreviewData(povImageUid,povUrl,title)
    }

    fun sendPovToChat(sessionUid: String, roomUid: String) {
        // Room and session are looked up fresh from their managers; if either uid is unknown, the
        // method returns before sending, publishing or logging anything.
        val room = POPRoomManager.getInstance(getApplication()).getRoom(roomUid) ?: return
        val session = POPSessionManager.getInstance(getApplication()).getSession(sessionUid) ?: return
        val povIframe = session.getPov()
        val povUrl = session.povUrl
        // A missing image uid is replaced by an empty string before it reaches ImageLoader.load.
        val povImageUid = session.povImageUid ?: ""
        // HTML data is built only when the session has a pov iframe, using a default Realm
        // instance that use closes afterwards; without an iframe, povData stays null, and so do
        // the payload, px and py.
        val povData = povIframe?.let { iframe -> Realm.getDefaultInstance().use { iframe.getHtmlData(getApplication(), it) } }
        val pathExtension = povIframe?.payload
        val px = povIframe?.px
        val py = povIframe?.py
        // Both flags compare the external content type code; with no external content, both are
        // false.
        val isAnimatedGif = session.povExternalContent?.contentType == MediaType2.GIF.code
        val isPng = session.povExternalContent?.contentType == MediaType2.PNG.code
        val roomTypeString = room.getTypeForAnalytics()
        var bitmap : Bitmap? = null
        // The bitmap is taken from a throwaway ImageView only if a drawable is present right after
        // load().into(); otherwise the message is sent with a null bitmap.
        if(session.hasPov()) {
            ImageView(getApplication()).let {
                ImageLoader.load(povImageUid).into(
                    it
                )
                it.drawable?.let { drawable ->
                    bitmap = (drawable as BitmapDrawable).bitmap
                }
            }
        }

        // The message is written inside a transaction on the manager's Realm, with the second
        // argument passed as null.
        POPRealmManager.getRealm().executeTransaction(object : Realm.Transaction {
            override fun execute(realm: Realm) {
                POPChatManager.getInstance(getApplication()).sendMessage(
                    room,
                    null,
                    povUrl,
                    px,
                    py,
                    povData,
                    pathExtension,
                    bitmap,
                    realm
                )
            }
        })
        // Published after the transaction returns, so observers learn the target room only once
        // the send call has finished.
        sentRoomUid.value = roomUid

        // Logged as a forwarded message; hasPov comes from the url being non-blank.
        POPAnalyticsManager.getInstance(getApplication()).sendSendChatMessageEvent(
            hasPov = povUrl.isNotBlank(),
            hasGif = isAnimatedGif,
            hasSticker = isPng,
            isForwarded = true,
            roomType = roomTypeString,
            url = povUrl
        )
    }
}
