/*
 * Checks BundleCodec in both directions. A bundle holding a string, an int and a string list must
 * come back with equal values after toBase64 and then fromBase64. fromBase64 must throw
 * IllegalArgumentException on text that is not Base64.
 */
package com.renridex.pop.utils

import android.app.Application
import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BundleCodecTest {

    @Test
    fun bundleSurvivesBase64RoundTrip() {
        val bundle = Bundle().apply {
            putString("url", "https://example.org/a?b=c")
            putInt("tab", 3)
            putStringArrayList("rooms", arrayListOf("r1", "r2"))
        }

        // fromBase64 returns a nullable Bundle, so !! fails the test if the round trip yields
        // null.
        val restored = BundleCodec.fromBase64(BundleCodec.toBase64(bundle))!!

        assertEquals("https://example.org/a?b=c", restored.getString("url"))
        assertEquals(3, restored.getInt("tab"))
        assertEquals(arrayListOf("r1", "r2"), restored.getStringArrayList("rooms"))
    }

    @Test(expected = IllegalArgumentException::class)
    fun malformedBase64IsRefused() {
        // The asterisk is outside the Base64 alphabet, so this input must throw rather than return
        // null.
        BundleCodec.fromBase64("not*base64")
    }
}
