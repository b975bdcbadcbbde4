// Stands in for the Kotlin Android Extensions synthetic properties of the layout
// activity_onboarding_update_app (the compiler plugin cannot run here): each finds its view by the layout's id.
package kotlinx.android.synthetic.main.activity_onboarding_update_app

import android.app.Activity
import android.widget.Button
import com.renridex.pop.R

val Activity.mainButton: Button get() = findViewById(R.id.mainButton)
