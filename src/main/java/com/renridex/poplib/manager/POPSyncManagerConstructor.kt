/*
 * Factory function that builds a new POPSyncManager from a Context each time.
 */
package com.renridex.poplib.manager

import android.content.Context

internal object POPSyncManagerConstructor : (Context) -> POPSyncManager {
    override fun invoke(context: Context): POPSyncManager {
        return POPSyncManager(context)
    }
}
