/*
 * Gson-mapped search response: the duration and a mutable list of hits.
 */
package com.renridex.poplib.manager

import com.google.gson.annotations.SerializedName

class SearchWebAppsWrapper(@SerializedName("duration") val duration: Long, @SerializedName("Result") val Result: MutableList<SearchWebApps>)
