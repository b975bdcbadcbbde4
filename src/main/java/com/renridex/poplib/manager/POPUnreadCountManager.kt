package com.renridex.poplib.manager

/**
 * The count of unread sessions over all rooms, kept in the shared preferences.
 */
object POPUnreadCountManager {

    class UnreadCount {
        var unreadCount: Int
            get() = POPSharedPreferencesManager.sessionUnreadCount
            set(value) {
                POPSharedPreferencesManager.saveSessionUnreadCount(value)
            }
    }

    private val totalUnreadCount = UnreadCount()

    fun getTotalUnreadCount(): UnreadCount = totalUnreadCount
}
