// Stands in for the Kotlin Android Extensions synthetic properties of the layout
// activity_legal_document (the compiler plugin cannot run here): each finds its view by the layout's id.
package kotlinx.android.synthetic.main.activity_legal_document

import android.app.Activity
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.renridex.pop.R

val Activity.closeButtonImageView: ImageView get() = findViewById(R.id.closeButtonImageView)
val Activity.webView: WebView get() = findViewById(R.id.webView)
val Activity.titleTextView: TextView get() = findViewById(R.id.titleTextView)
val Activity.progressBar: ProgressBar get() = findViewById(R.id.progressBar)
