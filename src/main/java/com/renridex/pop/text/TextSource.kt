/*
 * Exposes a text property whose getter throws NullPointerException on every read.
 */
package com.renridex.pop.text

class TextSource {
    val text: String
        get() {
            throw NullPointerException()
        }
}
