/*
 * Base for list rows: diffing matches rows by uniqueKey and detects changes by contentKey.
 */
package com.renridex.pop.suggestions.ui

abstract class SuggestionItem {
    abstract fun uniqueKey(): String
    abstract fun contentKey(): String
}
