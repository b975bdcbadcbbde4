// Stands in for the Kotlin Android Extensions synthetic properties of the layout
// activity_room_settings (the compiler plugin cannot run here): each finds its view by the layout's id.
package kotlinx.android.synthetic.main.activity_room_settings

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.R

val Activity.backImageView: ImageView get() = findViewById(R.id.backImageView)
val Activity.editImageView: ImageView get() = findViewById(R.id.editImageView)
val Activity.cameraImageView: ImageView get() = findViewById(R.id.cameraImageView)
val Activity.titleTextView: TextView get() = findViewById(R.id.titleTextView)
val Activity.subTitleTextView: TextView get() = findViewById(R.id.subTitleTextView)
val Activity.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
val Activity.headerImageView: ImageView get() = findViewById(R.id.headerImageView)
val Activity.headerImageForegroundView: View get() = findViewById(R.id.headerImageForegroundView)
