/*
 * Holds a service's id, title and URL for one dropdown row, with value equality. equals and
 * hashCode both use all three fields, so two items with equal values match in lists and hash sets.
 */
package com.renridex.pop.multiTabs.view

class MultiTabsDropdownItem(
    val serviceId: String,
    val serviceTitle: String,
    val serviceUrl: String) {

    override fun equals(other: Any?): Boolean {
        return this === other || (other is MultiTabsDropdownItem && this.serviceId == other.serviceId && this.serviceTitle == other.serviceTitle && this.serviceUrl == other.serviceUrl)
    }

    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + serviceId.hashCode()
        result = 31 * result + serviceTitle.hashCode()
        result = 31 * result + serviceUrl.hashCode()
        return result
    }

    override fun toString(): String {
        return "MultiTabsDropDownItem(serviceId=$serviceId, serviceTitle=$serviceTitle, serviceUrl=$serviceUrl)"
    }
}
