/*
 * Whether a new app version must be installed, may be installed, or neither.
 */
package com.renridex.poplib.model

enum class AppCheckUpgradeType {forced, optional, none}
