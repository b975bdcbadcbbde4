package com.renridex.pop.browser.search.item

import android.view.View

/**
 * Common holder base, so every result item can create and bind against one type.
 */
abstract class SearchItemHolder(view: View, adapter: h.a.b.b<*>) : h.a.c.b(view, adapter)
