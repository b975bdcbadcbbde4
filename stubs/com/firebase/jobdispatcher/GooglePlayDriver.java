// Stands in for Firebase JobDispatcher's GooglePlayDriver (com.firebase:firebase-jobdispatcher),
// which hands jobs to Google Play services: none here, so FirebaseJobDispatcher runs them itself.
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver implements Driver {
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public Context getContext() {
        return context;
    }
}
