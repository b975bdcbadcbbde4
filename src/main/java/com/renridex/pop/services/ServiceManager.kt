/*
 * Loads a service catalogue from bundled JSON and a script file from assets when the singleton is
 * built, and maps URLs to catalogue service ids through ordered regex rules whose results are
 * cached per URL string. Favourites are Realm ServiceR rows ordered by an integer position: adding
 * appends at the current maximum plus one, removing shifts later rows down, and swapPositions
 * moves one row while shifting those in between. Service URLs resolve from the favourite row
 * first, then from a per-region in-memory cache, then from region or default origin lists.
 * Suggestions combine installed apps, region presets and category lists.
 */
package com.renridex.pop.services

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import com.renridex.poplib.helpers.SingletonHolder
import com.renridex.poplib.manager.Feature
import com.renridex.poplib.manager.POPAnalyticsManager
import com.renridex.poplib.manager.POPAuthManager
import com.renridex.poplib.manager.POPBrowserTabManager
import com.renridex.poplib.manager.POPFeatureManager
import com.renridex.poplib.manager.POPRealmManager
import com.renridex.poplib.manager.POPSharedPreferencesManager
import com.renridex.poplib.model.RemoteServices
import com.renridex.poplib.model.SearchProviders
import com.renridex.poplib.model.realmPersisted.ServiceR
import com.renridex.pop.services.item.ServiceItem
import com.google.gson.Gson
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import java.net.MalformedURLException
import java.net.URI
import java.util.Date

/**
 * Singleton responsible for managing POP services.
 *
 * This class loads, resolves and manages the available POP services.
 * It keeps the favourite list, can move services position in the list and remove them.
 *
 * @param context a Context
 */
@Suppress("unused")
class ServiceManager private constructor(private val context: Context) {
    /**
     * The constructor is private, so instances are obtained only through this companion's
     * getInstance.
     */
    companion object : SingletonHolder<ServiceManager, Context>(::ServiceManager)

    /**
     * The name the libraries' managers reach the service catalogue by.
     */
    object ServiceNameProvider {
        /**
         * Returns whatever the companion's getInstance returns for this context.
         */
        fun getInstance(context: Context): ServiceManager = ServiceManager.getInstance(context)
    }

    private val defaultSourceId = "googleNews"
    /**
     * Maps each exact URL string passed to matchServiceForUrl to its service id. It is filled only
     * on successful parses and is never cleared here.
     */
    private val urlServiceCache = HashMap<String, String>()
    /**
     * Holds one list per region of service id and URL pairs, filled by getServiceUrl as lookups
     * succeed.
     */
    private val regionUrls = ArrayList<ServicesUrls>()
    /**
     * This is the upper bound on the list returned by getSuggestedServices.
     */
    private val maxSuggestions = 9
    private val emptyUrl = "popwebview://empty"

    data class ServiceUrl(val serviceId: String, val url: String)
    data class ServicesUrls(val region: String, val urls: ArrayList<ServiceUrl>)

    /**
     * Property initializers run in declaration order while the constructor runs, so both asset
     * reads happen synchronously on first getInstance. A missing asset or malformed JSON throws
     * out of construction.
     */
    private val remoteServices = loadServices()
    private val scriptSource = loadScripts()

    /**
     * Only the "india" region has its own preset list. Any other region, an empty india list, or a
     * NoSuchElementException from the region getter all fall back to the default list. For
     * example, region "fr" gets the default list.
     */
    private fun getRegionPreselected(): List<String> {
        var list = try {
            val region = POPAuthManager.getInstance(context).region

            if (region == "india") {
                remoteServices.preselectedServices.india
            } else {
                null
            }
        } catch (e: NoSuchElementException) {
            null
        }

        if (list.isNullOrEmpty()) list = remoteServices.preselectedServices.default

        return list
    }

    private fun lastPosition(realm: Realm): Int {
        // On an empty table max returns null, giving -1, so the first favourite added gets
        // position 0.
        return realm.where(ServiceR::class.java).max("position")?.toInt() ?: -1
    }

    private fun loadScripts() : String {
        return context.assets.open("POPServices/scripts.min.js").bufferedReader().use { it.readText() }
    }

    private fun loadServices() : RemoteServices {
        val jsonString = context.assets.open("POPServices/services.json").bufferedReader().use { it.readText() }

        return Gson().fromJson(jsonString, RemoteServices::class.java)
    }

