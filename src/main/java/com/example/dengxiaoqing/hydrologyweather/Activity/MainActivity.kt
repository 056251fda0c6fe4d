/*
 * Decides what the first screen does and then runs the web main page. onCreate shows
 * PrivacyTipsDialog while the consent value is empty and otherwise calls start. start sends a
 * signed-out user to LoginActivity; a signed-in user gets the page, SoceketService and two server
 * requests that share disposables and reply on the main thread. fetchReport fills reportImageBase
 * for getReportImageBase, and checkAppVersion may start UpdataService. saveImage turns a Base64
 * picture into a PNG file, then reports the file's path or shares the file.
 */
package com.example.dengxiaoqing.hydrologyweather.Activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.util.Base64
import android.view.View
import android.webkit.WebView
import androidx.core.content.FileProvider
import com.example.dengxiaoqing.hydrologyweather.Activity.User.LoginActivity
import com.example.dengxiaoqing.hydrologyweather.Base.BaseActivity
import com.example.dengxiaoqing.hydrologyweather.Model.APPVersion
import com.example.dengxiaoqing.hydrologyweather.Model.ReportModel
import com.example.dengxiaoqing.hydrologyweather.MyApp.MyAppliction
import com.example.dengxiaoqing.hydrologyweather.R
import com.example.dengxiaoqing.hydrologyweather.Socekt.SoceketService
import com.example.dengxiaoqing.hydrologyweather.Version.UpdataService
import com.ixtanix.bixin.interfaces.ApiClient
import com.ixtanix.bixin.interfaces.ApiService
import com.ixtanix.bixin.interfaces.AppUtils
import com.ixtanix.bixin.interfaces.DatabaseHelper
import com.ixtanix.bixin.interfaces.StreamObserver
import com.ixtanix.bixin.interfaces.WebAppBridge
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream

/**
 * The launcher: asks for consent on a first start, sends a signed-out user to LoginActivity, and
 * otherwise shows the web main page with WebAppBridge, the warning socket and the latest report.
 */
class MainActivity : BaseActivity() {
    /**
     * Holds every subscription made by fetchReport and checkAppVersion; onDestroy disposes it, so
     * a reply that arrives later is dropped instead of reaching a destroyed screen.
     */
    private val disposables = CompositeDisposable()
    /**
     * Stays "" until a report arrives whose first record has an image; a later report without one
     * keeps the old value.
     */
    private var reportImageBase: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setStateBar()
        // An empty value under table "select_city", key "YINSI" means consent was never given;
        // PrivacyTipsDialog stores "1" on agreement, so later starts skip the dialog.
        if (DatabaseHelper.getString(this, "select_city", "YINSI") == "") {
            val dialog = PrivacyTipsDialog()
            // Not cancelable, so the back key cannot close the dialog without a choice; "ok" runs
            // start, and any other name, such as "quit", finishes the screen.
            dialog.isCancelable = false
            dialog.setItemClickCallback { if (it == "ok") start() else finish() }
            dialog.show(supportFragmentManager, "privacy")
        } else {
            start()
        }
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    private fun start() {
        // Checked after consent as well, so agreeing on a first start with no saved role lands on
        // LoginActivity and this screen finishes without loading the page.
        if (DatabaseHelper.getString(this, "USERTABLE", "USERROLEID") == "") {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            return
        }
        val webView: WebView = findViewById(R.id.mainWebview)
        webView.settings.javaScriptEnabled = true
        // The page reaches WebAppBridge under the JavaScript name "android"; it is added before
        // loadUrl so that the first page load already sees it.
        webView.addJavascriptInterface(WebAppBridge(this), "android")
        webView.loadUrl(MyAppliction.getServerUrl() + "/tongzhouWeather/html/index.html")
        // Runs on every call to start; the report fetch and the version check with "start" follow,
        // and that check shows no toast when the versions are equal.
        startService(Intent(this, SoceketService::class.java))
        fetchReport()
        checkAppVersion("start")
    }

    private fun fetchReport() {
        ApiClient.createRetrofit().create(ApiService::class.java)
            .getLatestReport()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : StreamObserver<ReportModel> {
                override fun onNext(report: ReportModel) {
                    // Only the first record counts; null records, an empty list or a null image
                    // leave reportImageBase unchanged.
                    report.records?.firstOrNull()?.reportImageBase?.let { reportImageBase = it }
                }

                // Errors are dropped, so the image stays as it was and nothing is shown.
                override fun onError(t: Throwable) {}
                override fun onComplete() {}
                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }
            })
    }

    /**
     * Starts UpdataService when the server's version differs from the installed one; asked from
     * the web page ("web"), an equal version is reported as the latest.
     */
    fun checkAppVersion(from: String) {
        ApiClient.createRetrofit().create(ApiService::class.java)
            .getAppVersion()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : StreamObserver<APPVersion> {
                override fun onNext(version: APPVersion) {
                    // No record or a null version ends here: no update and no toast, even when the
                    // check was asked from the page.
                    val latest = version.records?.firstOrNull()?.version ?: return
                    // Compared as strings for any difference: server "2.0" against installed "1.0"
                    // starts UpdataService; "1.0" against "1.0" shows the toast from "web" and
                    // does nothing from "start".
                    if (latest != packageManager.getPackageInfo(packageName, 0).versionName) {
                        startService(Intent(this@MainActivity, UpdataService::class.java))
                    } else if (from == "web") {
                        AppUtils.showToast("当前已是最新版本")
                    }
                }

                override fun onError(t: Throwable) {}
                override fun onComplete() {}
                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }
            })
    }

    fun getReportImageBase(): String = reportImageBase

    /**
     * Saves the Base64 picture (a "data:...;base64," prefix is allowed) under the app's external
     * pictures; "下载" says where, "分享" offers it to other apps through the FileProvider.
     */
    fun saveImage(imageBase64: String, label: String) {
        val bitmap = try {
            // substringAfter returns the whole string when "base64," is absent, so
            // "data:image/png;base64,AAAA" and plain "AAAA" decode alike; bad Base64 throws and
            // becomes null, and bytes that are not an image make decodeByteArray return null.
            val bytes = Base64.decode(imageBase64.substringAfter("base64,"), Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: IllegalArgumentException) {
            null
        }
        if (bitmap == null) {
            AppUtils.showToast("图片保存失败")
            return
        }
        // Named by the current millisecond inside the app's own external pictures directory.
        val file = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "report_${System.currentTimeMillis()}.png")
        // use closes the stream even if compress throws; PNG is lossless, so the quality value 100
        // has no effect.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        if (label == "分享") {
            val share = Intent(Intent.ACTION_SEND)
            share.type = "image/png"
            // getUriForFile needs a FileProvider with this authority whose paths cover the
            // pictures directory; the receiving app gets a content URI, not the file path.
            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "$packageName.fileprovider", file))
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(Intent.createChooser(share, label))
        } else {
            AppUtils.showToast("图片已保存到 " + file.absolutePath)
        }
    }

    override fun onClick(v: View) {}

    override fun onDestroy() {
        // Disposing first stops pending replies before the activity is torn down.
        disposables.dispose()
        super.onDestroy()
    }
}
