/*
 * Event holding one SessionSentData, fixed when the event is built.
 */
package com.renridex.poplib.manager

class SessionSentEvent(val data: SessionSentData) {
}
