/*
 * Severity levels that the POPLogKt helpers branch on when logging.
 */
package com.renridex.poplib.helpers

enum class Level{
    error, dev, prod
}
