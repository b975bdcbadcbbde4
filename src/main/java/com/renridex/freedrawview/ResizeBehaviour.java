/*
 * Defines three constants whose ordinal() follows declaration order: CLEAR 0, FIT_XY 1, CROP 2.
 */
package com.renridex.freedrawview;

public enum ResizeBehaviour {
    CLEAR,
    FIT_XY,
    CROP;

}
