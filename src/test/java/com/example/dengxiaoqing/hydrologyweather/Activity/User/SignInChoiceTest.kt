/*
 * Checks the sign-in chooser's three buttons, the register screen's title and back control, and
 * logout under Robolectric. Screens are built with buildActivity().setup(), and started reads the
 * activity a screen launched. The logout test runs SoceketService against its own StandInServer,
 * then opens LoginActivity with the loginout extra.
 */
package com.example.dengxiaoqing.hydrologyweather.Activity.User

import android.content.Intent
import android.widget.TextView
import com.example.dengxiaoqing.hydrologyweather.R
import com.example.dengxiaoqing.hydrologyweather.Socekt.SoceketService
import com.example.dengxiaoqing.hydrologyweather.saved
import com.example.dengxiaoqing.hydrologyweather.server.StandInServer
import com.example.dengxiaoqing.hydrologyweather.started
import com.example.dengxiaoqing.hydrologyweather.until
import com.ixtanix.bixin.interfaces.DatabaseHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SignInChoiceTest {

    @Test
    fun eachChoiceOpensItsScreen() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Each pair is a button id and the screen its click should start. started takes the intent
        // off the queue, so each check sees only its own click.
        for ((button, screen) in listOf(R.id.phoneLoginBtn to Activity_PhoneRegister::class.java,
                R.id.codeLoginBtn to Activity_CodeRegister::class.java, R.id.registerLinkBtn to Activity_Register::class.java)) {
            login.findViewById<android.view.View>(button).performClick()
            assertEquals(screen.name, started(login))
        }
    }

    @Test
    fun registerScreenTitleAndBack() {
        val register = Robolectric.buildActivity(Activity_Register::class.java).setup().get()
        assertEquals("注册", register.findViewById<TextView>(R.id.infoTitle).text)
        assertEquals("返回", register.findViewById<TextView>(R.id.titleBackText).text)
        register.findViewById<android.view.View>(R.id.activity_top_return).performClick()
        // The back control is expected to finish the screen rather than start another.
        assertTrue(register.isFinishing)
    }

    @Test
    fun logoutClearsTheLoginAndClosesTheSocket() {
        val app = RuntimeEnvironment.getApplication()
        // Only this test needs a server, so it starts and stops one itself rather than in @Before
        // and @After. start returns the server, which keeps it in hand.
        val server = StandInServer("1.0").start()
        DatabaseHelper.save(app, "USERTABLE", "USERROLEID", "7")
        DatabaseHelper.save(app, "USERTABLE", "TOKEN", "token")
        Robolectric.buildService(SoceketService::class.java).create()
        // The service's first frame is expected to be 011 followed by the saved USERROLEID. Here 7
        // gives 0117, just as 42 gives 01142 in WarningSocketTest.
        until { server.frames().contains("0117") }
        // With loginout set to 1, LoginActivity is expected to close the socket, clear both saved
        // values and stop the service.
        Robolectric.buildActivity(LoginActivity::class.java, Intent().putExtra("loginout", "1")).setup()
        // closeCodes holds the code the client sent, so 1000 here is the app's own close.
        until { server.closeCodes().contains(1000) }
        assertEquals("", saved("USERTABLE", "USERROLEID"))
        assertEquals("", saved("USERTABLE", "TOKEN"))
        // nextStoppedService is null if no service was stopped, and the !! then fails the test.
        assertEquals(SoceketService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        server.stop()
    }
}
