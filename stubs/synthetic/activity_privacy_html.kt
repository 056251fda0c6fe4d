// Stand-in for the views that Gradle's kotlin-android-extensions plugin generates for layout
// activity_privacy_html (that plugin can't run under Maven): each property looks its view up by id.
package kotlinx.android.synthetic.main.activity_privacy_html

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.example.dengxiaoqing.hydrologyweather.R

/**
 * Each read repeats findViewById; the plugin caches views.
 */
val Activity.infoTitle: TextView get() = findViewById(R.id.infoTitle)
val Activity.activity_top_return: ImageView get() = findViewById(R.id.activity_top_return)
