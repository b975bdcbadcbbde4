package com.renridex.poplib.manager

import org.greenrobot.eventbus.EventBus

/**
 * Tells the app, through EventBus, what the library changed.
 */
object POPNotificationManager {

    /** The session ended: the screens log out (BaseActivity.onLogoutEvent). */
    class LogoutEvent

    /** A member of a room is writing a message. */
    class WriteMessageEvent(val userUid: String, val roomUid: String)

    /** Local data changed: rooms, topics or sessions. */
    class UpdateEvent

    /** The account's sync finished. */
    class SyncAccountEvent

    /** A topic changed. */
    class TopicUpdateEvent(val topicUid: String?)

    /** Downloads ended, so the files kept may be trimmed. */
    class RunMemoryManagerEvent

    /** An action for the screens, such as POPConstants.ACTION_LOGGED_OUT. */
    class UIEvent(val action: String)

    fun notifyUpdate() {
        EventBus.getDefault().post(UpdateEvent())
    }

    fun notifySyncAccount() {
        EventBus.getDefault().post(SyncAccountEvent())
    }

    fun notifyTopicUpdate(topicUid: String?) {
        EventBus.getDefault().post(TopicUpdateEvent(topicUid))
    }

    fun notifyRunMemoryManager() {
        EventBus.getDefault().post(RunMemoryManagerEvent())
    }

    fun notifyUI(action: String) {
        EventBus.getDefault().post(UIEvent(action))
    }
}
