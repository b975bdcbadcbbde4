/*
 * Picasso bitmap callback that runs the caller's completion and then launches
 * PerformSavePhotoAndUploadOnSuccess with itself on the Default dispatcher; onError does nothing.
 */
package com.renridex.poplib.manager

import android.graphics.Bitmap
import com.squareup.picasso.BitmapCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PerformSavePhotoAndUploadCallback(val roomManager: POPRoomManager, private  val completion: () -> Unit,
                                        val path: String, val roomUId: String) : BitmapCallback {
    override fun onSuccess(bitmap: Bitmap?) {
        // completion fires before the background work starts, not after it finishes.
        completion()
        GlobalScope.launch(Dispatchers.Default, block = PerformSavePhotoAndUploadOnSuccess(this))

    }

    override fun onError(e: Exception?) {

    }
}
