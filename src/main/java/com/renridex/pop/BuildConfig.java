package com.renridex.pop;

/**
 * The build's settings that the code reads.
 */
public final class BuildConfig {
    /** True makes every user get the default A/B variation and the invitation banner. */
    public static final boolean forceDefaultVariation = false;
}
