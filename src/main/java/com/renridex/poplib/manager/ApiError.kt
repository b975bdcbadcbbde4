/*
 * Three categories of API failure: app, server, or no network.
 */
package com.renridex.poplib.manager

enum class ApiError {
    appError, serverError, noNetwork
}
