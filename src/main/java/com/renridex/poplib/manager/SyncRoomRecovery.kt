package com.renridex.poplib.manager

/**
 * A room sync answer parsed again without following its topics (SyncRoomParseOnly), reached
 * from the parse handler of that answer.
 */
internal class SyncRoomRecovery(val outer: SyncRoomParseHandler)
