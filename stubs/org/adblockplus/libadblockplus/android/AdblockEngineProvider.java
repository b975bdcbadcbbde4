// Stands in for Adblock Plus for Android's engine provider (org.adblockplus:adblock-android):
// creates the one engine when first retained and tells the listeners of it.
package org.adblockplus.libadblockplus.android;

import java.util.ArrayList;
import java.util.List;

public class AdblockEngineProvider {
    public interface EngineCreatedListener {
        void onAdblockEngineCreated(AdblockEngine engine);
    }

    private final List<EngineCreatedListener> listeners = new ArrayList<>();
    private AdblockEngine engine;

    public synchronized void addEngineCreatedListener(EngineCreatedListener listener) {
        listeners.add(listener);
    }

    public synchronized void retain(boolean asynchronous) {
        if (engine == null) {
            engine = new AdblockEngine();
            for (EngineCreatedListener listener : new ArrayList<>(listeners)) listener.onAdblockEngineCreated(engine);
        }
    }

    /** The engine is ready as soon as it is retained. */
    public void waitForReady() {
    }

    public synchronized AdblockEngine getEngine() {
        return engine;
    }
}
