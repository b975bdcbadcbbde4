/*
 * Checks the user's own profile screen after a ChatPhone signs up Alice. The screen opens with her
 * name and number. Leaving by back press with the first name emptied and a last name typed saves
 * only the last name. Leaving by the close icon saves a new first name. A gallery picture returned
 * to the picker request becomes the photo, cached under the user's uid; the back press and the
 * photo change both leave result code 555.
 */
package com.renridex.pop.profile.view.activity

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.renridex.pop.R
import com.renridex.pop.roomsettings.Gallery
import com.renridex.pop.roomsettings.signUp
import com.renridex.poplib.helpers.ImageLoader
import com.renridex.poplib.manager.ChatPhone
import com.renridex.poplib.manager.POPAuthManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfileActivityTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun theOwnProfilesNamesAndPhotoChangeButAnEmptyFirstNameIsNotTaken() {
        val phone = ChatPhone(app)
        phone.signUp("+33630000001", "Alice")
        val auth = POPAuthManager.getInstance(app)

        // Opened from home's drawer; an emptied first name keeps the stored one.
        var screen = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        assertEquals("Alice", screen.findViewById<EditText>(R.id.profileFirstNameEdit).text.toString())
        assertEquals("+33630000001", screen.findViewById<TextView>(R.id.profilePhoneNumber).text.toString())
        screen.findViewById<EditText>(R.id.profileFirstNameEdit).setText("")
        screen.findViewById<EditText>(R.id.profileLastNameEdit).setText("Smith")
        // The back press saves the edits and sets the result.
        screen.onBackPressed()
        assertEquals(555, shadowOf(screen).resultCode)
        phone.await { auth.lastName == "Smith" }
        // The emptied first name was not stored, so the old one stays.
        assertEquals("Alice", auth.firstNameOptional)

        screen = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.profileFirstNameEdit).setText("Alicia")
        screen.findViewById<View>(R.id.closeImageView).performClick()
        phone.await { auth.firstNameOptional == "Alicia" }

        // A picture picked in the gallery becomes the profile's photo.
        screen = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        // Granted before the tap, so the tap can go straight on to start the picker, which the
        // wait below needs.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        screen.findViewById<View>(R.id.profilePictureChange).performClick()
        phone.await { shadowOf(screen).peekNextStartedActivity() != null }
        // Hands the screen a picked image as the picker's result, using the intent the screen
        // started.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivity, Activity.RESULT_OK, Intent().setData(Gallery.pick(app)))
        // The new photo becomes available under the user's uid.
        phone.await { ImageLoader.isImageForKeyAvailable(auth.uid) }
        assertEquals(555, shadowOf(screen).resultCode)
    }
}
