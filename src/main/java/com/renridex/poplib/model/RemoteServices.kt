/*
 * Describes the shape of a remote services configuration that Gson binds from JSON: app-version
 * entries, per-region origin URLs and service lists, URL rules, and per-service metadata. The
 * nested classes hold data only and have no behavior. The @SerializedName keys, not the Kotlin
 * property names, must match the incoming JSON.
 */
package com.renridex.poplib.model

import com.google.gson.annotations.SerializedName

data class RemoteServices (
        @SerializedName("app_versions") val appVersions: List<AppVersion>,
        @SerializedName("file_version") val fileVersion: Int,
        @SerializedName("servicesOriginsUrls") val servicesOriginsUrls: ServicesOriginsUrls,
        @SerializedName("servicesRules") val servicesRules: List<ServicesRule>,
        @SerializedName("servicesInfo") val servicesInfo: List<ServiceInfo>,
        @SerializedName("servicesPicker") val servicesSuggestions: ServicesSuggestion,
        @SerializedName("preselectedServices") val preselectedServices: ServicesSuggestion,
        @SerializedName("popularServices") val popularServices: PopularServices
) {
    /**
     * The maximum versions are typed differently: Int for Android and String for iOS.
     */
    data class AppVersion (
            @SerializedName("js_file_urls") val jsFileUrls: List<String>,
            @SerializedName("max_app_version_android") val maxAppVersionAndroid: Int,
            @SerializedName("max_app_version_ios") val maxAppVersionIos: String
    )

    /**
     * This type backs both servicesPicker (exposed as servicesSuggestions) and
     * preselectedServices. Regions are fixed fields, so Gson ignores any other region key in the
     * JSON.
     */
    data class ServicesSuggestion(
            @SerializedName("default") val default: List<String>,
            @SerializedName("india") val india: List<String>
    )

    /**
     * Only the default, fr and india regions are read, and each maps a service id to its URL.
     */
    data class ServicesOriginsUrls(
            @SerializedName("default") val default: List<ServiceUrl>,
            @SerializedName("fr") val fr: List<ServiceUrl>,
            @SerializedName("india") val india: List<ServiceUrl>
    ){
        data class ServiceUrl(
                @SerializedName("service") val service: String,
                @SerializedName("url") val url: String
        )
    }

    data class ServicesRule(
            @SerializedName("rule") val rule: String,
            @SerializedName("service") val service: String
    )

    /**
     * The JSON key packageNames is read into packages, which is the only nullable field here.
     */
    data class ServiceInfo(
            @SerializedName("service") val service: String,
            @SerializedName("name") val name: String,
            @SerializedName("size") val size: Int,
            @SerializedName("category") val category: String,
            @SerializedName("icon") val icon: String,
            @SerializedName("rank") val rank: Int,
            @SerializedName("packageNames") val packages: Packages?,
            @SerializedName("adBlocking") val adBlocking: Boolean
    )
    
    data class PopularServices(
            @SerializedName("default") val default: List<String>,
            @SerializedName("india") val india: List<String>
    )
    
    /**
     * Either platform list may be null, so callers must check it before use.
     */
    data class Packages(
            @SerializedName("android") val android: List<String>?,
            @SerializedName("ios") val ios: List<String>?
    )

}
