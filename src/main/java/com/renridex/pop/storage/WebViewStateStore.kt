/*
 * Saves and loads Bundles as Base64 text in files, using BundleCodec and FileUtils, through one
 * shared instance from SingletonHolder. Every method catches and drops exceptions, so a failure
 * writes nothing, deletes nothing, or loads null.
 */
package com.renridex.pop.storage

import android.content.Context
import android.os.Bundle
import com.renridex.pop.utils.BundleCodec
import com.renridex.poplib.helpers.FileUtils
import com.renridex.poplib.helpers.SingletonHolder
import java.io.File

class WebViewStateStore private constructor(private val context: Context) {

    private val fileUtils: FileUtils = FileUtils.getInstance(context)

     fun deleteFile(file: File) {
        try {
            fileUtils.deleteFile(file)
        } catch (e: Exception) {
        }
    }

     /**
      * Returns null when the file holds no string or when reading or decoding throws.
      */
     fun loadBundle(file: File): Bundle? {
        var bundle: Bundle? = null
        try {
            val stringBundle = fileUtils.loadString(file)
            if (stringBundle != null) {
                bundle = BundleCodec.fromBase64(stringBundle)
            }
        } catch (e: Exception) {
        }
        return bundle
    }

     fun saveBundle(bundle: Bundle, file: File) {
        try {
            // The bundle is encoded before writing, so an encoding failure leaves the file
            // unchanged.
            val bundleString: String = BundleCodec.toBase64(bundle)
            fileUtils.saveString(bundleString, file)
        } catch (e: Exception) {
        }

    }

    companion object : SingletonHolder<WebViewStateStore, Context>(::WebViewStateStore)
}
