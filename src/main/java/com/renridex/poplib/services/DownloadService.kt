package com.renridex.poplib.services

import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService
import com.renridex.poplib.manager.POPDownloadManager

/**
 * Started by the job dispatcher when a failed download is retried (DownloadWorker.scheduleRetry):
 * every pending download is tried again.
 */
class DownloadService : JobService() {

    override fun onStartJob(job: JobParameters): Boolean {
        POPDownloadManager.getInstance(applicationContext).downloadAll()
        // downloadAll hands the work to its own scheduler, so the job is done here.
        return false
    }

    override fun onStopJob(job: JobParameters): Boolean {
        return false
    }
}
