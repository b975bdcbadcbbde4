/*
 * Five lowercase content kinds: doc, image, video, map, web.
 */
package com.renridex.poplib.manager

enum class KindTopic {
    doc,
    image,
    video,
    map,
    web
}
