/*
 * Four lock states: NOT_INITIALIZED, LATER, LOCKED and UNLOCKED.
 */
package com.renridex.poplib.manager

enum class LockState {
    NOT_INITIALIZED,
    LATER,
    LOCKED,
    UNLOCKED
}
