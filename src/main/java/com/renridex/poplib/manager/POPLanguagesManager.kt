/*
 * Builds a deduplicated list of languages from the device's available locales, sorted by display
 * name, and looks entries up by code or name. The current language is the saved code from
 * POPSharedPreferencesManager when it is in the list; otherwise the device default's language is
 * saved there and used. Positions refer to the sorted list, so they match the order of
 * getLanguagesList.
 */
package com.renridex.poplib.manager

import android.content.Context
import com.renridex.poplib.helpers.SingletonHolder
import java.util.Locale

class POPLanguagesManager private constructor(val context: Context) {

    companion object : SingletonHolder<POPLanguagesManager, Context>(::POPLanguagesManager)

    private val TAG = "POPWebViewDownloadManager"
    val DEFAULT_POSITION = 0

    class AppLanguage(val code: String, val visibleName: String)

    private var languagesList = ArrayList<AppLanguage>()

    init {
        updateLanguages()
    }

    private fun hasCountry(languageCode: String) : Boolean {
        languagesList.forEach {
            if (it.code == languageCode) {
                return true
            }
        }
        return false
    }

    private fun hasCountryDisplay(displayName: String) : Boolean {
        languagesList.forEach {
            if (it.visibleName == displayName) {
                return true
            }
        }
        return false
    }

    private fun updateLanguages() {
        languagesList.clear()
        Locale.getAvailableLocales().forEach {
            val name = it.displayLanguage.capitalize()
            // A display name that is empty or only spaces or control characters skips the locale.
            // A code or name already taken is also skipped, so the first locale met for it wins.
            if (name.trim { c -> c <= ' ' }.isNotEmpty() && !hasCountry(it.language) && !hasCountryDisplay(name)) {
                languagesList.add(AppLanguage(it.language, name))
            }
        }
        // Sorting after deduplication means which duplicate survives depends on the order of
        // getAvailableLocales, not on the names.
        languagesList = ArrayList(languagesList.sortedBy { it.visibleName })
    }

    fun getByCode(code: String) : AppLanguage? {
        languagesList.forEach {
            if (it.code == code) {
                return it
            }
        }
        return null
    }

    fun getByName(displayName: String) : AppLanguage? {
        languagesList.forEach {
            if (it.visibleName == displayName) {
                return it
            }
        }
        return null
    }

    fun getCurrentLanguage() : AppLanguage {
        val savedLanguage = POPSharedPreferencesManager.currentLanguage
        if (savedLanguage != null) {
            val lang = getByCode(savedLanguage)
            if (lang != null) {
                return lang
            }
        }

        val defaultLanguage = Locale.getDefault().language
        // The default code is saved even when it has no entry.
        POPSharedPreferencesManager.currentLanguage = defaultLanguage
        // The English fallback is not in languagesList, so a lookup by its code can still miss.
        return getByCode(defaultLanguage) ?: AppLanguage("en", "English")

    }

    fun getCurrentLanguagePosition() : Int {
        val currentLanguage = getCurrentLanguage()
        val pos = languagesList.indexOfFirst {
            it.code == currentLanguage.code
        }
        // A code missing from the list gives -1 here, for instance with the English fallback, and
        // then position 0 is returned.
        if (pos >= 0) {
            return pos
        }
        return DEFAULT_POSITION
    }

    fun getLanguagesList(): ArrayList<String> {
        return ArrayList(languagesList.map {
            it.visibleName
        })
    }
}
