package com.renridex.pop.g.cache.action

/**
 * Hides the previous tab for resultData, hides the input panel if browserTab is selected,
 * optionally closes the current tab, then calls onDone.
 */
class FragmentSwapAction(private val resultData: SearchResultData?, private val browserTab: SearchFragment.BrowserTabDataView, private val searchFragment: SearchFragment, private val closeTabOnDone: Boolean, private val onDone: (() -> Unit)?) : () -> Unit {

    override fun invoke() {
        if (resultData != null) {
            val transaction = searchFragment.childFragmentManager.beginTransaction()

            SearchFragment.forwardHidePreviousTab(searchFragment, resultData, browserTab, transaction)
            transaction.k()
        }

        if (searchFragment.viewModel.isSelectedTab(browserTab.browserTabId)) {
            searchFragment.hideInputPanel()
        }

        if (closeTabOnDone) {
            val currentTab = SearchFragment.getCurrentTab(searchFragment)
            // The tab closed is whichever is current when this runs, not necessarily browserTab.
            if (currentTab != null) {
                val fragment = currentTab.fragment
                if (fragment != null) {
                    fragment.tabViewModel?.closeTab()
                }
            }
        }

        // onDone runs last, after all steps above.
        onDone?.invoke()
    }

}

// Runs the wrapped swap action; onDone is kept but not called here.
class FragmentSwapWrapperAction(private val action: FragmentSwapAction, private val onDone: (() -> Unit)?) : () -> Unit {
    override fun invoke() {
        action.invoke()
    }
}
