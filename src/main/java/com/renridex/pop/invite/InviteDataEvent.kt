/*
 * Holds an invite link, an optional room name and a force-share flag.
 */
package com.renridex.pop.invite

data class InviteDataEvent(
    val link: String,
    val roomName: String?,
    val forceShare: Boolean,
)
