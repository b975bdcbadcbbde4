package com.renridex.pop.onboarding.ui

import eu.davidea.flexibleadapter.items.AbstractHeaderItem

/**
 * Passed to each CountryItem as its header; declares no members of its own.
 */
class CountryHeader: AbstractHeaderItem<Any>()
