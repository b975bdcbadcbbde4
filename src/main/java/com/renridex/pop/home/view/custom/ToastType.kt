/*
 * Kinds of toast, each tied to a string resource that CustomToast formats with its content
 * argument.
 */
package com.renridex.pop.home.view.custom

import com.renridex.pop.R

enum class ToastType(val messageResId: Int) {
    BOOKMARK_SAVED(R.string.toast_bookmark_saved),
    BOOKMARK_SENT(R.string.toast_bookmark_sent),
    MESSAGE_SENT_EMPTY(R.string.toast_message_sent_empty),
    SERVICE_ADDED(R.string.toast_service_added),
    SEARCH_ENGINE_UPDATED(R.string.toast_search_engine_updated)
}
