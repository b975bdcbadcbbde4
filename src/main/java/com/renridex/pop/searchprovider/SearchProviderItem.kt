/*
 * Wraps a single SearchProviders value, whose title and image SearchProviderAdapter displays.
 */
package com.renridex.pop.searchprovider

import com.renridex.poplib.model.SearchProviders

data class SearchProviderItem(val searchProvider: SearchProviders)
