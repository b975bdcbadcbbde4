/*
 * Lists the channels that an invite can be sent through.
 */
package com.renridex.pop.invite

enum class InviteChannel {
    SMS,
    WhatsApp,
    More,
}
