package com.renridex.pop.onboarding.ui

import eu.davidea.flexibleadapter.items.AbstractHeaderItem
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * The header type of CountryItem; declares no members of its own, and no country list makes one
 * (every CountryItem is given a null header).
 */
abstract class CountryHeader: AbstractHeaderItem<FlexibleViewHolder>()
