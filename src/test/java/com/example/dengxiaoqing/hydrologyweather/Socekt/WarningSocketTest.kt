/*
 * Runs SoceketService against a local StandInServer's warning socket. connect saves role 42,
 * creates the service and waits until the server has received the frame 01142 and the service
 * holds its webSocket. Each test then pushes frames, closes from the server, sends the stop
 * broadcast or takes the server down, and reads webSocket and retryCount.
 */
package com.example.dengxiaoqing.hydrologyweather.Socekt

import android.content.Intent
import com.example.dengxiaoqing.hydrologyweather.server.StandInServer
import com.example.dengxiaoqing.hydrologyweather.until
import com.ixtanix.bixin.interfaces.DatabaseHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WarningSocketTest {
    private var server = StandInServer("1.0")
    private lateinit var service: SoceketService

    @Before
    fun connect() {
        server.start()
        DatabaseHelper.save(RuntimeEnvironment.getApplication(), "USERTABLE", "USERROLEID", "42")
        service = Robolectric.buildService(SoceketService::class.java).create().get()
        // Both conditions are needed: the frame can reach the server before the service has stored
        // its webSocket.
        until { server.frames().contains("01142") && service.webSocket != null }
    }

    @After
    fun stop() {
        server.stop()
    }

    @Test
    fun connectsSendsRoleAndShowsNotification() {
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("通州气象水文服务", shadowOf(notification).contentTitle)
        assertEquals("欢迎使用通州气象水文服务", shadowOf(notification).contentText)
    }

    @Test
    fun malformedWarningIsDroppedAndTheListenerGoesOn() {
        val socket = service.webSocket
        // Four bad frames: text that is not JSON, a JSON array, an object with only a title, and
        // plain text.
        server.push("{not json")
        server.push("[1,2]")
        server.push("{\"title\":\"暴雨预警\"}")
        server.push("still open?")
        // A fixed sleep rather than until, since the check is that nothing changes: the same
        // socket object and no retry.
        Thread.sleep(300)
        assertSame(socket, service.webSocket)
        assertEquals(0, service.retryCount)
    }

    @Test
    fun serverCloseIsAnsweredWith1000() {
        // StandInServer closes with 1001. The service is expected to answer with 1000 and clear
        // webSocket.
        server.closeFromServer()
        until { server.closeCodes().contains(1000) && service.webSocket == null }
    }

    @Test
    fun type2BroadcastClosesTheSocket() {
        // type 2 on this action is expected to close the socket without the server's help.
        service.sendBroadcast(Intent("com.example.sampledev.MyTaskServiceStopVoice").putExtra("type", "2"))
        until { server.closeCodes().contains(1000) }
        assertNull(service.webSocket)
    }

    @Test
    fun failureAfterOpenReconnectsAfterAGrowingDelay() {
        server.stop()
        until { service.retryCount == 1 }
        // start picks a free port and writes the new address into the server setting, and the test
        // waits for the role frame on this new server.
        server = StandInServer("1.0").start()
        until { server.frames().contains("01142") }
        // Still 1 after the new connection opens, so the successful open does not reset the count.
        assertEquals(1, service.retryCount)
    }

    @Test
    fun failedFirstConnectionIsRetried() {
        server.stop()
        // A second service built while the server is down, so its very first attempt fails.
        service = Robolectric.buildService(SoceketService::class.java).create().get()
        until { service.retryCount == 1 }
        server = StandInServer("1.0").start()
        until { service.webSocket != null && server.frames().contains("01142") }
    }
}
