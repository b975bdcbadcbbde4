package com.renridex.poplib.manager

import android.content.Context

/**
 * Builds a room manager from a context.
 */
internal val POPRoomManagerFactory: (Context) -> POPRoomManager = ::POPRoomManager
