/*
 * Mutable state: an optional date, an optional save point and a timer flag.
 */
package com.renridex.poplib.manager

import java.util.Date

class SyncInfo (var date:Date?, var savePoint:Int?, var isTimerRunning: Boolean) {
}
