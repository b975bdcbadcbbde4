/*
 * Timer callback for a delayed topic sync. It clears the timer-running mark on the topic's entry,
 * if there is one, then calls syncTopic with the latest save point and the same retry counter,
 * where the retry timer adds one.
 */
package com.renridex.poplib.manager

import java.util.Date
import io.reactivex.functions.Consumer

internal class SyncTopicTimerFired(private val syncInfo: SyncInfo,
                                   private val currentSavePoint: Int,
                                   private val manager: POPSyncManager,
                                   private val latestSavePoint: Int,
                                   private val uid: String,
                                   private val retryCounter: Int,
                                   private val now: Date) : Consumer<Long> {
    override fun accept(aLong: Long) {
        val timerData = manager.dateLastTopicSync.get(uid)
        timerData?.isTimerRunning = false
        manager.syncTopic(latestSavePoint, uid, retryCounter)
    }
}
