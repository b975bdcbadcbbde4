/*
 * Maps the room color numbers 1 to 10 to a foreground and a background Android color resource ID.
 */
package com.renridex.poplib.helpers

import com.renridex.pop.R

enum class UserRoomColor (val intValue: Int, val color: Int, val colorBackground: Int) {
    COLOR_1(1, R.color.room_color_1, R.color.room_color_1_background),
    COLOR_2(2, R.color.room_color_2, R.color.room_color_2_background),
    COLOR_3(3, R.color.room_color_3, R.color.room_color_3_background),
    COLOR_4(4, R.color.room_color_4, R.color.room_color_4_background),
    COLOR_5(5, R.color.room_color_5, R.color.room_color_5_background),
    COLOR_6(6, R.color.room_color_6, R.color.room_color_6_background),
    COLOR_7(7, R.color.room_color_7, R.color.room_color_7_background),
    COLOR_8(8, R.color.room_color_8, R.color.room_color_8_background),
    COLOR_9(9, R.color.room_color_9, R.color.room_color_9_background),
    COLOR_10(10, R.color.room_color_10, R.color.room_color_10_background);

    companion object {
        /**
         * Searches the constants in order for a matching intValue. Any number with no entry, such
         * as 0 or 11, falls back to COLOR_1 instead of throwing as the String valueOf does.
         */
        fun valueOf(value: Int): UserRoomColor {
            return values().find { it.intValue == value } ?: COLOR_1
        }
    }
}
