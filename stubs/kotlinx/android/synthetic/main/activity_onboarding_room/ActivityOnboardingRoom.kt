// Stands in for the Kotlin Android Extensions synthetic properties of the layout
// activity_onboarding_room (the compiler plugin cannot run here): each finds its view by the layout's id.
package kotlinx.android.synthetic.main.activity_onboarding_room

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import com.renridex.pop.R

val Activity.roomNameEditText: EditText get() = findViewById(R.id.roomNameEditText)
val Activity.nextButton: Button get() = findViewById(R.id.nextButton)
