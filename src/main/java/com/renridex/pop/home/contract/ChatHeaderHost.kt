package com.renridex.pop.home.contract

/**
 * A header host is a chat loading view.
 */
interface ChatHeaderHost : LoadingView
