/*
 * Fetches RSS feeds for content categories, turns their items into Suggestion objects and
 * publishes them to the UI through LiveData. getListArticles fetches and parses one category's
 * feed and caches the channel in articlesLists for an hour; loadSuggestionsByCategory and
 * loadAllSuggestions parse it on the IO dispatcher and write LiveData on the main thread. Each run
 * is tagged by the transactionId that resetSuggestions stamps into _suggestionsLiveData; a load
 * compares the id it captured with the current one before publishing, so loads from an earlier run
 * stop updating. loadSuggestionList starts a run at most once an hour while suggestions exist,
 * loadSuggestion picks one entry from it, and getWebContentForUrl separately scrapes a page's
 * title and image.
 */
package com.renridex.poplib.manager

import android.content.Context
import android.os.Handler
import android.util.Log


import com.renridex.pop.R
import com.renridex.poplib.helpers.SingletonHolder
import com.renridex.poplib.helpers.Utils


import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.Collections
import java.util.Date
import java.util.EnumMap
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

import javax.net.ssl.HttpsURLConnection

import kotlin.math.min

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.prof.rssparser.Article
import com.prof.rssparser.Channel
import com.prof.rssparser.toDate

/**
 * Instances come from the companion, a SingletonHolder given this constructor; the Context is held
 * in a val for the life of the instance.
 */
class POPSuggestionManager internal constructor(val context: Context) {
    private val TAG = "POPSuggestionUrlManager"
    companion object: SingletonHolder<POPSuggestionManager, Context>(::POPSuggestionManager)
    /**
     * Time the last full run started in loadSuggestionList; null until the first run, which always
     * forces a load.
     */
    private var lastUpdate: Date? = null
    /**
     * Equality covers all six fields, so addAllAbsent and addIfAbsent treat two suggestions as
     * duplicates only when every field matches.
     */
    data class Suggestion(val title: String, val url: String, val originUrl: String, val imageUrl: String?, val imageResourceId: Int?, val category: SuggestionCategory) {
        /**
         * Falls back to the full url when Utils.getDomain returns null.
         */
        val domain: String
                get() = Utils.getDomain(url) ?: url
        val id: String
                get() = "$url:$title"
    }
    /**
     * Cache entry in articlesLists; lastUpdate is when the entry was stored and drives the
     * one-hour expiry in getListArticles.
     */
    data class ListArticles(val lastUpdate: Date,  val list: Channel?)

