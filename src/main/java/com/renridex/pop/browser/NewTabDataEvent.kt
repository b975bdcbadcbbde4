/*
 * A value-only event holding one boolean flag, compared by value as a data class.
 */
package com.renridex.pop.browser

data class NewTabDataEvent(val forceGoogle: Boolean)
