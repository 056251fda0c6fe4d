/*
 * Drives the phone sign-in screen under Robolectric. sendCode asks for a text-message code, and
 * submit sends one back, against a StandInServer that stores a random six-digit code per phone and
 * lets the test read it through smsCode. One controller per test holds the screen: it is built in
 * start and destroyed in stop, before the server goes down. The tests cover the checks made on the
 * click, a send that fails, a wrong code and a full login.
 */
package com.example.dengxiaoqing.hydrologyweather.Activity.User

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import com.example.dengxiaoqing.hydrologyweather.Activity.MainActivity
import com.example.dengxiaoqing.hydrologyweather.R
import com.example.dengxiaoqing.hydrologyweather.saved
import com.example.dengxiaoqing.hydrologyweather.server.StandInServer
import com.example.dengxiaoqing.hydrologyweather.started
import com.example.dengxiaoqing.hydrologyweather.until
import com.example.dengxiaoqing.hydrologyweather.untilToast
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PhoneLoginTest {
    private val server = StandInServer("1.0")
    private lateinit var controller: ActivityController<Activity_PhoneRegister>
    private val screen get() = controller.get()
    private val codeBtn get() = screen.findViewById<Button>(R.id.codeBtn)

    @Before
    fun start() {
        server.start()
        controller = Robolectric.buildActivity(Activity_PhoneRegister::class.java).setup()
    }

    @After
    fun stop() {
        controller.destroy()
        server.stop()
    }

    /**
     * Reuses the one screen, so each call overwrites the phone text left by the previous call
     * before clicking codeBtn.
     */
    private fun sendCode(phone: String, ticked: Boolean = true) {
        screen.findViewById<EditText>(R.id.phoneEdit).setText(phone)
        screen.findViewById<CheckBox>(R.id.check_prive).isChecked = ticked
        codeBtn.performClick()
    }

    private fun submit(code: String) {
        screen.findViewById<EditText>(R.id.verifyCodeEdit).setText(code)
        screen.findViewById<View>(R.id.LoginBtn).performClick()
    }

    @Test
    fun rightCodeSavesTheLoginAndOpensMain() {
        sendCode("13812345678")
        // Waits for the button to show a countdown such as 60s. matches needs the whole text to
        // fit \d+s, so the button's first text never passes.
        until { codeBtn.text.matches(Regex("\\d+s")) }
        // StandInServer's sms/status reply says pending on the first ask after a send and
        // delivered on the next, so this toast needs at least two status requests.
        untilToast("短信已送达")
        // checkSms removes the code once it matches, so each sent code can log in only once.
        submit(server.smsCode("13812345678"))
        until { saved("USERTABLE", "USERROLEID") != "" }
        assertEquals("1", saved("USERTABLE", "USERROLEID"))
        assertEquals(36, saved("USERTABLE", "TOKEN").length)
        assertEquals(MainActivity::class.java.name, started(screen))
    }

    @Test
    fun phoneChecks() {
        // Three refusals, each read at once: an empty phone, a number the format check rejects (it
        // starts with 12), and an unticked consent box.
        sendCode("")
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast())
        sendCode("12812345678")
        assertEquals("请填写正确的手机号格式", ShadowToast.getTextOfLatestToast())
        sendCode("13812345678", ticked = false)
        assertEquals("请阅读并同意隐私政策", ShadowToast.getTextOfLatestToast())
        // The button keeps its first text and the server holds no code for the phone, which shows
        // that none of the three attempts reached the server.
        assertEquals("获取验证码", codeBtn.text)
        assertEquals(null, server.smsCode("13812345678"))
    }

    @Test
    fun failedSendResetsTheCountdown() {
        // With the server shut down the send request fails. The test waits for a toast starting
        // with the failure text and then expects the countdown to be undone.
        server.stop()
        sendCode("13812345678")
        until { ShadowToast.getTextOfLatestToast()?.startsWith("发送失败") == true }
        assertEquals("获取验证码", codeBtn.text)
    }

    @Test
    fun codeChecks() {
        // These run on the click alone, before any code was sent. 12ab is also too short but gets
        // the digits message, so digits are checked before length.
        for ((code, message) in listOf("" to "验证码不能为空", "12ab" to "验证码必须为数字", "123" to "验证码必须为6位数")) {
            submit(code)
            assertEquals(message, ShadowToast.getTextOfLatestToast())
        }
        sendCode("13912345678")
        // The code is stored only once the send request has reached the server, so the test waits
        // for it.
        until { server.smsCode("13912345678") != null }
        // Picks a code sure to differ from the real one: 000000, unless that is the real code,
        // then 111111.
        submit(if (server.smsCode("13912345678") == "000000") "111111" else "000000")
        untilToast("验证码错误")
        assertEquals("", saved("USERTABLE", "USERROLEID"))
    }
}
