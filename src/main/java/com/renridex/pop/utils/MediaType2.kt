/*
 * Two media kinds, each with an integer code and a label.
 */
package com.renridex.pop.utils

enum class MediaType2(val code: Int, val label: String) {
    GIF(0, "Gif \uD83D\uDE0D"),
    PNG(1, "Sticker \uD83D\uDE0D")
}
