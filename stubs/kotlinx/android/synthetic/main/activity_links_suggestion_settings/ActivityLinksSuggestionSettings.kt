// Stands in for the Kotlin Android Extensions synthetic properties of the layout
// activity_links_suggestion_settings (the compiler plugin cannot run here): each finds its view by
// the layout's id.
package kotlinx.android.synthetic.main.activity_links_suggestion_settings

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import com.renridex.pop.R

/**
 * Each property here looks up its view with findViewById on every read, unlike the Kotlin Android
 * Extensions plugin, which caches the views it finds in an activity.
 */
val Activity.closeImageView: ImageView get() = findViewById(R.id.closeImageView)
val Activity.validateButton: Button get() = findViewById(R.id.validateButton)
val Activity.btn_links_suggestion_settings_technology: Button get() = findViewById(R.id.btn_links_suggestion_settings_technology)
val Activity.btn_links_suggestion_settings_business: Button get() = findViewById(R.id.btn_links_suggestion_settings_business)
val Activity.btn_links_suggestion_settings_culture: Button get() = findViewById(R.id.btn_links_suggestion_settings_culture)
val Activity.btn_links_suggestion_settings_planet: Button get() = findViewById(R.id.btn_links_suggestion_settings_planet)
val Activity.btn_links_suggestion_settings_health: Button get() = findViewById(R.id.btn_links_suggestion_settings_health)
val Activity.btn_links_suggestion_settings_money: Button get() = findViewById(R.id.btn_links_suggestion_settings_money)
val Activity.btn_links_suggestion_settings_sport: Button get() = findViewById(R.id.btn_links_suggestion_settings_sport)
val Activity.btn_links_suggestion_settings_travel: Button get() = findViewById(R.id.btn_links_suggestion_settings_travel)
val Activity.btn_links_suggestion_settings_security: Button get() = findViewById(R.id.btn_links_suggestion_settings_security)
val Activity.btn_links_suggestion_settings_religions: Button get() = findViewById(R.id.btn_links_suggestion_settings_religions)
