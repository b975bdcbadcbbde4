package com.renridex.poplib.manager

import android.content.Context
import android.net.Uri
import com.renridex.pop.services.ServiceManager
import com.renridex.poplib.helpers.SingletonHolder
import com.renridex.poplib.helpers.Utils
import com.renridex.poplib.model.realmPersisted.WebsiteSuggestionR
import com.renridex.poplib.networking.IRetrofit
import com.facebook.stetho.okhttp3.StethoInterceptor
import io.realm.Realm
import io.realm.Sort
import java.util.Collections
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.CipherSuite
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.TlsVersion
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONArray
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Single instance per process through SingletonHolder, so serviceCall is shared by all three
 * search engines and a new request from any engine replaces the previous one.
 */
class POPWebsiteSuggestionManager private constructor(val context: Context) {
  class Suggestion(var url: String, var displayedValue: String, var hit: Int, var updatedAt: Date)
  class HistorySuggestions(var autoComplete: ArrayList<Suggestion>, var otherSuggestions: ArrayList<Suggestion>)
  class SearchPosition(var start: Int, var end: Int)

  private val urlGoogleSuggest = POPApiManager.hostUrl("https://suggestqueries.google.com/")
  private val urlDuckduckGoSuggest = POPApiManager.hostUrl("https://ac.duckduckgo.com/")
  private val urlQwantSuggest = POPApiManager.hostUrl("https://api.qwant.com/")

  private val limitHistory = 5
  private val limitHistoryNoSearch = 8
  private var serviceCall: Call<String>? = null

  private val iretrofit: IRetrofit = getRetrofit(urlQwantSuggest).create(IRetrofit::class.java)

  companion object: SingletonHolder<POPWebsiteSuggestionManager, Context>(::POPWebsiteSuggestionManager)

  private fun findHistorySuggestions(search: String, realm: Realm): HistorySuggestions {
    fun closure(): HistorySuggestions {
      val allSuggestions = if (search == "") {
        realm.where(WebsiteSuggestionR::class.java).equalTo("type", 1).sort("hit", Sort.DESCENDING).findAll()
      } else {
        realm.where(WebsiteSuggestionR::class.java).contains("url", search).equalTo("type", 1).sort("hit", Sort.DESCENDING).findAll()
      }
      val autoCompleteSuggestions = ArrayList<Suggestion>()
      val otherSuggestions = ArrayList<Suggestion>()

      if (search == "") {
        for (suggestion in allSuggestions) {
          val urlSuggestion = suggestion.url
          val hitSuggestion = suggestion.hit
          val dateSuggestion = suggestion.updatedAt
          // Rows without a website name are left out of the no-search list.
          val websiteName = ServiceManager.ServiceNameProvider.getInstance(context).getWebsiteName(urlSuggestion) ?: continue
          otherSuggestions.add(Suggestion(urlSuggestion, websiteName, hitSuggestion, dateSuggestion))
        }
      } else {
        for (suggestion in allSuggestions) {
          // Testing auto complete
          val urlSuggestion = suggestion.url
          val hitSuggestion = suggestion.hit
          val dateSuggestion = suggestion.updatedAt

          try {
            val hostUrl = Uri.parse(suggestion.url).host ?: continue

            val splittedHost = hostUrl.split(".").toMutableList()
            var cleanedUrl = hostUrl // Contains the URL without subdomain
            var testedDomain = true

            while (splittedHost.size > 1) {
              val matchingRangeHost = findPositions(cleanedUrl, search)

              // Does the cleanedUrl start with our search ? (it means we have a match)
              if (matchingRangeHost != null && matchingRangeHost.start == 0 &&
                matchingRangeHost.end < cleanedUrl.length) {
                autoCompleteSuggestions.add(Suggestion(urlSuggestion, cleanedUrl, hitSuggestion, dateSuggestion))
                testedDomain = false
                break
              } else {
                splittedHost.removeAt(0)
                cleanedUrl = splittedHost.joinToString(".")
              }
            }

            // If none of our search was in any part of the host, try our luck with website name
            if (testedDomain) {
              val websiteName = ServiceManager.ServiceNameProvider.getInstance(context).getWebsiteName(urlSuggestion)
              if (websiteName != null && findPositions(websiteName, search) != null) {
                otherSuggestions.add(Suggestion(urlSuggestion, websiteName, hitSuggestion, dateSuggestion))
              }
            }
          } catch (ex: Exception) {
          }
        }
      }

      return (HistorySuggestions(autoCompleteSuggestions, otherSuggestions))
    }

    // Reuses the caller's transaction when one is open, otherwise wraps the queries in a short
    // transaction of its own.
    if (realm.isInTransaction) {
      return (closure())
    } else {
      realm.beginTransaction()
      val ret = closure()
      realm.commitTransaction()
      return (ret)
    }
  }

  private fun findPositions(host: String, search: String): SearchPosition? {
    val searchRangeHost = host.indexOf(search)

    if (searchRangeHost == -1) {
      return (null)
    } else {
      return SearchPosition(searchRangeHost, searchRangeHost + search.length)
    }
  }

