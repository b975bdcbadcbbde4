/*
 * Two orientations, portrait and landscape, with lowercase constant names.
 */
package com.renridex.poplib.manager

enum class MediaOrientation {
    portrait,
    landscape
}
