/*
 * Content type code and URL, read by Gson from the contentType and contentUrl keys.
 */
package com.renridex.poplib.model

import com.google.gson.annotations.SerializedName

data class ContentPayloadObject(
        @SerializedName("contentType")
        val contentType: Int,
        @SerializedName("contentUrl")
        val contentUrl: String
)
