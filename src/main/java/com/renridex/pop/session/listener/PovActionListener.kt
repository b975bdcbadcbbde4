package com.renridex.pop.session.listener

/**
 * Pov callbacks for saving its image, copying its url and sending it to a room.
 */
interface PovActionListener {
    fun onImageSaved(imageUid:String)
    fun onUrlCopied(url:String)
    fun onPovSent(roomUid:String)
}