    /**
     * Each category maps to two feed URLs and a display name; declaration order is the order
     * sorted() uses in getSelectedCategoriesKey.
     */
    enum class SuggestionCategory {
        NEWS, SPORTS, FASHION, TECHNOLOGY, FOOD, SHOPPING, ENTERTAINMENT, SCIENCE, EDUCATION, TRAVEL;
        /**
         * Feed used whenever the default locale's country is not "IN"; the literal is passed
         * through POPApiManager.hostUrl before use.
         */
        internal val urlDefault: String
            get() {
                return POPApiManager.hostUrl(when(this) {
                    NEWS -> "https://news.google.com/rss/topics/CAAqJggKIiBDQkFTRWdvSUwyMHZNRGx1YlY4U0FtVnVHZ0pWVXlnQVAB?hl=en-US&gl=US&ceid=US:en"
                    SPORTS -> "https://news.google.com/rss/topics/CAAqJggKIiBDQkFTRWdvSUwyMHZNRFp1ZEdvU0FtVnVHZ0pKVGlnQVAB?hl=en-US&gl=US&ceid=US:en"
                    FASHION -> "https://news.google.com/rss/topics/CAAqIQgKIhtDQkFTRGdvSUwyMHZNRE15ZEd3U0FtVnVLQUFQAQ?hl=en-US&gl=US&ceid=US:en"
                    TECHNOLOGY -> "https://news.google.com/rss/topics/CAAqJggKIiBDQkFTRWdvSUwyMHZNRGRqTVhZU0FtVnVHZ0pKVGlnQVAB?hl=en-US&gl=US&ceid=US:en"
                    FOOD -> "https://news.google.com/rss/topics/CAAqJQgKIh9DQkFTRVFvSUwyMHZNREozWW0wU0JXVnVMVWRDS0FBUAE?hl=en-US&gl=US&ceid=US:en"
                    SHOPPING -> "https://news.google.com/rss/topics/CAAqJQgKIh9DQkFTRVFvSUwyMHZNR2hvWkdJU0JXVnVMVWRDS0FBUAE?hl=en-US&gl=US&ceid=US:en"
                    ENTERTAINMENT -> "https://news.google.com/rss/topics/CAAqJggKIiBDQkFTRWdvSUwyMHZNREpxYW5RU0FtVnVHZ0pKVGlnQVAB?hl=en-US&gl=US&ceid=US:en"
                    SCIENCE -> "https://news.google.com/rss/topics/CAAqJggKIiBDQkFTRWdvSUwyMHZNRFp0Y1RjU0FtVnVHZ0pKVGlnQVAB?hl=en-US&gl=US&ceid=US:en"
                    EDUCATION -> "https://news.google.com/rss/topics/CAAqJQgKIh9DQkFTRVFvSUwyMHZNREpxWm1NU0JXVnVMVWRDS0FBUAE?hl=en-US&gl=US&ceid=US:en"
                    TRAVEL -> "https://news.google.com/rss/topics/CAAqJggKIiBDQkFTRWdvSkwyMHZNREUwWkhONEVnVmxiaTFIUWlnQVAB?hl=en-US&gl=US&ceid=US:en"
                })
            }
        /**
         * Feed chosen when the default locale's country is "IN"; its query asks for the India
         * region, again passed through POPApiManager.hostUrl.
         */
        internal val urlIndia: String
            get() {
                return POPApiManager.hostUrl(when(this) {
                    NEWS -> "https://news.google.com/rss/topics/CAAqIQgKIhtDQkFTRGdvSUwyMHZNRE55YXpBU0FtVnVLQUFQAQ?hl=en-IN&gl=IN&ceid=IN%3Aen"
                    SPORTS -> "https://news.google.com/rss/topics/CAAqJggKIiBDQkFTRWdvSUwyMHZNRFp1ZEdvU0FtVnVHZ0pKVGlnQVAB?hl=en-IN&gl=IN&ceid=IN%3Aen"
                    FASHION -> "https://news.google.com/rss/topics/CAAqIQgKIhtDQkFTRGdvSUwyMHZNRE15ZEd3U0FtVnVLQUFQAQ?hl=en-IN&gl=IN&ceid=IN%3Aen"
                    TECHNOLOGY -> "https://news.google.com/rss/topics/CAAqJggKIiBDQkFTRWdvSUwyMHZNRGRqTVhZU0FtVnVHZ0pKVGlnQVAB?hl=en-IN&gl=IN&ceid=IN%3Aen"
                    FOOD -> "https://news.google.com/rss/topics/CAAqJQgKIh9DQkFTRVFvSUwyMHZNREozWW0wU0JXVnVMVWRDS0FBUAE?hl=en-IN&gl=IN&ceid=IN%3Aen"
                    SHOPPING -> "https://news.google.com/rss/topics/CAAqJQgKIh9DQkFTRVFvSUwyMHZNR2hvWkdJU0JXVnVMVWRDS0FBUAE?hl=en-IN&gl=IN&ceid=IN%3Aen"
                    ENTERTAINMENT -> "https://news.google.com/rss/topics/CAAqJggKIiBDQkFTRWdvSUwyMHZNREpxYW5RU0FtVnVHZ0pKVGlnQVAB?hl=en-IN&gl=IN&ceid=IN%3Aen"
                    SCIENCE -> "https://news.google.com/rss/topics/CAAqJggKIiBDQkFTRWdvSUwyMHZNRFp0Y1RjU0FtVnVHZ0pKVGlnQVAB?hl=en-IN&gl=IN&ceid=IN%3Aen"
                    EDUCATION -> "https://news.google.com/rss/topics/CAAqJQgKIh9DQkFTRVFvSUwyMHZNREpxWm1NU0JXVnVMVWRDS0FBUAE?hl=en-IN&gl=IN&ceid=IN%3Aen"
                    TRAVEL -> "https://news.google.com/rss/topics/CAAqJggKIiBDQkFTRWdvSkwyMHZNREUwWkhONEVnVmxiaTFIUWlnQVAB?hl=en-IN&gl=IN&ceid=IN%3Aen"
                })
            }
        /**
         * Display label, joined into the key built by getSelectedCategoriesKey.
         */
        internal val categoryName: String
                get() {
                return when(this) {
                    NEWS -> "News"
                    SPORTS -> "Sports"
                    FASHION -> "Fashion"
                    TECHNOLOGY -> "Technology"
                    FOOD -> "Food"
                    SHOPPING -> "Shopping"
                    ENTERTAINMENT -> "Entertainment"
                    SCIENCE -> "Science"
                    EDUCATION -> "Education"
                    TRAVEL -> "Travel"
                }
            }
    }

