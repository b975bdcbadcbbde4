/*
 * One web-app search hit, read by Gson from URL, App and Icon.
 */
package com.renridex.poplib.manager

import com.google.gson.annotations.SerializedName

class SearchWebApps(@SerializedName("URL") val URL: String, @SerializedName("App") val App: String, @SerializedName("Icon") val Icon: String)
