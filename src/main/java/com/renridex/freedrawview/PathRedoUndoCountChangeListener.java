/*
 * Declares two void callbacks, each handed a single int count.
 */
package com.renridex.freedrawview;

public interface PathRedoUndoCountChangeListener {
    public void onRedoCountChanged(int redoCount);

    public void onUndoCountChanged(int undoCount);
}
