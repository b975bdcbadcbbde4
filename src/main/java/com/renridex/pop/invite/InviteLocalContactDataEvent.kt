/*
 * Holds an invite link, a contact's name and a force-share flag.
 */
package com.renridex.pop.invite

data class InviteLocalContactDataEvent(
    val link: String,
    val name: String,
    val forceShare: Boolean,
)
