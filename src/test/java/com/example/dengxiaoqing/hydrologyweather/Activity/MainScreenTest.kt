/*
 * Runs MainActivity under Robolectric against a local server started before and stopped after each
 * test. Helpers set the stored consent and role to reach either the signed-in page or the consent
 * dialog, and bridge fetches the WebAppBridge registered on the page, so tests call the activity
 * the way the web page does. Replies that arrive in the background are awaited with until and
 * untilToast.
 */
package com.example.dengxiaoqing.hydrologyweather.Activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.view.View
import android.webkit.WebView
import androidx.fragment.app.DialogFragment
import com.example.dengxiaoqing.hydrologyweather.Activity.User.LoginActivity
import com.example.dengxiaoqing.hydrologyweather.R
import com.example.dengxiaoqing.hydrologyweather.Socekt.SoceketService
import com.example.dengxiaoqing.hydrologyweather.Version.UpdataService
import com.example.dengxiaoqing.hydrologyweather.server.StandInServer
import com.example.dengxiaoqing.hydrologyweather.started
import com.example.dengxiaoqing.hydrologyweather.until
import com.example.dengxiaoqing.hydrologyweather.untilToast
import com.ixtanix.bixin.interfaces.DatabaseHelper
import com.ixtanix.bixin.interfaces.WebAppBridge
import com.example.dengxiaoqing.hydrologyweather.freshFileProviderRoots
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The server reports version "1.0"; the latest-version toast test passes only while this
     * equals the installed versionName.
     */
    private val server = StandInServer("1.0")
    /**
     * The Base64 text of the report image file, which getReportImageBase must equal once the
     * report has arrived.
     */
    private val report = Base64.getEncoder().encodeToString(File("stubs/server/report.png").readBytes())

    @Before
    fun start() {
        freshFileProviderRoots()
        server.start()
    }

    @After
    fun stop() {
        server.stop()
    }

    private fun signedIn(): MainActivity {
        // Consent "1" skips the dialog, and any non-empty role, here "5", counts as signed in.
        DatabaseHelper.save(app, "select_city", "YINSI", "1")
        DatabaseHelper.save(app, "USERTABLE", "USERROLEID", "5")
        // setup runs the activity through create, start and resume, so start has already run.
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun bridge(main: MainActivity) =
        shadowOf(main.findViewById<WebView>(R.id.mainWebview)).getJavascriptInterface("android") as WebAppBridge

    private fun consent(button: Int): MainActivity {
        DatabaseHelper.save(app, "select_city", "YINSI", "")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = main.supportFragmentManager.findFragmentByTag("privacy") as DialogFragment
        dialog.requireView().findViewById<View>(button).performClick()
        return main
    }

    @Test
    fun signedInStartLoadsThePageStartsTheSocketAndFetchesTheReport() {
        val main = signedIn()
        val web = shadowOf(main.findViewById<WebView>(R.id.mainWebview))
        // The page URL must be the hydrology.server property plus the fixed path.
        assertEquals(System.getProperty("hydrology.server") + "/tongzhouWeather/html/index.html", web.lastLoadedUrl)
        assertTrue(web.getJavascriptInterface("android") is WebAppBridge)
        assertEquals(SoceketService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // The report comes back on another thread, so the check waits instead of asserting once.
        until { main.getReportImageBase() == report }
    }

    @Test
    fun firstStartConsent() {
        val agreed = consent(R.id.queDingBtn)
        // Agreeing with no saved role leads through start to LoginActivity.
        assertEquals(LoginActivity::class.java.name, started(agreed))
        assertTrue(agreed.isFinishing)
        val refused = consent(R.id.btn_quit)
        assertNull(started(refused))
        assertTrue(refused.isFinishing)
    }

    @Test
    fun newerVersionStartsTheUpdate() {
        server.setVersion("2.0")
        signedIn()
        // nextStartedService removes what it returns, so the polling first passes SoceketService
        // and then finds UpdataService.
        until { shadowOf(app).nextStartedService?.component?.className == UpdataService::class.java.name }
    }

    @Test
    fun bridgeVersionCheckAndOrientation() {
        val main = signedIn()
        // With equal versions, the check asked from the page shows the latest-version toast.
        bridge(main).getCheckVersion()
        untilToast("当前已是最新版本")
        bridge(main).setScreenOrientation("landscape")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.requestedOrientation)
        // An unrecognised value leaves the landscape setting in place.
        bridge(main).setScreenOrientation("sideways")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.requestedOrientation)
        bridge(main).setScreenOrientation("portrait")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.requestedOrientation)
    }

    @Test
    fun bridgeDownloadsAndSharesImages() {
        val main = signedIn()
        // The download and share calls below need the fetched report.
        until { main.getReportImageBase() != "" }
        // Empty arguments to the image calls save nothing: no toast and no started activity.
        bridge(main).setDownloadImage("")
        bridge(main).setShareImage("")
        assertNull(ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(main).nextStartedActivity)

        bridge(main).setDownload("")
        val path = ShadowToast.getTextOfLatestToast().removePrefix("图片已保存到 ")
        // The saved file's first four bytes must match the expected header.
        assertArrayEquals(byteArrayOf(-119, 80, 78, 71), File(path).readBytes().copyOf(4))
        // Cleared so that the next assertion can only see a toast from the next call.
        ShadowToast.reset()
        bridge(main).setDownloadImage("data:image/png;base64,$report")
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("图片已保存到 "))
        // Text that is not Base64 ends in saveImage's failure toast.
        bridge(main).setDownloadImage("not base64!")
        assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast())

        bridge(main).setShare("")
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the send intent in EXTRA_INTENT, and that intent's stream is a
        // FileProvider content URI.
        val stream = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", stream.scheme)
        assertEquals("${app.packageName}.fileprovider", stream.authority)
    }

    @Test
    fun bridgeLogoutAndCallsWhileFinishing() {
        val main = signedIn()
        bridge(main).setLogout()
        val login = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // Logout from the page opens LoginActivity with loginout "1" and finishes this screen.
        assertEquals("1", login.getStringExtra("loginout"))
        assertTrue(main.isFinishing)
        // Once the screen is finishing, bridge calls start nothing and show no toast.
        bridge(main).setShare(report)
        bridge(main).getCheckVersion()
        assertNull(shadowOf(main).nextStartedActivity)
        assertNull(ShadowToast.getTextOfLatestToast())
    }
}
