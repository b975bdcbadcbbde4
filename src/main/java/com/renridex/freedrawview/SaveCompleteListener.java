/*
 * Declares two callbacks: onSaveError with no argument, and onsaveComplete (lowercase s) receiving
 * a File.
 */
package com.renridex.freedrawview;

import java.io.File;

public interface SaveCompleteListener {
    public void onSaveError();

    public void onsaveComplete(File saveFile);
}
