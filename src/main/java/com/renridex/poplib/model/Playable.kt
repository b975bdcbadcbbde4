/*
 * Marker interface with no members; PlayableURI is one implementation.
 */
package com.renridex.poplib.model

interface Playable
