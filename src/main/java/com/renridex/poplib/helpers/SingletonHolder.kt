/*
 * Creates one T per holder on first use with double-checked locking. The volatile read skips the
 * lock once the instance exists, and the check repeated inside synchronized makes the constructor
 * run at most once. Later calls ignore their argument.
 */
package com.renridex.poplib.helpers

open class SingletonHolder<out T: Any, in A>(constructor: (A) -> T) {
    private val constructor: (A) -> T = constructor

    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T {
        val i = instance
        if (i != null) {
            return i
        }

        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                val created = constructor(arg)
                instance = created
                created
            }
        }
    }
}
