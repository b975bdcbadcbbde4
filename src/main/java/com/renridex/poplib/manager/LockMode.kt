/*
 * Lock delays in seconds, one minute to five hours; LATER and DISABLED share -1.
 */
package com.renridex.poplib.manager

enum class LockMode(val timeInSeconds:Int) {
    LATER(-1),
    DISABLED(-1),
    TIME1(60),
    TIME2(300),
    TIME3(3600),
    TIME4(18000),
}
