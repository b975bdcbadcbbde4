// Stands in for the Kotlin Android Extensions synthetic properties of the layout
// activity_bookmarks (the compiler plugin cannot run here): each finds its view by the layout's id.
package kotlinx.android.synthetic.main.activity_bookmarks

import android.app.Activity
import android.widget.ImageView
import android.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.renridex.pop.R

val Activity.closeImageView: ImageView get() = findViewById(R.id.closeImageView)
val Activity.svSearch: SearchView get() = findViewById(R.id.svSearch)
val Activity.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
