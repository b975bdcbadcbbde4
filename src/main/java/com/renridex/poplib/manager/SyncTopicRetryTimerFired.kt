/*
 * Timer callback for a topic sync retry. It clears the running mark on the topic's entry in the
 * manager's per-uid timer map, if an entry exists, then calls syncTopic with the latest save point
 * and the retry counter plus one.
 */
package com.renridex.poplib.manager

import java.util.Date
import io.reactivex.functions.Consumer

internal class SyncTopicRetryTimerFired(private val syncInfo: SyncInfo,
                                        private val currentSavePoint: Int,
                                        private val manager: POPSyncManager,
                                        private val latestSavePoint: Int,
                                        private val uid: String,
                                        private val retryCounter: Int,
                                        private val now: Date) : Consumer<Long> {
    override fun accept(aLong: Long) {
        val timerData = manager.dateLastTopicSync.get(uid)
        timerData?.isTimerRunning = false
        manager.syncTopic(latestSavePoint, uid, retryCounter + 1)
    }
}
