package com.renridex.poplib.networking

/**
 * The app-check client at POPApiManager.APP_CHECK_URL. No call is made through it.
 */
interface AppCheckRetrofit
