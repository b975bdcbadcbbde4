/*
 * Builds a view with three checkboxes for cookies, links and suggestion, whose starting states
 * depend on the minimal flag. The init block inflates the layout, lets a tap on a whole row toggle
 * its box, then sets the starting states. Callers read the final choices through the three
 * getters.
 */
package com.renridex.pop.r.b.dialog

import android.content.Context
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.renridex.pop.R
import org.jetbrains.anko.sdk21.coroutines.onClick

class HistoryDialog(context: Context, minimal: Boolean) : FrameLayout(context) {

    /**
     * Inflation must come first, because both later steps find their views inside the inflated
     * layout by id.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.dialog_history, this, true)
        bindClickListeners()
        setCheckboxStates(minimal)
    }

    private fun setCheckboxStates(minimal: Boolean) {
        // With minimal set, only suggestion starts checked; otherwise all three start checked.
        if (minimal) {
            findViewById<CheckBox>(R.id.historyCheckboxCookies).isChecked = false
            findViewById<CheckBox>(R.id.historyCheckboxLinks).isChecked = false
            findViewById<CheckBox>(R.id.historyCheckboxSuggestion).isChecked = true
        } else {
            findViewById<CheckBox>(R.id.historyCheckboxCookies).isChecked = true
            findViewById<CheckBox>(R.id.historyCheckboxLinks).isChecked = true
            findViewById<CheckBox>(R.id.historyCheckboxSuggestion).isChecked = true
        }
    }

    // Tapping a whole row toggles its checkbox
    private fun bindClickListeners() {
        findViewById<LinearLayout>(R.id.layoutCheckboxCookies).onClick {
            findViewById<CheckBox>(R.id.historyCheckboxCookies).toggle()
        }
        findViewById<LinearLayout>(R.id.layoutCheckboxLinks).onClick {
            findViewById<CheckBox>(R.id.historyCheckboxLinks).toggle()
        }
        findViewById<LinearLayout>(R.id.layoutCheckboxSuggestion).onClick {
            findViewById<CheckBox>(R.id.historyCheckboxSuggestion).toggle()
        }
    }

    /**
     * Each getter reads the checkbox when called, so it reflects any taps made after construction.
     */
    fun isCookiesChecked(): Boolean {
        return findViewById<CheckBox>(R.id.historyCheckboxCookies).isChecked
    }

    fun isLinksChecked(): Boolean {
        return findViewById<CheckBox>(R.id.historyCheckboxLinks).isChecked
    }

    fun isSuggestionChecked(): Boolean {
        return findViewById<CheckBox>(R.id.historyCheckboxSuggestion).isChecked
    }
}
