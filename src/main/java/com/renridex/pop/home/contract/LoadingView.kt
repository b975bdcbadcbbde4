package com.renridex.pop.home.contract

/**
 * Callbacks covering load start, outcome, refresh, session end and closing.
 */
interface LoadingView {
    fun onRefresh()
    fun onLoadStarted()
    fun onLoadSucceeded()
    fun onLoadFailed()
    fun setLoadingState(isLoading: Boolean)
    fun onNetworkError()
    fun onEmpty()
    fun onSessionEnded()
    fun onClose()
}
