/*
 * Maps each legal document kind to its web address and title string resource, and maps back from
 * an exact address to the kind, throwing for any other address.
 */
package com.renridex.pop.legal

import com.renridex.pop.R

enum class LegalDocType(key: String) {
    PRIVACY_POLICY("PRIVACY_POLICY"),
    TERMS_OF_SERVICE("TERMS_OF_SERVICE");

    val url: String
        get() = when (this) {
            PRIVACY_POLICY -> "https://legal.example/privacy/"
            TERMS_OF_SERVICE -> "https://legal.example/terms/"
        }

    val titleResId: Int
        get() = when (this) {
            PRIVACY_POLICY -> R.string.nav_menu_view_pp
            TERMS_OF_SERVICE -> R.string.nav_menu_view_terms
        }

    companion object {
        /**
         * Matching is exact string equality, so a missing trailing slash or a different letter
         * case falls to the else branch and throws.
         */
        fun fromUrl(url: String): LegalDocType =
            when (url) {
                "https://legal.example/privacy/" -> PRIVACY_POLICY
                "https://legal.example/terms/" -> TERMS_OF_SERVICE
                else -> throw Exception()
            }
    }
}
