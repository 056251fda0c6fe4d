/*
 * Gives every screen the same status bar and shared title-bar helpers; each helper looks its view
 * up by id and does nothing when the layout lacks it.
 */
package com.example.dengxiaoqing.hydrologyweather.Base

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.example.dengxiaoqing.hydrologyweather.R

/**
 * Base of the screens: each is its own click listener, and those with the title bar
 * (layout title_bar) set its title, back text and back action through here.
 */
abstract class BaseActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * 状态栏: drawn in the title bar's colour, with light icons over it.
     */
    fun setStateBar() {
        window.statusBarColor = resources.getColor(R.color.title_bar)
        // The and with the inverted flag clears only the light-status-bar bit and keeps every
        // other flag as it was.
        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }

    /**
     * The back arrow finishes the screen until setOnBackClickListener gives it another action.
     */
    fun initTitleBar() {
        findViewById<View>(R.id.activity_top_return)?.setOnClickListener { finish() }
    }

    fun setTitleText(title: String) {
        findViewById<TextView>(R.id.infoTitle)?.text = title
    }

    fun setBackText(text: String) {
        findViewById<TextView>(R.id.titleBackText)?.text = text
    }

    /**
     * Replaces the finish action set by initTitleBar and puts the same listener on the back text,
     * so both respond alike.
     */
    fun setOnBackClickListener(listener: View.OnClickListener) {
        findViewById<View>(R.id.activity_top_return)?.setOnClickListener(listener)
        findViewById<View>(R.id.titleBackText)?.setOnClickListener(listener)
    }
}
