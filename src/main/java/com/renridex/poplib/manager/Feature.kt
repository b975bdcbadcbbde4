/*
 * Names the features whose enabled state is checked, such as ADBLOCKER.
 */
package com.renridex.poplib.manager

enum class Feature {
    BROWSER, SEARCH, SERVICES, NEWS, APPLOCK, ADBLOCKER, SHIELD, HISTORY, CHAT, CLEARTABS
}
