/*
 * Callback contract for receiving enable and disable events and titled messages.
 */
package com.renridex.pop.featureInfo.listener

interface RoomSelectorListener {
    fun onEnable()
    fun onDisable()
    fun onMessage(title: String, message: String)
}
