// Stand-in for the views that Gradle's kotlin-android-extensions plugin generates for layout
// activity_code_register (that plugin can't run under Maven): each property looks its view up by id.
package kotlinx.android.synthetic.main.activity_code_register

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.example.dengxiaoqing.hydrologyweather.R

/**
 * Calls findViewById on every read; the plugin caches views instead.
 */
val Activity.activity_top_return: ImageView get() = findViewById(R.id.activity_top_return)
val Activity.registerBtn: Button get() = findViewById(R.id.registerBtn)
val Activity.yinsiTv: TextView get() = findViewById(R.id.yinsiTv)
