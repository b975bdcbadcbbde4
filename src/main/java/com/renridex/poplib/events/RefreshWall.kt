/*
 * Holds an optional TopicR and two flags; the no-argument constructor keeps every default, and the
 * others set only fetch or only topic.
 */
package com.renridex.poplib.events

import com.renridex.poplib.model.realmPersisted.TopicR

class RefreshWall {
    var topic: TopicR? = null
    var isRefreshRoomData = false
    var fetch: Boolean = false

    constructor() {

    }

    constructor(fetchdata: Boolean) {
        this.fetch = fetchdata
    }

    constructor(topic: TopicR) {
        this.topic = topic
    }
}
