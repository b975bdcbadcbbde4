/*
 * Takes a pair of session uid and topic type name and tells the server that a web or image session
 * was received; a null uid or other type sends nothing, and replies are ignored.
 */
package com.renridex.poplib.model.realmPersisted

import com.renridex.poplib.manager.POPApiManager
import io.reactivex.functions.Consumer

internal object SessionReadyNotifier: Consumer<Pair<String?, String?>> {
    override fun accept(params: Pair<String?, String?>) {
        val sessionUid = params.first ?: return
        val type =  params.second



        if (type == TopicType.TopicWeb.name) {
            POPApiManager.notifySessionWebReceived(sessionUid) { stateChanged, POPServerStatus -> }
        } else if (type == TopicType.TopicImage.name) {
            POPApiManager.notifySessionImageReceived(sessionUid) { stateChanged, POPServerStatus -> }
        }


    }

}
