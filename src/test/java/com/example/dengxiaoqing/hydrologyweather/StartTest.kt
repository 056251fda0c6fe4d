/*
 * Starts the app as a launcher would: it takes the launch intent from the manifest, builds that
 * activity with Robolectric, and expects MainActivity under MyAppliction, showing a DialogFragment
 * tagged privacy.
 */
package com.example.dengxiaoqing.hydrologyweather

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.example.dengxiaoqing.hydrologyweather.Activity.MainActivity
import com.example.dengxiaoqing.hydrologyweather.MyApp.MyAppliction
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun firstStartFromManifestShowsConsentDialog() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MyAppliction)
        // Finds the activity the manifest marks for launching, so moving that entry changes what
        // this test starts.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val main = Robolectric.buildActivity(launcher, launch).setup().get() as AppCompatActivity
        assertTrue(main is MainActivity)
        // The cast fails if no fragment has that tag, and the !! below fails if its Dialog was
        // never created.
        val dialog = main.supportFragmentManager.findFragmentByTag("privacy") as DialogFragment
        assertTrue(dialog.dialog!!.isShowing)
    }
}
