package com.renridex.poplib.helpers

import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface

object ImageUtils {
    /**
     * Returns a new bitmap turned upright by the EXIF orientation of the file at path, so the
     * caller may recycle the one it passed.
     */
    fun rotateImage(bitmap: Bitmap, path: String): Bitmap {
        val degrees = when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> return bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, true)
        }
        val matrix = Matrix().apply { postRotate(degrees) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
