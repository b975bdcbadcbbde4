// Stands in for DBFlow's FlowLog (com.raizlabs.android.dbflow): keeps the minimum level of the
// log DBFlow would write.
package com.raizlabs.android.dbflow.config;

public class FlowLog {
    public enum Level { V, D, I, W, E, WTF }

    private static Level minimumLoggingLevel = Level.E;

    public static void setMinimumLoggingLevel(Level level) {
        minimumLoggingLevel = level;
    }
}
