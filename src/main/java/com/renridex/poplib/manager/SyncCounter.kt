package com.renridex.poplib.manager

import java.util.concurrent.atomic.AtomicInteger

/**
 * The requests of the login and the sync that are still running.
 */
object SyncCounter {
    val count = AtomicInteger(0)
}
