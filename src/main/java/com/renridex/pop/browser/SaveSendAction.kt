/*
 * The two actions, Save and Send, that BrowserUiViewModel.sendType forwards to observers.
 */
package com.renridex.pop.browser

enum class SaveSendAction {
    Save, Send
}
