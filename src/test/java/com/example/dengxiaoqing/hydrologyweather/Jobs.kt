/*
 * Helpers shared by the Robolectric tests: waiting on the main looper, reading toasts, saved
 * values and started activities, and clearing FileProvider's cached roots.
 */
package com.example.dengxiaoqing.hydrologyweather

import android.app.Activity
import android.os.Looper
import com.ixtanix.bixin.interfaces.DatabaseHelper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Runs the main looper, 100 ms of its clock at a time, until cond holds: the server's replies
 * come on Rx's io thread and the screens hand them on after a delay.
 */
fun until(cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 15000
    while (!cond()) {
        // Fifteen seconds of real time, not looper time, bounds the wait. Past that, check throws
        // IllegalStateException with the text timed out.
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // The short real sleep gives the background threads time to run between looper steps.
        Thread.sleep(5)
    }
}

fun untilToast(text: String) = until { ShadowToast.getTextOfLatestToast() == text }

fun saved(table: String, key: String): String =
    DatabaseHelper.getString(RuntimeEnvironment.getApplication(), table, key)

/**
 * Null when the activity started nothing. Reading the intent takes it off the queue, so a second
 * call sees the next one.
 */
fun started(activity: Activity): String? = shadowOf(activity).nextStartedActivity?.component?.className

/**
 * FileProvider keeps its roots in a static cache for the process's life, while Robolectric gives
 * each test new app folders: clear it so that the roots are read for this test's folders.
 */
fun freshFileProviderRoots() {
    // sCache is private and static, so it is reached by reflection and read with a null receiver.
    val cache = androidx.core.content.FileProvider::class.java.getDeclaredField("sCache")
    cache.isAccessible = true
    (cache.get(null) as MutableMap<*, *>).clear()
}
