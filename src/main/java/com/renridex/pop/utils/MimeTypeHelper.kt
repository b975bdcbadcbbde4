/*
 * Maps a MIME type string to a drawable icon id and formats byte counts for display. Both are pure
 * functions that keep no state.
 */
package com.renridex.pop.utils

import com.renridex.pop.R

object MimeTypeHelper {
    fun getIconForMimeType(mimeType: String): Int {
        val typeAndSubtype = mimeType.split("/")
        // Anything that does not split into exactly one type and one subtype, such as "video",
        // falls back to the mixed icon.
        if (typeAndSubtype.size != 2) return R.drawable.ic_file_mixed
        return when(typeAndSubtype[0]) {
            "video" -> R.drawable.ic_file_video
            "audio" -> R.drawable.ic_file_music
            "application" -> getIconForExtension(typeAndSubtype[1])
            else -> R.drawable.ic_file_mixed
        }
    }

    private fun getIconForExtension(ext: String): Int {
        // The whole subtype must match exactly, so "application/pdf" gets the document icon while
        // "application/zip" gets the mixed one.
        return when(ext) {
            "doc", "pdf", "ppt", "docx", "vnd.ms-powerpoint", "msword" -> R.drawable.ic_file_document
            else -> R.drawable.ic_file_mixed
        }
    }

    fun formatFileSize(bytes: Long, si: Boolean): String {
        val unit = if (si) 1000 else 1024
        if (bytes < unit) return "$bytes B"
        // exp picks the unit. For 1536 bytes in binary mode, log 1536 / log 1024 ≈ 1.06, so exp is
        // 1, the prefix is "Ki" and the result is "1.5 KiB".
        val exp = (Math.log(bytes.toDouble()) / Math.log(unit.toDouble())).toInt()
        val pre = (if (si) "kMGTPE" else "KMGTPE")[exp - 1] + if (si) "" else "i"
        return String.format("%.1f %sB", bytes / Math.pow(unit.toDouble(), exp.toDouble()), pre)
    }
}
