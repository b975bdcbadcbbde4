// Stands in for the Kotlin Android Extensions synthetic properties of the layout
// activity_onboarding_invite (the compiler plugin cannot run here): each finds its view by the layout's id.
package kotlinx.android.synthetic.main.activity_onboarding_invite

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.renridex.pop.R

val Activity.subTitleTextView: TextView get() = findViewById(R.id.subTitleTextView)
val Activity.inviteButton: Button get() = findViewById(R.id.inviteButton)
val Activity.doneButton: Button get() = findViewById(R.id.doneButton)
val Activity.titleTextView: TextView get() = findViewById(R.id.titleTextView)
val Activity.inviteMoreLinearLayout: LinearLayout get() = findViewById(R.id.inviteMoreLinearLayout)
val Activity.closeImageView: ImageView get() = findViewById(R.id.closeImageView)