    /**
     * Result of getWebContentForUrl: url is the final address after redirects, fullUrl the one
     * requested, and title is an empty string when the page has no title tag.
     */
    data class WebSiteContent(
            val title: String,
            val url: String,
            val imageUrl: String?,
            val fullUrl: String,
    )

    /**
     * Single suggestion chosen by loadSuggestion; resetSuggestions sets it back to null.
     */
    val suggestionLiveData = MutableLiveData<Suggestion?>()
    /**
     * Current run's list; resetSuggestions installs a fresh random transactionId, and the
     * per-category loads copy the current id rather than making their own.
     */
    internal val _suggestionsLiveData = MutableLiveData<LoadSuggestionDataEvent>()

    /**
     * isLoading stays true while a load still expects more results than it has published.
     */
    data class LoadSuggestionDataEvent(var isLoading: Boolean, var suggestions: List<Suggestion>, val transactionId: String)

    /**
     * One category's load, as the helpers that add to its results see it.
     */
    class CategoryLoadItem(val load: Load) {
        /**
         * Holds the manager, the category, the shared results list and an optional completion for
         * one category's load.
         */
        class Load(val manager: POPSuggestionManager, val category: SuggestionCategory, val results: MutableList<Suggestion>, val completion: ((Boolean) -> Unit)?)
    }

    /**
     * Hands the category's channel to completion on the main thread, fetching when there is no
     * entry, the entry has no channel, it is at least one hour old, or forceCache is set. Example:
     * an entry stored at 10:00 is served from cache at 10:59 and refetched from 11:00 on. On a
     * fetch failure completion gets null and the cache keeps its old entry.
     */
    private fun getListArticles(category: SuggestionCategory, forceCache: Boolean = false, completion: ((Channel?) -> Unit)) {
        val list = articlesLists[category]
        // 1 * 60 * 60 * 1000 is 3,600,000 ms, one hour.
        if (forceCache || list?.list == null || list.lastUpdate.time + 1 * 60 * 60 * 1000 <= System.currentTimeMillis()) {
            GlobalScope.launch(Dispatchers.IO) {
                val urlString = if (Locale.getDefault().country == "IN") {
                    category.urlIndia
                } else {
                    category.urlDefault
                }
                val list = try {
                    val url = URL(urlString)
                    val urlConnection = url.openConnection() as HttpsURLConnection
                    try {
                        val inputStream = urlConnection.inputStream
                        try {
                            // The stream is closed and the connection disconnected in the finally
                            // blocks even when parsing throws.
                            Channel.with(inputStream)
                        } finally {
                            inputStream.close()
                        }
                    } finally {
                        urlConnection.disconnect()
                    }
                } catch (exception: Exception) {
                    Log.e(TAG, "Could not load feed for $category", exception)
                    // The failure is reported on the main thread, and return@launch skips the
                    // cache write below.
                    GlobalScope.launch(Dispatchers.Main) { completion(null) }
                    return@launch
                }
                // Completion is posted before the cache write, so a call arriving in between still
                // sees the old entry and fetches again.
                GlobalScope.launch(Dispatchers.Main) {
                    completion(list)
                }
                articlesLists[category] = ListArticles(Date(), list)
            }
        } else {
            // The cached path also posts to the main thread, so callers always get the result
            // asynchronously on one thread.
            GlobalScope.launch(Dispatchers.Main) {
                list?.list!!.let { completion(it) }
            }
        }
    }

