/*
 * Declares two no-argument void callbacks, onPathStart and onNewPathDrawn, for implementers.
 */
package com.renridex.freedrawview;

public interface PathDrawnListener {
    public void onNewPathDrawn();

    public void onPathStart();
}
