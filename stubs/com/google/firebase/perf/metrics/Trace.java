// Stands in for Firebase Performance's Trace (com.google.firebase:firebase-perf): a named timer
// that is started and stopped and reported nowhere.
package com.google.firebase.perf.metrics;

public class Trace {
    private final String name;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
    }

    public void stop() {
    }
}
