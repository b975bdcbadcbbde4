/*
 * Orders map entries by their Int value in ascending order, ignoring the RoomR key; equal values
 * compare as 0.
 */
package com.renridex.poplib.manager

import com.renridex.poplib.model.realmPersisted.RoomR

class SortByValueComparator : Comparator<Map.Entry<RoomR, Int>> {
    override fun compare( o1: Map.Entry<RoomR, Int>, o2: Map.Entry<RoomR, Int>): Int {
        return o1.value.compareTo(o2.value)
    }
}
