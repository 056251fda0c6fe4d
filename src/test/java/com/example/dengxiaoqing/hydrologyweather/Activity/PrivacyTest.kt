/*
 * Checks PrivacyHtml and PrivacyTipsDialog. The page helper sets the server property before
 * building the activity, since the asserted URLs start with it; the dialog test hosts the dialog
 * on a register screen and records each name passed to its callback.
 */
package com.example.dengxiaoqing.hydrologyweather.Activity

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.example.dengxiaoqing.hydrologyweather.Activity.User.Activity_Register
import com.example.dengxiaoqing.hydrologyweather.R
import com.example.dengxiaoqing.hydrologyweather.saved
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PrivacyTest {

    private fun page(type: String?): PrivacyHtml {
        System.setProperty("hydrology.server", "http://127.0.0.1:8123")
        return Robolectric.buildActivity(PrivacyHtml::class.java, Intent().putExtra("type", type)).setup().get()
    }

    private fun url(page: PrivacyHtml) = shadowOf(page.findViewById<WebView>(R.id.privacyWebview)).lastLoadedUrl

    @Test
    fun pagesOnTheConfiguredServerAndBack() {
        // A null type and "2" both load the strategy page, and "1" loads the agreement.
        val privacy = page(null)
        assertEquals("http://127.0.0.1:8123/tongzhouWeather/html/set/strategy.html", url(privacy))
        assertEquals("http://127.0.0.1:8123/tongzhouWeather/html/set/strategy.html", url(page("2")))
        val agreement = page("1")
        assertEquals("http://127.0.0.1:8123/tongzhouWeather/html/set/agreement.html", url(agreement))
        // The agreement page also sets the title bar text.
        assertEquals("用户协议", agreement.findViewById<TextView>(R.id.infoTitle).text)
        agreement.findViewById<View>(R.id.activity_top_return).performClick()
        assertTrue(agreement.isFinishing)
    }

    @Test
    fun consentDialog() {
        val host = Robolectric.buildActivity(Activity_Register::class.java).setup().get()
        val clicks = mutableListOf<String>()
        // executePendingTransactions makes the dialog's view exist before requireView is called.
        fun show() = PrivacyTipsDialog().also {
            it.setItemClickCallback { name -> clicks.add(name) }
            it.show(host.supportFragmentManager, null)
            host.supportFragmentManager.executePendingTransactions()
        }.requireView()

        val dialog = show()
        dialog.findViewById<View>(R.id.yinsiTv).performClick()
        // The privacy link opens the page with no type, which loads the strategy page.
        assertEquals(null, shadowOf(host).nextStartedActivity.getStringExtra("type"))
        dialog.findViewById<View>(R.id.xieyiTv).performClick()
        val agreement = shadowOf(host).nextStartedActivity
        assertEquals(PrivacyHtml::class.java.name, agreement.component!!.className)
        assertEquals("1", agreement.getStringExtra("type"))
        dialog.findViewById<View>(R.id.queDingBtn).performClick()
        // Confirming stores "1" under the consent key that MainActivity checks.
        assertEquals("1", saved("select_city", "YINSI"))
        show().findViewById<View>(R.id.btn_quit).performClick()
        // The callback receives "ok" from confirming and then "quit" from the second dialog's exit
        // button, in that order.
        assertEquals(listOf("ok", "quit"), clicks)
    }
}
