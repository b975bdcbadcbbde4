/*
 * Picks a uniformly random constant of any enum; an empty enum throws.
 */
@file:JvmName("UserRoomColorPickerKt")

package com.renridex.poplib.helpers

inline fun <reified T: Enum<T>> randomEnum(): T {
    val values = enumValues<T>()
    return values[values.indices.random()]
}
