/*
 * Orders groups by pov ctime ascending, with a null pov or ctime sorting first.
 */
package com.renridex.poplib.model.realmPersisted

import java.util.Comparator

class GroupPovCtimeComparator<T> : Comparator<T>  {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as GroupR).pov?.ctime, (o2 as GroupR).pov?.ctime)
    }
}