    /**
     * Retrieves the service corresponding to the provided URL.
     *
     * @param url The URL for which to retrieve the service.
     * @return The URL of the service corresponding to the provided URL, or the default search URL.
     */
    fun resolveServiceUrl(url: String): String {
        // For example, a URL whose service has a favourite returns that favourite's URL. A URL
        // that fails to parse returns the search engine's URL.
        return matchServiceForUrl(url)?.let { getFavouriteUrl(it) } ?: getDefaultSearchUrl()
    }

    fun seedDefaultFavourites() {
        // Seeding runs only when there are no favourite rows at all.
        if (getFavouritesSorted().size != 0) return

        // All inserts share one transaction. Each addFavourite2 call reads the maximum position
        // including rows written earlier in this transaction, so seeded rows get positions 0, 1, 2
        // and so on in preset order. Ids without a URL are skipped.
        POPRealmManager.realm.executeTransaction {
            getRegionPreselected().forEach { serviceId ->
                getServiceUrl(serviceId)?.let { service ->
                    val createdAt = Date()
                    val isHome = false
                    val isEdge = false
                    val hasFaviconPermission = false
                    val isSchemeAndHost = false

                    // Because isSchemeAndHost is false, addFavourite2 maps the URL back to its
                    // service id, and it adds nothing when that service is already a favourite.
                    addFavourite2(service, createdAt, isHome, isEdge, hasFaviconPermission, isSchemeAndHost, it)
                }
            }
        }
    }

    /**
     * Runs at most once, guarded by a preference flag. It renumbers every favourite except the
     * default search URL row to 0..n-1 in their current order. The flag is set only after the
     * transaction returns, so a failed transaction leaves it unset.
     */
    fun resetServicesPosition() {
        if (!POPSharedPreferencesManager.hasResetServicesPosition) {
            POPRealmManager.realm.executeTransaction {
                getDefaultFavourites().forEachIndexed { index, service ->
                    service.position = index
                    it.copyToRealmOrUpdate(service)
                }
            }
            POPSharedPreferencesManager.hasResetServicesPosition = true
        }
    }

    fun getAuthority(url: String) : String?{
        val uri: Uri = Uri.parse(url)
        return uri.authority
    }

    /**
     * Returns every eligible catalogue service, not only installed ones. Those with an installed
     * Android package come first in rank order, followed by the rest in rank order. For example,
     * candidates A (rank 1) and B (rank 2), with only B installed, give [B, A].
     */
    fun getInstalledServiceIds(): List<String> {
        val packages = context.packageManager.getInstalledPackages(PackageManager.GET_META_DATA)
        val installedServiceIds = mutableListOf<String>()
        val installedPackageNames = mutableListOf<String>()

        packages.forEach { packageInfo ->
            installedPackageNames.add(packageInfo.applicationInfo.packageName)
        }

        // These are the service ids of current favourites; an entry is null when a favourite URL
        // does not parse.
        val favoritesSorted = getFavouritesSorted().map { matchServiceForUrl(it.url) }

        val candidates = remoteServices.servicesInfo
            // Remove not possible services
            .filter { it.rank > 0 && it.size > 0 && it.packages?.android?.isNotEmpty() == true && it.service != "google" }
            // Remove all used favourites
            .filter { it.service !in favoritesSorted }
            .sortedBy { it.rank }

        // First the installed ones
        candidates.forEach { service ->
            if (service.packages?.android?.any { installedPackageNames.contains(it) } == true) {
                installedServiceIds.add(service.service)
            }
        }

        // Then the rest
        candidates.forEach { service ->
            if (service.packages?.android?.isNotEmpty() == true && !installedServiceIds.contains(service.service)) {
                installedServiceIds.add(service.service)
            }
        }

        return installedServiceIds
    }

