// Stands in for DBFlow's FlowManager (com.raizlabs.android.dbflow), which no registry here serves:
// the app only initialises DBFlow and defines no DBFlow table, so init keeps the context.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

public class FlowManager {
    private static Context context;

    public static void init(Context context) {
        FlowManager.context = context.getApplicationContext();
    }

}
