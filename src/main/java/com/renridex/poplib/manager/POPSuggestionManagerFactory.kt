/*
 * Builds a new POPSuggestionManager for the given context on each call.
 */
package com.renridex.poplib.manager

import android.content.Context

internal val popSuggestionManagerFactory = { context: Context -> POPSuggestionManager(context) }
