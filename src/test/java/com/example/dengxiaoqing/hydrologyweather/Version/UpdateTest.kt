/*
 * Exercises UpdataService's download-and-install path under Robolectric, with no network. enqueue
 * creates the service, which must queue one DownloadManager request for the APK under the
 * hydrology.server address, and keeps that request's id and destination path. Each test then sets
 * what the package manager reports for that file, sends the download-complete broadcast through
 * complete, and checks the activity started and the toast. The app's own signature is set to 0a0b,
 * so an archive signed 0a0b matches and 0c0d does not.
 */
package com.example.dengxiaoqing.hydrologyweather.Version

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.Uri
import android.provider.Settings
import com.example.dengxiaoqing.hydrologyweather.freshFileProviderRoots
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    private val app = RuntimeEnvironment.getApplication()
    private val pm = shadowOf(app.packageManager)
    private val downloads = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    private var apkPath = ""
    private var id = 0L

    @Before
    fun enqueue() {
        // Runs before any FileProvider use, so the content URI is built from this test's folders.
        freshFileProviderRoots()
        // Nothing needs to listen on this port: only the request's URI is checked, since
        // Robolectric's DownloadManager records requests without fetching them.
        System.setProperty("hydrology.server", "http://127.0.0.1:8123")
        Robolectric.buildService(UpdataService::class.java).create()
        // The query's first row is taken to be the request the service just queued.
        id = downloads.query(DownloadManager.Query()).use { it.moveToFirst(); it.getLong(it.getColumnIndex(DownloadManager.COLUMN_ID)) }
        val request = shadowOf(shadowOf(downloads).getRequest(id))
        assertEquals("http://127.0.0.1:8123/apk/MeteorologyHydrology.apk", request.uri.toString())
        apkPath = request.destination.path!!
        // The app's installed signature is what each archive's signature is compared against.
        pm.getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature("0a0b"))
    }

    private fun archiveSignedWith(signature: String) {
        val archive = PackageInfo()
        archive.packageName = app.packageName
        archive.signatures = arrayOf(Signature(signature))
        pm.setPackageArchiveInfo(apkPath, archive)
    }

    /**
     * Idling the main looper delivers the broadcast. The service is expected to stop itself
     * whatever the outcome. The return is the intent it started (installer or settings), or null
     * if none.
     */
    private fun complete(id: Long): Intent? {
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        ShadowLooper.idleMainLooper()
        assertEquals(UpdataService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun signedApkOpensTheInstaller() {
        archiveSignedWith("0a0b")
        pm.setCanRequestPackageInstalls(true)
        val install = complete(id)!!
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // A content URI under the authority packageName.fileprovider with the path name apks and
        // the APK's file name, rather than a file URI.
        assertEquals(Uri.parse("content://${app.packageName}.fileprovider/apks/${apkPath.substringAfterLast('/')}"), install.data)
    }

    @Test
    fun noFileOrOtherSignerFails() {
        archiveSignedWith("0a0b")
        // id + 1 was never queued, so the service finds no file for it, yet it still stops and
        // shows the failure toast.
        assertEquals(null, complete(id + 1))
        assertEquals("安装失败", ShadowToast.getTextOfLatestToast())
        // Cleared so the next assertion cannot pass on the earlier toast.
        ShadowToast.reset()
        archiveSignedWith("0c0d")
        assertEquals(null, complete(id))
        assertEquals("安装失败", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withoutInstallPermissionTheSettingsOpen() {
        archiveSignedWith("0a0b")
        // Without permission to install from unknown sources, this package's settings page is
        // expected instead of the installer.
        pm.setCanRequestPackageInstalls(false)
        val settings = complete(id)!!
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.action)
        assertEquals("package:${app.packageName}", settings.dataString)
    }
}
