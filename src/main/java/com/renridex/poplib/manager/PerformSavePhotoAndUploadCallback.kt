package com.renridex.poplib.manager

import android.graphics.Bitmap
import com.squareup.picasso.f_2
import kotlinx.coroutines.a1
import kotlinx.coroutines.d
import kotlinx.coroutines.q0

/**
 * Calls completion first, then hands the save-and-upload work to
 * PerformSavePhotoAndUploadOnSuccess; the received bitmap is not passed on.
 */
class PerformSavePhotoAndUploadCallback(val roomManager: POPRoomManager, private  val completion: () -> Unit,
                                        val path: String, val roomUId: String) : f_2 {
    override fun onSuccess(bitmap: Bitmap?) {
        completion()
        d.b(a1.d, q0.a(), block = PerformSavePhotoAndUploadOnSuccess(this))

    }

    override fun onError(e: Exception?) {

    }
}
