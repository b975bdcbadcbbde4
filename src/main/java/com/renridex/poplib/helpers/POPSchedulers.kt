/*
 * Exposes three long-lived POPHandler instances, created once with the companion object, as RxJava
 * schedulers bound to their loopers.
 */
package com.renridex.poplib.helpers

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

class POPSchedulers {


    companion object {
        val BG_handler = POPHandler()
        val BG_download_handler = POPHandler("download_handler")
        val BG_network: POPHandler = POPHandler("network_looper")

        /**
         * Each call wraps the same looper in a new Scheduler, so all work scheduled through it
         * runs one task at a time on that handler's thread.
         */
        fun realmSch(): Scheduler {
            return AndroidSchedulers.from(BG_handler.looper)
        }

        fun downloadSch(): Scheduler {
            return AndroidSchedulers.from(BG_download_handler.looper)
        }
        fun networkSch(): Scheduler {
            return AndroidSchedulers.from(BG_network.looper)
        }
    }


}
