/*
 * Holds the room name, optional image key and room kind flags shown above the media library.
 */
package com.renridex.pop.viewmodel3

data class MediaLibraryHeaderObject(val roomName : String, val roomImageId : String?, val isRoomDirect : Boolean, val isPersonalRoom : Boolean)