    /**
     * Removes favourite service from database.
     *
     * @param url The url of the service.
     * @param realm The Realm instance to update.
     */
    fun removeFavourite2(url: String, realm: Realm) {
        // Matching is by service id, not by exact URL, and only the first matching row by position
        // is deleted. This must run inside a write transaction on the given realm.
        getFavouritesSorted(realm).firstOrNull { matchServiceForUrl(it.url) == matchServiceForUrl(url) }?.let { serviceR ->
            val from = serviceR.position
            serviceR.deleteFromRealm()

            POPAnalyticsManager.getInstance(context).removeFavourite(url)

            // Recalculate all positions avoiding gaps
            realm.where(ServiceR::class.java).greaterThan("position", from).findAll().forEach {
                it.position = it.position - 1
                realm.copyToRealmOrUpdate(it)
            }

            // If it is the last (default search engine), then disable feature
            if (realm.where(ServiceR::class.java).notEqualTo("url", getDefaultSearchUrl()).count() == 0L) {
                POPFeatureManager.getInstance(context).disableFeature(Feature.SERVICES)
            }
        }
    }

    /**
     * Moves the service at the first position to the second position; the services in between
     * shift one place in the opposite direction.
     *
     * @param position1 The current position of the service.
     * @param position2 The new position of the service.
     */
    fun swapPositions(position1: Int, position2: Int) {
        // For example, moving 1 to 4 shifts the rows at 2..4 down to 1..3, and moving 4 to 1
        // shifts the rows at 1..3 up to 2..4. In both cases the bounds are narrowed so the range
        // excludes position1.
        var start = minOf(position1, position2)
        var end = maxOf(position1, position2)
        val value: Int

        // When both positions are equal, start becomes greater than end, the range is empty, and
        // the row keeps its position.
        if (position1 - position2 > 0) {
            value = 1
            end -= 1
        } else {
            value = -1
            start += 1
        }

        // Move all services avoiding position jumps
        POPRealmManager.realm.executeTransaction { realm ->
            val newPositions = LinkedHashMap<ServiceR, Int>()
            // If no row holds position1, the transaction ends without changes.
            val moved = realm.where(ServiceR::class.java).equalTo("position", position1).findFirst() ?: return@executeTransaction

            newPositions[moved] = position2
            for (position in start..end) {
                realm.where(ServiceR::class.java).equalTo("position", position).findFirst()?.let { service ->
                    newPositions[service] = position + value
                }
            }

            newPositions.forEach { (service, newPosition) ->
                service.position = newPosition
                realm.copyToRealmOrUpdate(service)
            }
        }
    }

