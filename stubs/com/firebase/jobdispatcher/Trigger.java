// Stands in for Firebase JobDispatcher's Trigger (com.firebase:firebase-jobdispatcher).
package com.firebase.jobdispatcher;

public final class Trigger {
    private Trigger() {
    }

    /** Runs the job between windowStart and windowEnd seconds from when it is scheduled. */
    public static JobTrigger executionWindow(int windowStart, int windowEnd) {
        return new JobTrigger(windowStart, windowEnd);
    }
}
