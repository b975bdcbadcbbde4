/*
 * Holds a suggestion's shown text, its value and whether it is selected.
 */
package com.renridex.pop.model

class SuggestionItem constructor(val displayedValue: String, val value: String, val selected: Boolean)
