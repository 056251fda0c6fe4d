/*
 * Drives the invite-code sign-in screen under Robolectric against a local StandInServer that knows
 * the codes TZ1001 and TZ1002, each tied to its own new user. signIn fills in the screen and
 * clicks, and the tests then wait with until or untilToast because the server's replies arrive off
 * the main thread. What the screen stored in USERTABLE is read back through saved. JUnit makes a
 * new instance, and so a new server, for each test, so code bindings never carry over between
 * tests.
 */
package com.example.dengxiaoqing.hydrologyweather.Activity.User

import android.widget.CheckBox
import android.widget.EditText
import com.example.dengxiaoqing.hydrologyweather.Activity.MainActivity
import com.example.dengxiaoqing.hydrologyweather.R
import com.example.dengxiaoqing.hydrologyweather.saved
import com.example.dengxiaoqing.hydrologyweather.server.StandInServer
import com.example.dengxiaoqing.hydrologyweather.started
import com.example.dengxiaoqing.hydrologyweather.until
import com.example.dengxiaoqing.hydrologyweather.untilToast
import com.ixtanix.bixin.interfaces.ApiClient
import com.ixtanix.bixin.interfaces.ApiService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class InviteCodeLoginTest {
    private val server = StandInServer("1.0", "TZ1001", "TZ1002")

    @Before
    fun start() {
        server.start()
    }

    @After
    fun stop() {
        server.stop()
    }

    /**
     * Builds and shows a new screen on every call, so its fields start empty. ticked sets the
     * consent box before the click. The screen is returned so the caller can ask which activity it
     * started.
     */
    private fun signIn(code: String, ticked: Boolean = true): Activity_CodeRegister {
        val screen = Robolectric.buildActivity(Activity_CodeRegister::class.java).setup().get()
        screen.findViewById<EditText>(R.id.userNameEdit).setText(code)
        screen.findViewById<CheckBox>(R.id.check_prive).isChecked = ticked
        screen.findViewById<android.view.View>(R.id.registerBtn).performClick()
        return screen
    }

    @Test
    fun goodCodeSavesTheLoginAndOpensMain() {
        val screen = signIn("TZ1001")
        // The login is saved only after the server's reply is handed back to the main looper, so
        // the test polls for it before asserting.
        until { saved("USERTABLE", "USERROLEID") != "" }
        assertEquals("1", saved("USERTABLE", "USERROLEID"))
        // TZ1001 is the first code given to the constructor, so StandInServer gives it user id 1,
        // the value expected here. 36 is the length of a UUID's text form, which is what the
        // server sends as the message of its user-info reply.
        assertEquals(36, saved("USERTABLE", "TOKEN").length)
        assertEquals(MainActivity::class.java.name, started(screen))
    }

    @Test
    fun checksBeforeSending() {
        // Both toasts are read without waiting, so the test expects these checks to run on the
        // click itself, before any request is made.
        signIn("TZ1001", ticked = false)
        assertEquals("请阅读并同意隐私政策", ShadowToast.getTextOfLatestToast())
        signIn("")
        assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast())
        assertEquals("", saved("USERTABLE", "USERROLEID"))
    }

    @Test
    fun serverRefusals() {
        // Binds TZ1002 to another requestKey first, straight through ApiService. blockingFirst
        // waits until that binding is stored. After that, bindInviteCode refuses the code for any
        // other key, which is the used-code case the screen must report.
        ApiClient.createRetrofit().create(ApiService::class.java)
            .bindInviteCode("TZ1002", "another-install").blockingFirst()
        signIn("TZ1002")
        untilToast("此邀请码已经使用")
        // NOPE is not among the server's codes, so bindInviteCode answers 500 and nothing is
        // saved.
        signIn("NOPE")
        untilToast("邀请码不存在")
        assertEquals("", saved("USERTABLE", "USERROLEID"))
    }
}
