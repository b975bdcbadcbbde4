package com.renridex.poplib.model.realmPersisted

/**
 * const val values are inlined into callers, which must be recompiled after a change.
 */
const val AVAILABLE_ROOM_DURATION = 3650
const val MAX_CONTRIBUTORS_IN_ROOM = 21
