/*
 * Shows the registration layout under a title bar whose back text and title are set in initViews,
 * and closes the screen when that bar's back control is tapped.
 */
package com.example.dengxiaoqing.hydrologyweather.Activity.User

import android.os.Bundle
import android.view.View
import com.example.dengxiaoqing.hydrologyweather.Base.BaseActivity
import com.example.dengxiaoqing.hydrologyweather.R

class Activity_Register : BaseActivity() {


    private var accountName: String = ""
    private var passwordText: String = ""
    private var confirmText: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        initViews()
    }

    fun initViews() {
        initTitleBar()
        setBackText("返回")
        setTitleText("注册")
        // The back listener only finishes the activity; the entered account and password values
        // are not read here.
        setOnBackClickListener {
            finish()
        }
    }


    override fun onClick(v: View) {

    }

    override fun onDestroy() {
        super.onDestroy()
    }


}
