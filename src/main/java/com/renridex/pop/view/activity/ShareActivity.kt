/*
 * Turns a share or a view link from another app into a launch of the home screen, then closes
 * itself so it never stays on screen. For a shared text, the first web address found in it and a
 * room id go to home as extras; for any other intent with data, the whole data string goes to home
 * as the URL to open. A user who is not connected is sent to the main launcher screen instead, and
 * nothing is shared in.
 */
package com.renridex.pop.view.activity

import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.pm.ShortcutManagerCompat
import com.renridex.pop.R
import com.renridex.pop.home.view.activity.HomeActivity
import com.renridex.poplib.manager.POPAuthManager

class ShareActivity : AppCompatActivity() {
    private val logTag: String = "ShareActivity"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent != null) {
            if (Intent.ACTION_SEND == intent.action) {
                if (POPAuthManager.getInstance(this).isConnected()) {
                    val intentExtraText: String? = intent.getStringExtra(Intent.EXTRA_TEXT)
                    // The room id comes from the custom extra if present, otherwise from the
                    // shortcut id, so a share started from a direct-share shortcut still targets
                    // its room.
                    val intentExtraSubject: String? =
                        intent.getStringExtra("EXTRA_ROOM_UID_EXTERNAL_SHARE")
                            ?: intent.getStringExtra(
                                ShortcutManagerCompat.EXTRA_SHORTCUT_ID
                            )
                    val extrasMessage =
                        "onCreate-extraText: " + intentExtraText + " roomUid= " + intentExtraSubject + " " + intent.extras
                    if (intentExtraText != null) {
                        val p = Patterns.WEB_URL
                        val m = p.matcher(intentExtraText)
                        // find() searches anywhere in the text, so a message with words around a
                        // link still matches; only the first match is used, and any later links
                        // are dropped.
                        if (m.find()) {
                            val url = m.group()
                            val contentItHome = Intent(this, HomeActivity::class.java)
                            // NEW_TASK with CLEAR_TASK discards whatever task the app had, so home
                            // starts fresh with these extras rather than under an older screen.
                            contentItHome.flags =
                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            contentItHome.putExtra(
                                "EXTRA_FROM_EXTERNAL_SHARE",
                                true
                            )
                            contentItHome.putExtra("EXTRA_OPEN_URL", url)
                            contentItHome.putExtra("EXTRA_ROOM_UID", intentExtraSubject)
                            startActivity(contentItHome)
                        } else {
                            // Not a valid URL
                            Toast.makeText(
                                this@ShareActivity,
                                R.string.share_via_is_not_an_url,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } else {
                        // With no text at all but a room id, home still opens on that room, just
                        // without a URL.
                        if (intentExtraSubject != null) {
                            val contentItHome = Intent(this, HomeActivity::class.java)
                            contentItHome.flags =
                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            contentItHome.putExtra("EXTRA_ROOM_UID", intentExtraSubject)
                            contentItHome.putExtra(
                                "EXTRA_FROM_EXTERNAL_SHARE",
                                true
                            )
                            startActivity(contentItHome)
                        } else {
                            // Neither text nor room to share
                            Toast.makeText(
                                this@ShareActivity,
                                R.string.share_via_is_not_an_url,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                } else {
// If the user is not connected to POP, we don't share-in anything
                    val contentIt = Intent(this, MainActivity::class.java)
                    // The main screen runs the full routing (maintenance, onboarding, app lock,
                    // sign-in), which a share must not bypass.
                    contentIt.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(contentIt)
                    finish()
                    return
                }
            } else if (intent.dataString != null) {
                val dataStringMessage = "onCreate-intent.dataString: " + intent.dataString
                val url = java.lang.String.valueOf(intent.dataString)
                val contentItHome = Intent(this, HomeActivity::class.java)
                contentItHome.flags =
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                contentItHome.putExtra("EXTRA_OPEN_URL", url)
                startActivity(contentItHome)
            }
        }
        // Reached on every path except the not-connected one, which finishes and returns earlier;
        // the toast cases also end here.
        finish()
    }
}
