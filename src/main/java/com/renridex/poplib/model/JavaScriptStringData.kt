/*
 * Mutable holder for a single JavaScript string, null until it is assigned.
 */
package com.renridex.poplib.model

class JavaScriptStringData {

    var javaScriptStringData: String? = null
}
