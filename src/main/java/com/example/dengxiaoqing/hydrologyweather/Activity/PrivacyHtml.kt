/*
 * Shows a server-hosted HTML page in a WebView. By default it loads the privacy-strategy page.
 * When the launching intent carries the extra "type" equal to "1", it loads the user-agreement
 * page and retitles the screen. The top return button simply finishes the activity.
 */
package com.example.dengxiaoqing.hydrologyweather.Activity

import android.os.Bundle
import android.view.View
import android.webkit.WebView

import com.example.dengxiaoqing.hydrologyweather.Base.BaseActivity
import com.example.dengxiaoqing.hydrologyweather.MyApp.MyAppliction
import com.example.dengxiaoqing.hydrologyweather.R
import kotlinx.android.synthetic.main.activity_privacy_html.*

class PrivacyHtml : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_privacy_html)

        val type = intent.getStringExtra("type")
        // The URL is built from MyAppliction.getServerUrl() plus a fixed path, and this default
        // stays unless the type check below replaces it.
        var web_url = MyAppliction.getServerUrl() + "/tongzhouWeather/html/set/strategy.html"


        // A missing extra or any value other than "1" keeps the privacy page and the layout's own
        // title.
        if (type != null && type == "1") {
            infoTitle.text = "用户协议"
            web_url = MyAppliction.getServerUrl() + "/tongzhouWeather/html/set/agreement.html"
        }


        // 设置 WebView 视图
        val webView: WebView = findViewById(R.id.privacyWebview)
        webView.loadUrl(web_url)


        activity_top_return.setOnClickListener { closeOnClick(it) }

        //设置状态栏
        setStateBar()

    }


    override fun onClick(v: View?) {
        TODO("not implemented")
    }

    private fun closeOnClick(view: View) {
        finish()
    }

}
