// Stands in for the Kotlin Android Extensions synthetic properties of the layout
// activity_media_library (the compiler plugin cannot run here): each finds its view by the layout's id.
package kotlinx.android.synthetic.main.activity_media_library

import android.app.Activity
import android.widget.ImageView
import android.widget.SearchView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.R

val Activity.mediasRoomImage: ImageView get() = findViewById(R.id.mediasRoomImage)
val Activity.mediasRoomName: TextView get() = findViewById(R.id.mediasRoomName)
val Activity.titleTextView: TextView get() = findViewById(R.id.titleTextView)
val Activity.mediasSearchView: SearchView get() = findViewById(R.id.mediasSearchView)
val Activity.mediaLibraryRecyclerView: RecyclerView get() = findViewById(R.id.mediaLibraryRecyclerView)
val Activity.mediasRoomCloseView: ImageView get() = findViewById(R.id.mediasRoomCloseView)
