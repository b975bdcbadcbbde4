package com.renridex.pop.featurelist.view.fragment

/**
 * Implemented by the hosting activity. It receives the selected feature's `toString()` name.
 */
interface FeatureTitleListener {
    fun onFeatureSelected(feature: String)
}
