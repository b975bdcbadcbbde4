// Stands in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher), which no registry
// here serves: a scheduled job's service is started on the main thread once the start of its
// execution window comes due; a job that replaces the current one cancels the pending job of the
// same tag first.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class FirebaseJobDispatcher {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Map<String, Runnable> PENDING = new HashMap<>();
    private final Context context;

    public FirebaseJobDispatcher(Driver driver) {
        this.context = driver.getContext();
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void mustSchedule(final Job job) {
        synchronized (PENDING) {
            Runnable previous = PENDING.get(job.getTag());
            if (previous != null && job.shouldReplaceCurrent()) HANDLER.removeCallbacks(previous);
            Runnable start = new Runnable() {
                @Override
                public void run() {
                    synchronized (PENDING) {
                        if (PENDING.get(job.getTag()) == this) PENDING.remove(job.getTag());
                    }
                    context.startService(new Intent(context, job.getService()).putExtra(JobService.EXTRA_TAG, job.getTag()));
                }
            };
            PENDING.put(job.getTag(), start);
            HANDLER.postDelayed(start, job.getTrigger().getWindowStart() * 1000L);
        }
    }
}
