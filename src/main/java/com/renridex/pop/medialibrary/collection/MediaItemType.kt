/*
 * Kinds of rows in the media library list: section headers and links.
 */
package com.renridex.pop.medialibrary.collection

enum class MediaItemType {
    HEADER,
    LINK
}
