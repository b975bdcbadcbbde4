/*
 * Gives the category's string form followed by a colon.
 */
package com.renridex.poplib.manager

internal val selectedCategoriesKeyPrefix = {category: POPSuggestionManager.SuggestionCategory -> "$category:"}
