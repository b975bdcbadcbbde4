/*
 * Delivery states of a session; each type string equals its constant name, which
 * SessionInitTransaction stores.
 */
package com.renridex.poplib.model.realmPersisted

enum class SessionStatus(val type: String) {
    sending("sending"),
    sent("sent"),
    noNetwork("noNetwork"),
    sendingError("sendingError"),
    unknown("unknown"),
    invalidSession("invalidSession"),
    resending("resending"),
    waitingForUpload("waitingForUpload")
}
