// Stands in for Facebook App Events (com.facebook.android:facebook-core), an analytics service that
// cannot be reached here: events and user properties go nowhere.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import com.facebook.GraphRequest;

public class AppEventsLogger {
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void updateUserProperties(Bundle userProperties, GraphRequest.Callback callback) {
    }

    public void logEvent(String eventName) {
    }

    public void logEvent(String eventName, Bundle parameters) {
    }
}
