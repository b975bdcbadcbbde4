/*
 * Device details: OS version and vendor, app version, and dsig. fromJson merges a JSONObject into
 * the current values. Missing or blank keys are skipped, so those fields keep their previous value
 * or stay null.
 */
package com.renridex.poplib.model

import org.json.JSONObject

class Device {

    var os_version: String? = null
    var app_version: String? = null
    var os_vendor: String? = null
    var dsig: String? = null

    fun fromJson(json: JSONObject) {
        json.optString("os_version").also { if (it != null && !it.isBlank()) os_version = it }
        json.optString("app_version").also { if (it != null && !it.isBlank()) app_version = it }
        json.optString("os_vendor").also { if (it != null && !it.isBlank()) os_vendor = it }
        json.optString("dsig").also { if (it != null && !it.isBlank()) dsig = it }
    }
}