    fun getSchemeAndHost(url: String): String? {
        return  try {
            val uri = Uri.parse(url)
            if (uri.host != null && uri.scheme != null) {
                "${uri.scheme}://${uri.host}"
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    fun normalizeUrl(url: String) : String {
        var path = url

        getSchemeAndHost(path)?.let { path = it }

        return stripScheme(path) ?: path
    }

    /**
     * Returns the URL without scheme and path, and without a leading "www." when more parts follow.
     */
    fun getDomainName(url: String): String {
        var domain = stripScheme(getSchemeAndHost(url) ?: url) ?: url

        val values = ArrayList(domain.split("."))
        if (values.size > 2 && values[0].lowercase() == "www") {
            values.removeAt(0)
            domain = values.joinToString(".")
        }

        return domain
    }

    /**
     * This must run inside a write transaction on the given realm. It returns null when the URL
     * matches no service, when no URL can be derived, or when the service is already a favourite.
     */
    fun addFavourite2(
        url: String,
        createdAt: Date,
        isHome: Boolean,
        isEdge: Boolean,
        hasFaviconPermission: Boolean,
        isSchemeAndHost: Boolean,
        realm: Realm
    ): ServiceR? {
        // With isSchemeAndHost the caller's URL is stored exactly as given. Otherwise the stored
        // URL is the service's favourite or catalogue URL, falling back to the URL's scheme and
        // host.
        val newUrl = if (isSchemeAndHost) {
            url
        } else {
            val serviceId = matchServiceForUrl(url) ?: return null

            getFavouriteUrl(serviceId) ?: getSchemeAndHost(url) ?: return null
        }

        // The duplicate check compares service ids, so two different URLs of one service count as
        // the same favourite.
        if (isFavouriteUrl(newUrl)) return null // Already added...

        val serviceR = ServiceR().apply {
            this.url = newUrl
            this.createdAt = createdAt
            // A new row gets createdAt for both timestamps.
            this.updatedAt = createdAt
            this.position = lastPosition(realm) + 1
        }

        realm.copyToRealmOrUpdate(serviceR)

        POPFeatureManager.getInstance(context).enableFeature(Feature.SERVICES)
        POPAnalyticsManager.getInstance(context).addFavourite(newUrl, hasFaviconPermission, isHome, isEdge, isSchemeAndHost)

        return serviceR
    }

    /**
     * Collects the host of every catalogue service whose adBlocking flag is false, using its
     * favourite URL or else its catalogue URL. Services without a URL or host are skipped, and
     * duplicate hosts are kept. Each service costs one Realm query.
     */
    fun getAdBlockingHosts() : ArrayList<String> {
        return ArrayList<String>().also { hosts ->
            remoteServices.servicesInfo
                .filter { !it.adBlocking }
                .forEach {
                    getFavouriteUrl(it.service)?.let { url ->
                        getHost(url)?.let { host ->
                            hosts.add(host)
                        }
                    }
                }
        }
    }

    /**
     * Returns the favourite URL of a service.
     *
     * @param serviceId the ID of the service
     * @return the favourite URL of the service, or else its origin URL, or null if none is found
     */
    fun getFavouriteUrl(serviceId: String): String? {
        // The first favourite by position whose URL maps to this id wins. Without one, the
        // catalogue URL for the current region is used.
        getFavouritesSorted().firstOrNull { serviceId == matchServiceForUrl(it.url) }?.url?.let {
            return it
        }

        return getServiceUrl(serviceId)
    }

    fun getFavouritesSorted(realm: Realm? = null): RealmResults<ServiceR> {
        // This returns live Realm results, so they change as rows are written.
        return (realm ?: POPRealmManager.realm).where(ServiceR::class.java).sort("position", Sort.ASCENDING).findAll()
    }

    /**
     * Uses the context parameter, not the instance's context, for both the region lookup and each
     * ServiceItem. A NoSuchElementException from the region getter yields an empty list, and
     * services that are unknown or already favourites are skipped.
     */
    fun getPopularServices(context: Context): List<ServiceItem> {
        val services = mutableListOf<ServiceItem>()
        (try {
            val region = POPAuthManager.getInstance(context).region

            if (region != "india") {
                remoteServices.popularServices.default
            } else {
                remoteServices.popularServices.india
            }
        } catch (e: NoSuchElementException) {
            null
        })?.forEach {
            findServiceInfo(it)?.let { service ->
                getFavouriteUrl(it)?.let { url ->
                    if (!isFavouriteUrl(url)) {
                        services.add(ServiceItem(url, service.name, context))
                    }
                }
            }
        }

        return services
    }

    fun getDefaultFavourites(realm: Realm? = null): RealmResults<ServiceR> {
        // This excludes only rows whose URL equals the current default search URL exactly.
        return (realm ?: POPRealmManager.realm).where(ServiceR::class.java).notEqualTo("url", getDefaultSearchUrl()).sort("position", Sort.ASCENDING).findAll()
    }

    fun findServiceInfo(serviceId: String) : RemoteServices.ServiceInfo? {
        return remoteServices.servicesInfo.firstOrNull { it.service == serviceId }
    }

    fun isFavouriteService(serviceId: String) : Boolean {
        return getFavouritesSorted().firstOrNull { matchServiceForUrl(it.url) == serviceId  } != null
    }

    fun isFavouriteUrl(url: String) : Boolean {
        // An unparsable URL maps to null, and it then counts as a favourite if any stored
        // favourite also maps to null.
        val serviceId = matchServiceForUrl(url)
        return getFavouritesSorted().firstOrNull { matchServiceForUrl(it.url) == serviceId  } != null
    }

    /**
     * With a category, only listed ids in that category are kept. Without one, any id whose
     * catalogue entry has a category is kept. In both cases, ids not in the catalogue and ids of
     * favourites are removed, and list order is preserved.
     */
    fun getSuggestedServicesByCategory(category: String? = null): List<String> {
        var list = try {
            val region = POPAuthManager.getInstance(context).region

            if (region == "india") {
                remoteServices.servicesSuggestions.india
            } else {
                null
            }
        } catch (e: NoSuchElementException) {
            null
        }

        if (list.isNullOrEmpty()) list = remoteServices.servicesSuggestions.default

        val servicesCategories = HashMap<String, String?>()
        remoteServices.servicesInfo.forEach {
            servicesCategories[it.service] = it.category
        }

        val categorised = if (category != null) {
            list.filter { servicesCategories[it] == category }
        } else {
            list.filter { servicesCategories[it] != null }
        }

        val favourites = getFavouritesSorted().map { matchServiceForUrl(it.url) }
        val suggestions = categorised.filter { it !in favourites }

        return suggestions
    }

    fun getSuggestedServices(): List<String> {
        val packages = context.packageManager.getInstalledPackages(PackageManager.GET_META_DATA)
        val suggestions = mutableListOf<String>()
        // Adds ids in order, skipping duplicates and "google". It returns from this local function
        // as soon as the list reaches maxSuggestions.
        fun addSuggestions(list: List<String>) {
            if (suggestions.size < maxSuggestions) {
                list.forEach {
                    if (!suggestions.contains(it) && it != "google") {
                        suggestions.add(it)
                    }
                    if (suggestions.size == maxSuggestions) {
                        return
                    }
                }
            }
        }

        val installedServices = mutableListOf<String>()
        packages.forEach { packageInfo ->
            installedServices.add(packageInfo.applicationInfo.packageName)
        }

        val favourites = getFavouritesSorted().map { matchServiceForUrl(it.url) }

        // First stage: eligible non-favourite services with an installed Android package, in rank
        // order, until the cap is reached.
        remoteServices.servicesInfo
            // Remove not possible services
            .filter { it.rank > 0 && it.packages?.android?.isNotEmpty() == true && it.service != "google" }
            // Remove all used favourites
            .filter { it.service !in favourites }
            .sortedBy { it.rank }
            // First add the installed ones
            .forEach {
                if (suggestions.size < maxSuggestions) {
                    if (it.packages?.android?.firstOrNull { installedServices.contains(it) } != null) {
                        suggestions.add(it.service)
                    }
                }
            }

        // Then, add based on region
        if (suggestions.size < maxSuggestions) {
            addSuggestions(getRegionPreselected())
        }

        // Then, use the suggested services
        if (suggestions.size < maxSuggestions) {
            addSuggestions(getSuggestedServicesByCategory())
        }

        return suggestions
    }


    /**
     * A cached entry is returned even when useCache is false; the flag only controls whether a new
     * result is stored.
     */
    fun matchServiceForUrl(url: String, useCache: Boolean = true): String? {
        if (urlServiceCache.containsKey(url)) {
            return urlServiceCache[url]
        }

        return try {
            // Some errors like IDNA are skipped
            val el = URI.create(url).toURL()
            val au = el.authority + el.file

            // Looping with IgnoreCase option
            for (rule in remoteServices.servicesRules) {
                // Rules are tried in catalogue order, and the first whole-string match wins. Each
                // regex is compiled anew on every call.
                if (Regex(rule.rule, RegexOption.IGNORE_CASE).matches(au)) {
                    if (useCache) urlServiceCache[url] = rule.service

                    return rule.service
                }
            }

            // No rule matches, so the host is used as service
            if (useCache) urlServiceCache[url] = el.host

            el.host
        } catch (e: IllegalArgumentException) {
            return null
        } catch (e: MalformedURLException) {
            return null
        }
    }

    fun getServiceName(serviceId: String) : String? {
        return remoteServices.servicesInfo.firstOrNull { it.service == serviceId }?.name
    }

    fun getDisplayName(url: String) : String {
        return matchServiceForUrl(url)?.let { getServiceName(it) } ?: getDomainName(url)
    }

    fun getServiceUrl(serviceId: String, region: String? = null) : String? {
        // Lookups go through the region's cache list first. Then the "fr" or "india" origin list
        // is tried, then the default list. Only hits are cached, so a missing id rescans the lists
        // on every call.
        val currentRegion = region ?: POPAuthManager.getInstance(context).region
        val servicesUrls = getOrCreateRegion(currentRegion)

        servicesUrls.urls.firstOrNull { it.serviceId == serviceId }?.let {
            return it.url
        }

        var url = when(currentRegion) {
            "fr" -> remoteServices.servicesOriginsUrls.fr.firstOrNull { it.service == serviceId }?.url
            "india" -> remoteServices.servicesOriginsUrls.india.firstOrNull { it.service == serviceId }?.url
            else -> null
        }

        if (url == null) {
            url = remoteServices.servicesOriginsUrls.default.firstOrNull { it.service == serviceId }?.url
        }

        if (url != null) {
            addServiceUrl(serviceId, url, servicesUrls)
        }

        return url
    }

    fun getServiceSize(serviceId: String): Int {
        return remoteServices.servicesInfo.firstOrNull { it.service == serviceId }?.size ?: 0
    }

    fun getFavouriteCount(): Int {
        return getFavouritesSorted().size
    }

    /**
     * Synchronized on this instance, like getOrCreateRegion, since the region lists are shared.
     */
    @Synchronized fun addServiceUrl(serviceId: String, url: String, serviceUrls: ServicesUrls) {
        serviceUrls.urls.add(ServiceUrl(serviceId, url))
    }

    fun getHost(url: String) : String? {
        return try {
            Uri.parse(url)?.host
        } catch (e: NullPointerException) {
            null
        }
    }

    fun stripScheme(url: String): String? {
        return try {
            val uri = Uri.parse(url)
            if (uri != null) {
                val stringUrl = uri.toString()
                val scheme = uri.scheme
                if (scheme == null || scheme.isBlank())
                    stringUrl
                else
                    stringUrl.drop(scheme.length + 3)
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * This creates an empty list for a region on its first request, so later calls share the same
     * list.
     */
    @Synchronized fun getOrCreateRegion(region: String) : ServicesUrls {
        var servicesUrls = this.regionUrls.firstOrNull { it.region == region }

        if (servicesUrls == null) {
            servicesUrls = ServicesUrls(region, ArrayList())
            regionUrls.add(servicesUrls)
        }

        return servicesUrls
    }

    /**
     * Returns the scripts loaded from the POPServices assets.
     *
     * @return the feature scripts
     */
    fun getScripts(): String {
        return scriptSource
    }

    /**
     * The current search provider, DuckDuckGo if none is set.
     * */
    fun getSearchProvider(): SearchProviders {
        return SearchProviders.from(POPSharedPreferencesManager.currentSearchProvider) ?: SearchProviders.DUCKDUCKGO
    }

    fun getSearchServiceId(): String {
        // Uses the same DuckDuckGo fallback as getSearchProvider.
        return (SearchProviders.from(POPSharedPreferencesManager.currentSearchProvider) ?: SearchProviders.DUCKDUCKGO).serviceId
    }

    // If no URL is found for the search service, then use DuckDuckGo
    fun getDefaultSearchUrl(): String {
        // Tries the search service's favourite URL, then its catalogue URL, and only then the
        // fixed address.
        return getFavouriteUrl(getSearchServiceId()) ?: "https://duckduckgo.com"
    }

    /**
     * The name of the catalogue's service for the URL, or null for a site it does not know.
     */
    fun getWebsiteName(url: String): String? {
        return matchServiceForUrl(url)?.let { getServiceName(it) }
    }

    /**
     * The key a visited page counts under in the search history: its scheme and host, web pages only.
     */
    fun getRealKey(url: String): String? {
        // The "http" prefix test accepts both http and https.
        return if (url.startsWith("http")) getSchemeAndHost(url) else null
    }

    fun getDomainNameKey(key: String): String? {
        return if (getHost(key)?.contains('.') == true) key else null
    }

    fun getWebsiteNameKey(url: String): String? {
        // Returns the catalogue URL for the current region, not a favourite URL. A host used as a
        // fallback id has no catalogue entry and gives null.
        return matchServiceForUrl(url)?.let { getServiceUrl(it) }
    }

    /**
     * The service of the browser tab last selected, if that tab is still open.
     */
    fun getCurrentServiceId(): String? {
        // Returns null when no tab id is stored or the tab lookup finds nothing.
        return POPSharedPreferencesManager.currentBrowserTabId?.let {
            POPBrowserTabManager.getInstance(context).tabById(it, POPRealmManager.realm)?.serviceId
        }
    }

    /**
     * The favourite URL of that tab's service.
     */
    fun getCurrentTabUrl(): String? {
        return getCurrentServiceId()?.let { getFavouriteUrl(it) }
    }

    fun getEmptyUrl(): String {
        return emptyUrl
    }

    fun getFileVersion(): Int {
        return remoteServices.fileVersion
    }

    /**
     * Get the default source id.
     *
     * @return the default source id
     */
    fun getDefaultSourceId(): String {
        return defaultSourceId
    }
}
