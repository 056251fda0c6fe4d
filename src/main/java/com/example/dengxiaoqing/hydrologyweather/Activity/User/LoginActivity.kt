/*
 * Offers the ways to sign in and, when opened for logout, clears the session first. onCreate runs
 * logout before wiring the three buttons to this screen's onClick, which opens the matching
 * sign-in or register screen.
 */
package com.example.dengxiaoqing.hydrologyweather.Activity.User

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.example.dengxiaoqing.hydrologyweather.Base.BaseActivity
import com.example.dengxiaoqing.hydrologyweather.R
import com.example.dengxiaoqing.hydrologyweather.Socekt.SoceketService
import com.ixtanix.bixin.interfaces.DatabaseHelper

/**
 * The sign-in choice. Opened with "loginout" = "1" (logout from the web page), it first drops the
 * saved login and the warning socket, so that the next sign-in connects anew.
 */
class LoginActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        setStateBar()
        // Only the exact string "1" logs out; a missing extra reads as null and skips it.
        if (intent.getStringExtra("loginout") == "1") {
            logout()
        }
        findViewById<View>(R.id.phoneLoginBtn).setOnClickListener(this)
        findViewById<View>(R.id.codeLoginBtn).setOnClickListener(this)
        findViewById<View>(R.id.registerLinkBtn).setOnClickListener(this)
    }

    private fun logout() {
        // An empty USERROLEID is what MainActivity.start reads as signed out, so the next launch
        // comes back to this screen.
        DatabaseHelper.save(this, "USERTABLE", "USERROLEID", "")
        DatabaseHelper.save(this, "USERTABLE", "TOKEN", "")
        // SoceketService's receiver closes the socket on type "2".
        val close = Intent("com.example.sampledev.MyTaskServiceStopVoice")
        close.putExtra("type", "2")
        sendBroadcast(close)
        stopService(Intent(this, SoceketService::class.java))
    }

    /**
     * The chosen screen opens on top without finishing this one, so going back returns here.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.phoneLoginBtn -> startActivity(Intent(this, Activity_PhoneRegister::class.java))
            R.id.codeLoginBtn -> startActivity(Intent(this, Activity_CodeRegister::class.java))
            R.id.registerLinkBtn -> startActivity(Intent(this, Activity_Register::class.java))
        }
    }
}
