/*
 * Hands a saved photo path to the room-photo uploader.
 */
package com.renridex.poplib.manager

fun POPRoomManager.performSavePhotoAndUploadOnSuccess(path: String, roomUid: String) {
    POPUploadManager.getInstance(context).uploadRoomPhoto(path, roomUid)
}
