/*
 * Gson request body whose fields serialize under the Region and Key names.
 */
package com.renridex.poplib.manager

import com.google.gson.annotations.SerializedName

class SearchWebAppRequest(@SerializedName("Region") val Region: String, @SerializedName("Key") val Key: String)
