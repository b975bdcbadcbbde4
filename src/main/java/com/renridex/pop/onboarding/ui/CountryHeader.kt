package com.renridex.pop.onboarding.ui

/**
 * Passed to each CountryItem as its header; declares no members of its own.
 */
class CountryHeader: h.a.b.h.b<Any>()
