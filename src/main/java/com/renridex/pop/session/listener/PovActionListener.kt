package com.renridex.pop.session.listener

/**
 * Pov callbacks for saving (downloading) its image, copying its url and sending it to a room.
 */
interface PovActionListener {
    fun onDownloadSession(sessionUid:String)
    fun onUrlCopied(sessionUid:String)
    fun onPovSent(sessionUid:String)
}