    /**
     * Synchronized because IO coroutines write entries while callers on other threads read them.
     */
    internal var articlesLists: MutableMap<SuggestionCategory, ListArticles?> = Collections.synchronizedMap(EnumMap(SuggestionCategory::class.java))
    /**
     * Merges one category's feed items into the shared suggestions list and publishes up to size
     * of them, shuffled and without ids listed in ignoreSuggestionsUrl. Completion is posted with
     * false as soon as the call starts, then with true when the merged count passes size, or false
     * on failure; when the count stays at or below size it is not called a second time.
     */
    internal fun loadSuggestionsByCategory(category: SuggestionCategory, size: Int, suggestions: CopyOnWriteArrayList<Suggestion>, completion: ((Boolean) -> Unit)? = null) {
        // Results are published only while the run that started this load is current.
        val transactionId = _suggestionsLiveData.value?.transactionId
        GlobalScope.launch(Dispatchers.Main) {
            completion?.invoke(false)
        }
        getListArticles(category) { items ->
            // Parsing may resolve redirects over the network, so it must not run on the main thread
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    // Items are made unique by link and ordered newest pubDate first; if the feed
                    // failed, items!! throws and the catch below publishes only what is already
                    // held.
                    val list = items!!.toList("item").toList().distinctBy { it["link"] }.sortedByDescending { it.toDate() }.map { item ->
                        val strings = item as Map<String, String?>
                        // Logs each item's link and publication date as read from the feed.
                        Log.d(TAG, "item '${strings["link"]}': ${strings["pubDate"]}/${item.toDate()}")

                        // Starts as the feed link; in the US locale a HEAD request may replace it
                        // with the address reached after redirects.
                        var url = URL(strings["link"]!!)
                        if (Locale.getDefault().country == "US") {
                            try {
                                val urlConnection = url.openConnection() as HttpsURLConnection
                                urlConnection.requestMethod = "HEAD"
                                val wasRedirected = urlConnection.getHeaderField("Location")
                                // Since && binds tighter than ||, this follows the link on status
                                // 200 or 500, or when a Location header points outside the
                                // hostUrl-mapped root; otherwise url stays the feed link.
                                if(urlConnection.responseCode == 200 || urlConnection.responseCode == 500 || wasRedirected != null && !wasRedirected.startsWith(POPApiManager.hostUrl("https://news.google.com/"))) {
                                    urlConnection.connect()
                                    // HttpURLConnection.getURL reports the address after any
                                    // redirects it followed.
                                    url = urlConnection.url
                                    urlConnection.disconnect()
                                } else {
                                    urlConnection.disconnect()
                                }
                            } catch(e: UnknownHostException) {}
                        }

                        // These suggestions carry no image url, only the bundled default drawable.
                        Suggestion(
                                title = strings["title"]!!, url = url.toString(), originUrl = strings["link"]!!, imageUrl = null, imageResourceId = R.drawable.default_search_image, category = category
                        )
                    }.toMutableList()
                    GlobalScope.launch(Dispatchers.Main) {
                        // Example: size 5, 3 held, 4 parsed gives newSize 7, so min(4, 5) = 4
                        // items are added and completion gets true.
                        val newSize = suggestions.size + list.size
                        if (newSize > size) {
                            list.subList(0, min(list.size, size)).let {
                                suggestions.addAllAbsent(it as Collection<Suggestion>)
                                // takeIf drops the publish when resetSuggestions has started a
                                // newer run since this load began.
                                suggestions.filter { suggestion -> ignoreSuggestionsUrl.all { suggestion.id != it } }.shuffled().take(size).takeIf { transactionId == this@POPSuggestionManager._suggestionsLiveData.value?.transactionId }?.let {
                                    this@POPSuggestionManager._suggestionsLiveData.value = LoadSuggestionDataEvent(
                                            isLoading = false,
                                            suggestions = it,
                                            transactionId = this@POPSuggestionManager._suggestionsLiveData.value!!.transactionId)
                                }
                            }
                            completion?.invoke(true)
                        } else {
                            // Example: size 5, 1 held and 2 parsed gives newSize 3, published with
                            // isLoading true; reaching exactly 5 publishes isLoading false.
                            suggestions.addAllAbsent(list as Collection<Suggestion>)
                            suggestions.filter { suggestion -> ignoreSuggestionsUrl.all { suggestion.id != it } }.shuffled().take(size).takeIf { transactionId == this@POPSuggestionManager._suggestionsLiveData.value?.transactionId }?.let {
                                this@POPSuggestionManager._suggestionsLiveData.value = LoadSuggestionDataEvent(
                                        isLoading = newSize < size,
                                        suggestions = it,
                                        transactionId = this@POPSuggestionManager._suggestionsLiveData.value!!.transactionId)
                            }
                        }
                    }
                } catch(exception: Exception) {
                    // Failure path: publishes the suggestions already held, if the run is still
                    // current, and reports false.
                    GlobalScope.launch(Dispatchers.Main) {
                        if (transactionId == this@POPSuggestionManager._suggestionsLiveData.value?.transactionId) this@POPSuggestionManager._suggestionsLiveData.value = LoadSuggestionDataEvent(
                                isLoading = false,
                                suggestions = suggestions.filter { suggestion -> ignoreSuggestionsUrl.all { suggestion.id != it } }.shuffled().take(size),
                                transactionId = this@POPSuggestionManager._suggestionsLiveData.value!!.transactionId)
                        completion?.invoke(false)
                    }
                }
            }
        }
    }

    /**
     * An article of a LoadSuggestionsByCategoryLambda run that the manager already holds (its url
     * among urls, the held ones the run began with): the held suggestion joins the run's.
     */
    internal fun launchSuggestionFromList(article: Article, urls: List<String?>, coroutine: LoadSuggestionsByCategoryCoroutine) {
        // Matching is on originUrl, the feed link, so a held suggestion whose url was replaced
        // after a redirect is still found.
        suggestions.find { it.originUrl == article.link }?.let { coroutine.owner.suggestions.addIfAbsent(it) }
    }

    /**
     * An article of a run read with its page's title, url and image: a suggestion of the run's
     * category, which the manager holds too, so that a later run takes it from the list.
     */
    internal fun launchSuggestionWithMeta(title: String, url: String, originUrl: String, imageUrl: String, urls: List<String?>, coroutine: LoadSuggestionsByCategoryCoroutine) {
        // imageResourceId is null because this suggestion has its own imageUrl.
        val suggestion = Suggestion(title = title, url = url, originUrl = originUrl, imageUrl = imageUrl, imageResourceId = null, category = coroutine.owner.category)
        coroutine.owner.suggestions.addIfAbsent(suggestion)
        // The manager's list checks duplicates by originUrl, while the run's list uses full
        // data-class equality.
        if (suggestions.none { it.originUrl == originUrl }) suggestions.add(suggestion)
    }

    /**
     * The end of a run: its suggestions, up to its size, are shown as loaded, and all of them go
     * to its completion.
     */
    internal fun launchSuggestionsDone(coroutine: LoadSuggestionsByCategoryCoroutine) {
        val run = coroutine.owner
        // Needs _suggestionsLiveData to hold an event already, as resetSuggestions ensures; unlike
        // loadSuggestionsByCategory, the order is kept rather than shuffled and no transactionId
        // check is made.
        _suggestionsLiveData.value = LoadSuggestionDataEvent(
                isLoading = false,
                suggestions = run.suggestions.filter { suggestion -> ignoreSuggestionsUrl.all { suggestion.id != it } }.take(run.size),
                transactionId = _suggestionsLiveData.value!!.transactionId)
        run.completion(run.suggestions.toList())
    }

    /** A run whose feed gave no articles ends as any run does, with the suggestions it already had. */
    internal fun launchSuggestionsRemaining(coroutine: LoadSuggestionsByCategoryCoroutine) {
        launchSuggestionsDone(coroutine)
    }

    /**
     * Reads the onboarding multi-select list and, when it is empty, the single MVP category; names
     * are upper-cased and matched against enum names, and unknown names are dropped. Example:
     * ["sports", "Cooking"] gives [SPORTS]; duplicates are kept.
     */
    fun getSelectedCategories(): List<SuggestionCategory> {
        val list = mutableListOf<SuggestionCategory?>()
        // An absent key reads as [""], so blank entries are dropped before the check.
        var categories = com.renridex.poplib.manager.POPSharedPreferencesManager.selectedOnboardingCategories?.filter { it.isNotBlank() }
        if(categories.isNullOrEmpty()) {
            val selected = com.renridex.poplib.manager.POPSharedPreferencesManager.selectedOnboardingMVPCategory
            // A blank MVP value counts as no selection.
            categories = if(selected.isNullOrBlank()) {
                null
            } else {
                com.renridex.poplib.manager.POPSharedPreferencesManager.selectedOnboardingMVPCategory?.let { listOf<String>(it) }
            }
        }
        // map is used only for its side effect of appending to list.
        categories?.map {
            list += try {
                SuggestionCategory.valueOf(it.uppercase())
            } catch(exception: IllegalArgumentException) {
                null
            }
        }
        return list.filterNotNull()
    }

    /**
     * Sorting by enum order makes the key independent of selection order: [SPORTS, NEWS] gives
     * "News, Sports", joined with the default ", " separator.
     */
    fun getSelectedCategoriesKey() = this.getSelectedCategories().sorted().joinToString { it.categoryName }

    /**
     * Falls back to NEWS and SPORTS when no valid category is selected.
     */
    fun getSelectedCategoriesWithFallbacks(): List<SuggestionCategory> =
            this.getSelectedCategories().toMutableList().apply {
                if (this.isEmpty()) {
                    this.addAll(arrayListOf(SuggestionCategory.NEWS, SuggestionCategory.SPORTS))
                }
            }

    /**
     * Enum constant names, upper case, in declaration order.
     */
    fun getSuggestionCategories() = SuggestionCategory.values().toList().map { it.toString() }

    /**
     * Each call asks for a run first; loadSuggestionList returns early when a recent one already
     * has suggestions.
     */
    fun getSuggestionsLiveData(): MutableLiveData<LoadSuggestionDataEvent> {
        loadSuggestionList()
        return _suggestionsLiveData
    }
    /**
     * Suggestion ids (url:title) to leave out of every published list.
     */
    internal var ignoreSuggestionsUrl = CopyOnWriteArrayList<String>()
    /**
     * Manager-wide suggestions that launchSuggestionFromList takes from and
     * launchSuggestionWithMeta adds to.
     */
    internal var suggestions = CopyOnWriteArrayList<Suggestion>()

    /**
     * Fetches the page on the IO dispatcher and calls completion on the main thread only for HTTP
     * 200; on any other status or any exception, which runCatching absorbs, completion is never
     * called. The image is taken from og:image, then a shortcut icon link, then an icon link.
     */
    fun getWebContentForUrl(url: String, completion: ((WebSiteContent) -> Unit)? = null) {
        GlobalScope.launch(Dispatchers.IO) {
            // Returns the first group of the pattern found in the text
            fun searchPattern(pattern: String, text: String?): String? =
                    text?.let { Regex(pattern).find(it)?.groupValues?.getOrNull(1) }
            kotlin.runCatching {
                val urlConnection = URL(url).openConnection() as HttpURLConnection
                try {
                    if (urlConnection.responseCode == HttpURLConnection.HTTP_OK) {
                        // (?s) lets . cross newlines; a page without an html element yields null
                        // here, so title and image are null too.
                        val scrapURL = searchPattern("(?s)<html[^>]*>(.*?)</html>", urlConnection.inputStream.bufferedReader().use { it.readText() })
                        val title = searchPattern("(?s)<title[^>]*>(.*?)</title>", scrapURL)
                        // The og:image pattern only matches when property comes before content
                        // inside the meta tag.
                        val image = searchPattern(".*?<meta [^>]*?property=\"og:image\"[^>]*?content=\"([^\"]*?)\"[^>]*>.*", scrapURL) ?: searchPattern("<link [^>]*?rel=\"shortcut[.\\s]icon\"[^>]*?href=\"([^\"]*?)\"[^>]*?>", scrapURL) ?: searchPattern("<link [^>]*?rel=\"icon\"[^>]*?href=\"([^\"]*?)\"[^>]*?>", scrapURL)
                        val content = WebSiteContent(
                            title = title ?: "",
                            url = urlConnection.url.toString(),
                            imageUrl = if (image != null) {
                                // A relative image path is resolved against the final url, after
                                // any redirect.
                                URL(urlConnection.url, image)
                            } else {
                                null
                            }?.toString(),
                            fullUrl = url)
                        GlobalScope.launch(Dispatchers.Main) {
                            completion?.invoke(content)
                        }
                    }
                } finally {
                    // Disconnects even when reading or matching throws.
                    urlConnection.disconnect()
                }
            }
        }
    }

    /**
     * Loads the selected categories one at a time, at most 8 items each, publishing isLoading true
     * after each step and false at the end; it returns without publishing when nothing is
     * selected. It starts from liveData's current list. Example: [NEWS, SPORTS, FOOD] with NEWS
     * and SPORTS failing reaches failureCount 2, so FOOD is skipped and the final event is sent.
     */
    fun loadAllSuggestions(liveData: MutableLiveData<LoadSuggestionDataEvent>, id: String) {
        var categoryIndex = 0
        val maxSuggestionsPerCategory = 8
        var failureCount = 0
        val selectedCategories = getSelectedCategories()
        if (selectedCategories.isEmpty()) {
            return
        }
        val suggestions = CopyOnWriteArrayList<Suggestion>(liveData.value?.suggestions?.toMutableList() ?: ArrayList())
        val maxFailureCount = 2

        // Loads the selected categories one after another until all are done or too many failed
        fun loadNext() {
            // Stops when every category was tried or two have failed.
            if (categoryIndex >= selectedCategories.size || failureCount >= maxFailureCount) {
                liveData.value = LoadSuggestionDataEvent(isLoading = false, suggestions = suggestions.toList(), transactionId = id)
                return
            }
            val category = selectedCategories[categoryIndex]
            // The index moves before the asynchronous fetch, so each category is tried once even
            // when it fails.
            categoryIndex++
            getListArticles(category) { items ->
                GlobalScope.launch(Dispatchers.IO) {
                    val list = try {
                        // Unlike loadSuggestionsByCategory, items are neither sorted nor
                        // deduplicated and links are not followed; a null channel makes items!!
                        // throw, which counts as a failure.
                        items!!.toList("item").toList().take(maxSuggestionsPerCategory).map { item ->
                            val strings = item as Map<String, String?>
                            Suggestion(
                                    title = strings["title"]!!, url = strings["link"]!!, originUrl = strings["link"]!!, imageUrl = null, imageResourceId = R.drawable.default_search_image, category = category
                            )
                        }
                    } catch(exception: Exception) {
                        failureCount++
                        emptyList<Suggestion>()
                    }
                    GlobalScope.launch(Dispatchers.Main) {
                        suggestions.addAllAbsent(list)
                        liveData.value = LoadSuggestionDataEvent(isLoading = true, suggestions = suggestions.toList(), transactionId = id)
                        // Calling loadNext from the main-thread callback keeps the categories
                        // strictly one after another.
                        loadNext()
                    }
                }
            }
        }
        loadNext()
    }

    /**
     * Picks a random suggestion outside NEWS and EDUCATION; randomOrNull gives null when none
     * qualify. With no list it only starts a run. After 7000 ms, if nothing is chosen, a fixed
     * fallback is set. The no-argument Handler uses the calling thread's Looper, so this must run
     * on a Looper thread such as the main one.
     */
    fun loadSuggestion() {
        val suggestions = _suggestionsLiveData.value?.suggestions
        if (!suggestions.isNullOrEmpty()) {
            suggestionLiveData.value = suggestions.filter {
                it.category != SuggestionCategory.NEWS && it.category != SuggestionCategory.EDUCATION
            }.randomOrNull()
        } else {
            this.loadSuggestionList()
        }
        Handler().postDelayed({
            if (this.suggestionLiveData.value == null) {
                this.suggestionLiveData.value = Suggestion("10 Super intellectual YT Channels", "https://mashable.com/2013/04/04/youtube-education/", "https://mashable.com/2013/04/04/youtube-education/", null, R.drawable.default_chatbot_image, SuggestionCategory.EDUCATION)
            }
        }, 7 * 1000)
    }

    /**
     * Starts a new run: the random UUID makes pending loads of the old run fail their id check and
     * stop publishing.
     */
    fun resetSuggestions() {
        this.suggestionLiveData.value = null
        this._suggestionsLiveData.value = LoadSuggestionDataEvent(isLoading = false, suggestions = listOf<Suggestion>(), transactionId = UUID.randomUUID().toString())
    }

    /**
     * Returns early when the last run began under an hour ago and suggestions exist; otherwise
     * starts a new run. Each category's size is 5 when more than one is selected, else 15; e.g.
     * [NEWS, SPORTS] gives 5.
     */
    fun loadSuggestionList() {
        val currentDate = System.currentTimeMillis()
        if (this.lastUpdate != null && (this.lastUpdate!!.time + 1 * 60 * 60 * 1000 > currentDate) && _suggestionsLiveData.value?.suggestions?.isNotEmpty() == true) { return }

        // Stamped before the loads start, so a repeat call within the hour returns early as soon
        // as any suggestions are published.
        this.lastUpdate = Date()
        resetSuggestions()

        val allCategories = this.getSelectedCategoriesWithFallbacks()
        val defaultSizeCategories = if (allCategories.size > 1) { 5 } else { 15 }

        // resetSuggestions has just emptied the list, so this starts empty.
        val suggestions = _suggestionsLiveData.value?.suggestions?.let { CopyOnWriteArrayList<Suggestion>(it) } ?: CopyOnWriteArrayList()
        // Loader
        fun loadSuggestionListLoader(size: Int, existingList: CopyOnWriteArrayList<Suggestion>, transactionId: String?) = { category: SuggestionCategory, onCompletion: (SuggestionCategory, Boolean) -> Unit ->
            suggestions.clear()
            this.loadSuggestionsByCategory(category, size, suggestions = suggestions) { success ->
                if (transactionId == this._suggestionsLiveData.value?.transactionId) {
                    // The caller's callback runs only while this run is still current.
                    onCompletion(category, success)
                }
            }
        }

        // Captures the transactionId that resetSuggestions has just set.
        val loaderFunc = loadSuggestionListLoader(defaultSizeCategories, suggestions, _suggestionsLiveData.value?.transactionId)

        // Categories start in random order, all at once, without waiting for each other, and share
        // one results list.
        allCategories.shuffled().forEach {
            loaderFunc(it) { _, _ -> }
        }
    }
}
