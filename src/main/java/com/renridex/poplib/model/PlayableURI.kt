/*
 * Wraps an Android Uri so it can be passed wherever a Playable is expected.
 */
package com.renridex.poplib.model

import android.net.Uri

class PlayableURI(val uri: Uri) : Playable
