// Stands in for the Kotlin Android Extensions synthetic properties of the layout
// activity_progress_picker (the compiler plugin cannot run here): each finds its view by the
// layout's id.
package kotlinx.android.synthetic.main.activity_progress_picker

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.R

val Activity.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
val Activity.progressLinearLayout: LinearLayout get() = findViewById(R.id.progressLinearLayout)
val Activity.button_confirm_progress_picker: Button get() = findViewById(R.id.button_confirm_progress_picker)
val Activity.closeButton: ImageView get() = findViewById(R.id.closeButton)
val Activity.startButton: Button get() = findViewById(R.id.startButton)
val Activity.pickerProgressBar: ProgressBar get() = findViewById(R.id.pickerProgressBar)
val Activity.progressSubTitleTextView: TextView get() = findViewById(R.id.progressSubTitleTextView)
val Activity.progressTitleTextView: TextView get() = findViewById(R.id.progressTitleTextView)
