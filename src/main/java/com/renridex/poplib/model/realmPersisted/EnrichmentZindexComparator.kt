/*
 * Orders items by zindex ascending after casting each to EnrichmentR; any other type throws
 * ClassCastException.
 */
package com.renridex.poplib.model.realmPersisted

import java.util.Comparator

class EnrichmentZindexComparator<T> : Comparator<T>  {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as EnrichmentR).zindex, (o2 as EnrichmentR).zindex)
    }
}
