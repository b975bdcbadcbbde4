/*
 * Topic kinds, each carrying an identical string type value.
 */
package com.renridex.poplib.model.realmPersisted

enum class TopicType(val type: String) {
    TopicImage("TopicImage"),
    TopicWeb("TopicWeb"),
    TopicMap("TopicMap"),
    TopicDoc("TopicDoc"),
    TopicVideo("TopicVideo")
}
