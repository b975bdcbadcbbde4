package com.renridex.poplib.manager

import android.content.Context
import com.renridex.poplib.helpers.SingletonHolder

class POPPubSubManager private constructor(context: Context) {
    private val TAG = POPPubSubManager::class.java.simpleName
    /**
     * The private constructor means instances come only through this companion.
     */
    companion object : SingletonHolder<POPPubSubManager, Context>(::POPPubSubManager)

    val context = context
    var roomSubscribed = ArrayList<String>()

    fun registerToPubSub(uid: String) {
    }

    fun unRegisterAllChannels() {
    }

    private fun registerRoomToPubSub(uid: String, latestSavePoint: Int) {
    }

    fun registerRoomsToPubSub(uids: ArrayList<String>) {
    }

    fun checkRoomRegistered(uid: String, latestSavePoint: Int = 0) {
    }

    fun unregisterRoomToPubSub(uid: String) {
    }

    fun sendWriteMessage(roomUid: String) {
    }

    fun shutdown() {
    }
}
