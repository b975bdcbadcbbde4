package com.renridex.pop.sessionstate

/**
 * Contact list actions listener interface
 *
 * onSendInvite(contactPosition: Int) - Send an invite to WhatsApp for the contact at the given position
 *
 */

interface ContactActionListener {
    /**
     * contactPosition is the value of the holder's U() at click time.
     */
    fun onSendInvite(contactPosition: Int)
    fun onRefresh()
    fun onSelectionChanged()
}
