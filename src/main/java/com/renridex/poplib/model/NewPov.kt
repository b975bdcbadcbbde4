/*
 * Mutable settings for a new item: URL, topic kind, payload, camera flags, map type and position,
 * HTML data, video time and coordinates. Numbers start at zero and mapType at "standard".
 */
package com.renridex.poplib.model

import com.renridex.poplib.model.realmPersisted.TopicType

class NewPov {
    var url: String = ""
    var topicKind: TopicType? = null
    var payload: String? = null
    var isFlashOn: Boolean = false
    var isSelfie: Boolean = false

    var mapType: String = "standard"
    var positionX: Double = 0.0
    var positionY: Double = 0.0

    var htmlData: String? = null
    var videoTime = 0

    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var altitude: Double = 0.0

    var page_uid: String? = null
}
