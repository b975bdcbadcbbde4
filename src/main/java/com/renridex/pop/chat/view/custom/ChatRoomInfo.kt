/*
 * Immutable details of one chat room; avatarUrl and roomColor may be null.
 */
package com.renridex.pop.chat.view.custom

import com.renridex.poplib.helpers.UserRoomColor

class ChatRoomInfo(
    val roomUid: String,
    val roomName: String,
    val avatarUrl: String?,
    val isMuted: Boolean,
    val roomColor: UserRoomColor?
)