  private fun getRetrofit(baseUrl: String): Retrofit {
    val logging = HttpLoggingInterceptor()
    // set your desired log level
    logging.setLevel(HttpLoggingInterceptor.Level.BODY)

    // Only TLS 1.2 with these three suites is offered. A server that accepts none of them fails
    // the handshake and yields no suggestions.
    val spec = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
      .tlsVersions(TlsVersion.TLS_1_2)
      .cipherSuites(
        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
        CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
      .build()

    val okHttpClient = OkHttpClient.Builder()
      .addInterceptor(logging)
      .addNetworkInterceptor(StethoInterceptor())
      .connectionSpecs(Collections.singletonList(spec))
      .build()

    return (Retrofit.Builder()
      .baseUrl(baseUrl)
      .client(okHttpClient)
      .addConverterFactory(ScalarsConverterFactory.create())
      .build())
  }

  private fun jsonFormatSuggestions(completion: (results: ArrayList<String>) -> Unit) {
    // The call is taken now: by the time the coroutine runs, a newer search may have replaced it.
    val call = serviceCall
    GlobalScope.launch(Dispatchers.Default) {
      val results = ArrayList<String>()

      try {
        // Blocking call, this coroutine runs on a background dispatcher
        val response = call?.execute()

        if (response != null && response.isSuccessful) {
          // The body is read as a suggestion array whose element 1 is the list of strings.
          // Anything else falls into the catch and gives an empty list.
          val json = JSONArray(response.body())

          val jsonData = json.toString() + " "

          if (json.length() >= 2) {
            val jsonSuggestions = json.get(1) as JSONArray

            for (index in 0 until jsonSuggestions.length()) {
              // At most 5 remote suggestions are returned.
              if (index < 5) { // Max suggestions
                val value = jsonSuggestions.getString(index)
                results.add(value)
              } else {
                break
              }
            }
          }
        }
      } catch (ex: java.lang.Exception) {
      }

      // Update GUI
      GlobalScope.launch(Dispatchers.Main) {
        // serviceCall is read on the main thread at delivery time. Results are dropped if that
        // call is not this request's call, was cancelled or is absent.
        if (call == null || serviceCall !== call || call.isCanceled) {
          results.clear()
        }

        completion(results)
      }
    }
  }

  private fun sortSuggestions(suggestions: ArrayList<Suggestion>): List<Suggestion> {
    // Most hits first. Equal hits go to the most recently updated.
    return suggestions.sortedWith(compareByDescending<Suggestion> { it.hit }.thenByDescending { it.updatedAt })
  }

  /**
   * Cancelling makes a pending execute fail, so the older request completes with an empty list.
   */
  fun cancelRequest() {
    if (serviceCall != null) {
      serviceCall!!.cancel()
    }
  }

  /**
   * Deletes every WebsiteSuggestionR whatever its type. Realm requires the caller to hold a write
   * transaction.
   */
  fun clearHistory(realm: Realm) {
    realm.where(WebsiteSuggestionR::class.java).findAll().deleteAllFromRealm()
  }

  fun duckduckgoSuggestions(search: String, completion: (suggestions: ArrayList<String>) -> Unit) {
    // An empty search answers at once on the caller's thread and leaves any pending request
    // running.
    if (search.isEmpty()) {
      completion(ArrayList())
      return
    }

    val builder = Uri.parse(urlDuckduckGoSuggest).buildUpon()

    // Append path
    builder.appendEncodedPath("ac")

    // Add query params
    builder.appendQueryParameter("type", "list")
    builder.appendQueryParameter("q", search)

    // If a search was in progress before, cancel and start the new one
    cancelRequest()
    serviceCall = iretrofit.get_call_accept_language(builder.toString(),
      Utils.getCountryCode(context).lowercase(Locale.ROOT))

    jsonFormatSuggestions(completion)
  }

  fun googleSuggestions(search: String, completion: (suggestions: ArrayList<String>) -> Unit) {
    if (search.isEmpty()) {
      completion(ArrayList())
      return
    }

    val builder = Uri.parse(urlGoogleSuggest).buildUpon()

    // Append path
    builder.appendEncodedPath("complete/search")

    // Add query params
    builder.appendQueryParameter("client", "firefox")
    builder.appendQueryParameter("q", search)

    // If a search was in progress before, cancel and start the new one
    cancelRequest()
    serviceCall = iretrofit.get_call(builder.toString())

    jsonFormatSuggestions(completion)
  }

  fun historySuggestions(search: String, realm: Realm, completion: (toSelect: Suggestion?, otherSuggestions: List<Suggestion>) -> Unit) {
    val serviceNameProvider = ServiceManager.ServiceNameProvider.getInstance(context)
    val suggestions = findHistorySuggestions(search, realm)
    val autocompleteSuggestions: MutableList<Suggestion> = sortSuggestions(suggestions.autoComplete).toMutableList()
    val otherSuggestions: ArrayList<Suggestion> = suggestions.otherSuggestions
    var suggestionToAutoComplete: Suggestion? = null

    // Find a suggestion to autocomplete: among the suggestions sharing the best one's displayed value, one whose
    // host name starts with www is preferred, otherwise the most probable one is taken.
    // The remaining autocomplete suggestions are added to otherSuggestions.
    if (autocompleteSuggestions.isNotEmpty()) {
      val bestSuggestion = autocompleteSuggestions.first()

      val elementsToRemove = ArrayList<Suggestion>()

      // Collects the other entries showing the same displayed value as the best one. These are the
      // only candidates that can replace it.
      for (otherSuggestion in autocompleteSuggestions) {
        if (otherSuggestion.url == bestSuggestion.url) continue

        if (otherSuggestion.displayedValue == bestSuggestion.displayedValue) {
          elementsToRemove.add(otherSuggestion)
        }
      }

      for (elementToremove in elementsToRemove) {
        val serviceName: String? = serviceNameProvider.getHost(elementToremove.url)

        // A candidate whose host name starts with "www" takes over. If several do, the last one
        // wins, and the best entry stays in the list.
        if (serviceName != null && serviceName.length > 3 && serviceName.substring(0, 3) == "www") {
          // Remove the object in the array of autocomplete
          val indexToRemove = autocompleteSuggestions.indexOfFirst { x -> x.url == elementToremove.url}

          if (indexToRemove != -1) {
            autocompleteSuggestions.removeAt(indexToRemove)
          }

          suggestionToAutoComplete = elementToremove
        }
      }

      if (suggestionToAutoComplete == null) {
        // Without a "www" candidate, the highest ranked entry is used and removed so it is not
        // listed twice.
        suggestionToAutoComplete = autocompleteSuggestions.removeAt(0) // Take the first
      }
    }

    otherSuggestions.addAll(autocompleteSuggestions)

    // All the websites with the service name instead of domain name
    val updatedOtherSuggestions: MutableList<Suggestion> = mutableListOf()

    for (oldSuggestion in otherSuggestions) {
      // Every other suggestion is shown by its website name, or by an empty string when none is
      // known.
      val serviceName: String = serviceNameProvider.getWebsiteName(oldSuggestion.url) ?: ""

      val newSuggestion = Suggestion(oldSuggestion.url, serviceName, oldSuggestion.hit, oldSuggestion.updatedAt)

      updatedOtherSuggestions.add(newSuggestion)
    }

    otherSuggestions.clear()
    otherSuggestions.addAll(updatedOtherSuggestions)

    // Up to 5 entries while typing, 8 for an empty search. It is clamped to the list size so
    // subList never overruns.
    val limit = if (search != "") limitHistory else limitHistoryNoSearch

    completion(suggestionToAutoComplete, sortSuggestions(otherSuggestions).subList(0, limit.coerceAtMost(otherSuggestions.size)))
  }

  /**
   * Realm requires an open write transaction for both the update and copyToRealm. This method does
   * not open one. Returns false when no key is found and nothing is stored.
   */
  fun incrHistory(url: String, realm: Realm): Boolean {
    var contains = false
    val serviceNameProvider = ServiceManager.ServiceNameProvider.getInstance(context)
    val realKey = serviceNameProvider.getRealKey(url)

    if (realKey != null) {
      // Test if the history key is a domain name
      var domainNameKey = serviceNameProvider.getDomainNameKey(realKey)

      // Otherwise test if the history key is the website name
      if (domainNameKey == null) {
        domainNameKey = serviceNameProvider.getWebsiteNameKey(url)
      }

      // If we found a key to give to the local database manager, let's go
      if (domainNameKey != null) {
        var currentSuggestion = realm.where(WebsiteSuggestionR::class.java).equalTo("url", domainNameKey).findFirst()

        if (currentSuggestion != null) {
          currentSuggestion.hit = currentSuggestion.hit.plus(1)
          currentSuggestion.updatedAt = Date()
        } else {
          currentSuggestion = WebsiteSuggestionR()
          currentSuggestion.hit = 1
          currentSuggestion.url = domainNameKey
          currentSuggestion.updatedAt = Date()
          // Type 1 is the only type findHistorySuggestions queries, so it makes this entry visible
          // to history suggestions.
          currentSuggestion.type = 1

          val suggestion = realm.copyToRealm(currentSuggestion) // Persist a managed instance of our data
        }

        contains = true
      }
    }

    return (contains)
  }

  fun qwantSuggestions(search: String, completion: (suggestions: ArrayList<String>) -> Unit) {
    if (search.isEmpty()) {
      completion(ArrayList())
      return
    }

    val builder = Uri.parse(urlQwantSuggest).buildUpon()

    // Append path
    builder.appendEncodedPath("api/suggest")

    // Add query params
    builder.appendQueryParameter("client", "opensearch")
    builder.appendQueryParameter("q", search)

    // If a search was in progress before, cancel and start the new one
    cancelRequest()
    serviceCall = iretrofit.get_call_accept_language(builder.toString(),
      Utils.getCountryCode(context).lowercase(Locale.ROOT))

    jsonFormatSuggestions(completion)
  }
}
