package com.renridex.poplib.model

import com.renridex.pop.R

/**
 * The web search engines the user can pick. The id is what POPSharedPreferencesManager stores
 * (1, DuckDuckGo, when nothing is stored), and the order of the entries is the order they are
 * offered in.
 */
enum class SearchProviders(val id: Int, val title: String, val serviceId: String, val imageResource: Int) {
    DUCKDUCKGO(1, "DuckDuckGo", "duckduckgo", R.drawable.search_provider_duckduckgo),
    GOOGLE(2, "Google", "google", R.drawable.search_provider_google),
    QWANT(3, "Qwant", "qwant", R.drawable.search_provider_qwant),
    BING(4, "Bing", "bing", R.drawable.search_provider_bing);

    companion object {
        fun from(id: Int?): SearchProviders? = values().firstOrNull { it.id == id }
    }
}
