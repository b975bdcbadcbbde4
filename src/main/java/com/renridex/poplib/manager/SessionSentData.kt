/*
 * Mutable data class holding one session uid, compared by value.
 */
package com.renridex.poplib.manager

data class SessionSentData(var sessionUid: String)
