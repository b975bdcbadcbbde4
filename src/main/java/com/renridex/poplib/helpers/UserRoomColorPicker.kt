/*
 * Returns a random UserRoomColor, each of the ten equally likely.
 */
package com.renridex.poplib.helpers

object UserRoomColorPicker {
    fun pickUserColor(): UserRoomColor {
        val userRoomColor = randomEnum<UserRoomColor>()
        return userRoomColor
    }
}
