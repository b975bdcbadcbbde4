/*
 * Callbacks the home search fragment makes to its host activity.
 */
package com.renridex.pop.addcontact2

interface HomeSearchListener {

    fun onSearchClicked()

    fun onClearTabs()

    fun onProviderChanged()
}
