package com.renridex.poplib.manager

import kotlinx.coroutines.CoroutineScope

/**
 * The coroutine PerformSavePhotoAndUploadCallback launches once the room photo is cached: it
 * uploads the photo.
 */
internal class PerformSavePhotoAndUploadOnSuccess(private val callback: PerformSavePhotoAndUploadCallback) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        callback.roomManager.performSavePhotoAndUploadOnSuccess(callback.path, callback.roomUId)
    }
}
