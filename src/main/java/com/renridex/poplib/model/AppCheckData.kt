/*
 * Result of an app version check: upgrade kind, latest version, store link and messages.
 */
package com.renridex.poplib.model

data class AppCheckData(var upgradeType: AppCheckUpgradeType, var latestVersion: Int, var appStoreUrl: String,
                        var error: String, var msg: String)
