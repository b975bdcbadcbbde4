/*
 * A FlexibleAdapter over any flexible items that also holds a settable ForwardListener.
 */
package com.renridex.pop.forward

import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.flexibleadapter.FlexibleAdapter

class ForwardListAdapter(subItems: List<IFlexible<*>>?) : FlexibleAdapter<IFlexible<*>>(subItems) {
    var listener: ForwardListener? = null
}
