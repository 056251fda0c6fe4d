/*
 * Lets a user sign in with a phone number and an SMS code. Requesting a code checks the number,
 * starts a 60-second countdown on the button and asks the server to send a code, then polls the
 * SMS delivery status through mainHandler. Submitting the code checks it against the phone stored
 * at request time; on success the login reply is stored in user and passed to handleLoginResponse
 * through a delayed uiHandler message. Every network call runs on the io scheduler, reports on the
 * main thread and adds its subscription to disposables, which onDestroy disposes.
 */
package com.example.dengxiaoqing.hydrologyweather.Activity.User

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.ixtanix.bixin.interfaces.ApiClient
import com.ixtanix.bixin.interfaces.ApiService
import com.ixtanix.bixin.interfaces.AppUtils
import com.ixtanix.bixin.interfaces.DatabaseHelper
import com.ixtanix.bixin.interfaces.NetworkUtils
import com.ixtanix.bixin.interfaces.StreamObserver
import com.example.dengxiaoqing.hydrologyweather.Activity.MainActivity
import com.example.dengxiaoqing.hydrologyweather.Activity.PrivacyHtml
import com.example.dengxiaoqing.hydrologyweather.Base.BaseActivity
import com.example.dengxiaoqing.hydrologyweather.Model.PhoneCodeModel
import com.example.dengxiaoqing.hydrologyweather.Model.UserModel
import com.example.dengxiaoqing.hydrologyweather.Model.VerificationCodeValidator
import com.example.dengxiaoqing.hydrologyweather.Model.VerifyModel
import com.example.dengxiaoqing.hydrologyweather.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import java.util.regex.Pattern

class Activity_PhoneRegister : BaseActivity(), Runnable {
    /**
     * Repeating one-second timer that drives the code button's countdown; it is replaced on each
     * start and cancelled on reset or destroy.
     */
    private var timer: Timer? = null
    /**
     * Phone number captured when a code is requested; later status polling and code checks use
     * this value rather than the current edit text.
     */
    private var phone: String? = null
    /**
     * Seconds left on the code button; while it is above zero, taps on the button are ignored.
     */
    private var countdown = 0
    private val uiHandler = ActivityHandler(this)
    private val disposables = CompositeDisposable()
    /**
     * Latest login reply; it is set before message 0 is sent so the handler can read it, and set
     * to null when the login request fails.
     */
    var user: UserModel? = null

    /**
     * Schedules the status polling; stopRetry clears every pending callback on it, including
     * delayed startRetry posts.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var retryRunnable: Runnable? = null
    /**
     * Number of polls done in the current chain; retryTick stops the chain after 20.
     */
    private var retryCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.navigationBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE

        window.statusBarColor = Color.TRANSPARENT
        // This assignment overwrites the value set just above, so the final flags are fullscreen
        // layout plus stable.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE

        setContentView(R.layout.activity_phone_register)
        initViews()
    }

    /**
     * Holds the activity only weakly, so a delayed message still pending after the screen closes
     * does nothing instead of keeping the activity alive.
     */
    private class ActivityHandler(activity: Activity_PhoneRegister) : Handler(Looper.getMainLooper()) {
        private val activityRef = WeakReference(activity)
        override fun handleMessage(msg: Message) {
            val activity = activityRef.get()
            if (activity == null) return
            when (msg.what) {
                0 -> {
                    val user = activity.user
                    activity.handleLoginResponse(user)
                }
            }
        }
    }

    /**
     * Succeeds only with code 200 and at least one record. The first record's id is saved as
     * USERROLEID and the reply message as TOKEN before MainActivity opens and this screen closes.
     * An empty or missing records list only shows the reply message.
     */
    fun handleLoginResponse(user: UserModel?) {
        if (user != null && user.code == 200) {
            user.records?.firstOrNull()?.run {
                DatabaseHelper.save(this@Activity_PhoneRegister, "USERTABLE", "USERROLEID", this.id.toString())
                DatabaseHelper.save(this@Activity_PhoneRegister, "USERTABLE", "TOKEN", user.message)
                AppUtils.showToast("登录成功")
                startActivity(Intent(this@Activity_PhoneRegister, MainActivity::class.java))
                finish()
            } ?: AppUtils.showToast(user.message ?: "登录失败")
        } else {
            // A null user, as left by a failed login request, falls back to the generic failure
            // text.
            val msg = user?.message ?: "登录失败"
            AppUtils.showToast(msg)
        }
    }

    fun initViews() {
        initTitleBar()
        setTitleText("手机号登录")

        findViewById<ImageView>(R.id.activity_top_return).setOnClickListener {
            stopRetry()
            finish()
        }

        // The number must be non-empty and match phonePattern before a code is requested.
        findViewById<Button>(R.id.codeBtn).setOnClickListener {
            if (countdown == 0) {
                val phone = findViewById<EditText>(R.id.phoneEdit).text?.toString()?.trim() ?: ""
                if (phone.isEmpty()) {
                    AppUtils.showToast("手机号不能为空")
                    return@setOnClickListener
                }
                if (!isValidPhone(phone)) {
                    AppUtils.showToast("请填写正确的手机号格式")
                    return@setOnClickListener
                }
                requestVerifyCode()
            }
        }

        findViewById<Button>(R.id.LoginBtn).setOnClickListener { submitVerifyCode() }
        findViewById<TextView>(R.id.yinsiTv).setOnClickListener {
            startActivity(Intent(this, PrivacyHtml::class.java))
        }
    }

    /**
     * A null number counts as invalid.
     */
    fun isValidPhone(phone: String?): Boolean {
        return phone?.let { phonePattern.matcher(it).matches() } ?: false
    }

    /**
     * Called when sending fails, so the user can request a new code at once.
     */
    private fun resetCodeButton() {
        countdown = 0
        findViewById<Button>(R.id.codeBtn)?.text = "获取验证码"
        timer?.cancel()
    }

    /**
     * With a zero delay and a one-second period, the button shows 60s, 59s and so on down to 1s.
     * On the 61st tick it restores its label and cancels the task, about 60 seconds in all. Text
     * updates go through runOnUiThread because the TimerTask runs on the timer's own thread.
     */
    private fun startCountdown() {
        timer?.cancel()
        timer = Timer().also {
            countdown = 60
            it.schedule(object : TimerTask() {
                override fun run() {
                    runOnUiThread {
                        when {
                            countdown > 0 -> findViewById<Button>(R.id.codeBtn)?.text =
                                "${countdown--}s"
                            else -> {
                                findViewById<Button>(R.id.codeBtn)?.text = "获取验证码"
                                cancel()
                            }
                        }
                    }
                }
            }, 0, 1000)
        }
    }

    /**
     * Clears any running or scheduled chain first, then runs the first tick right away on the main
     * thread.
     */
    private fun startRetry() {
        stopRetry()
        retryRunnable = Runnable { retryTick() }
        mainHandler.post(retryRunnable!!)
    }

    // Polls the SMS status at most 20 times
    private fun retryTick() {
        try {
            // Each tick starts one status request and reschedules itself 5 seconds later, so 20
            // ticks span about 100 seconds.
            if (retryCount < 20) {
                pollSmsStatus()
                retryCount++
                retryRunnable?.let { mainHandler.postDelayed(it, 5000) }
            } else {
                stopRetry()
            }
        } catch (e: Exception) {
            stopRetry()
        }
    }

    /**
     * Removes every pending callback and message on mainHandler, not only the retry runnable, and
     * resets the counter so the next chain starts from zero.
     */
    private fun stopRetry() {
        mainHandler.removeCallbacksAndMessages(null)
        retryRunnable = null
        retryCount = 0
    }

    /**
     * Sends only the request key, not the phone or code; the reply reaches the UI 500 ms later
     * through uiHandler message 0.
     */
    fun requestLogin() {
        ApiClient.createRetrofit()
            .create(ApiService::class.java)
            .phoneLogin(AppUtils.getRequestKey())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : StreamObserver<UserModel> {
                override fun onNext(user: UserModel) {
                    this@Activity_PhoneRegister.user = user
                    uiHandler.sendEmptyMessageDelayed(0, 500)
                }

                override fun onComplete() {}

                override fun onError(e: Throwable) {
                    // Clearing user makes the delayed handler show the generic failure text in
                    // addition to the error toast below.
                    user = null
                    uiHandler.sendEmptyMessageDelayed(0, 500)
                    AppUtils.showToast("登录失败: ${e.message}")
                }

                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }
            })
    }

    // While the server still reports the SMS status as pending, polling is restarted after a delay
    fun pollSmsStatus() {
        // Does nothing until requestVerifyCode has stored a number.
        if (phone.orEmpty().isEmpty()) return

        ApiClient.createRetrofit()
            .create(ApiService::class.java)
            .querySmsStatus(phone)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : StreamObserver<VerifyModel> {
                override fun onNext(verifyModel: VerifyModel) {
                    // A pending reply schedules a fresh startRetry in 5 seconds, which cancels the
                    // current chain and resets the counter to zero. Any other reply ends polling
                    // and shows the server message, except for the specific no-status text, which
                    // is silent.
                    when (verifyModel.message) {
                        "短信状态获取中" -> mainHandler.postDelayed(
                            { startRetry() }, 5000
                        )

                        else -> {
                            stopRetry()
                            when (verifyModel.message) {
                                "无可获得状态的信息" -> Unit
                                else -> AppUtils.showToast(verifyModel.message ?: "短信发送完成")
                            }
                        }
                    }
                }

                override fun onComplete() {}
                // Request errors are ignored; the chain in retryTick keeps polling until its
                // limit.
                override fun onError(t: Throwable) {}
                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }
            })
    }

    fun submitVerifyCode() {
        val code = findViewById<EditText>(R.id.verifyCodeEdit).text?.toString()?.trim() ?: ""
        // 使用验证工具类进行验证
        VerificationCodeValidator.validateWithMessage(code)?.let {
            AppUtils.showToast(it)
            return
        }

        // Sends the phone stored by requestVerifyCode, not the number currently in the edit box.
        ApiClient.createRetrofit()
            .create(ApiService::class.java)
            .checkVerifyCode(phone, code, AppUtils.getRequestKey())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : StreamObserver<PhoneCodeModel> {
                override fun onNext(model: PhoneCodeModel) {
                    if (model.code == 200) {
                        // Status polling ends once the code is accepted, before the login request
                        // starts.
                        stopRetry()
                        requestLogin()
                    } else {
                        AppUtils.showToast(model.message ?: "验证失败")
                    }
                }

                override fun onComplete() {}
                override fun onError(t: Throwable) {
                    AppUtils.showToast("验证失败: ${t.message}")
                }

                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }
            })
    }

    override fun onClick(v: View) {}

    override fun onDestroy() {
        // Disposing the subscriptions first means late replies no longer reach the callbacks that
        // post to the handlers cleared below.
        disposables.dispose()
        timer?.cancel()
        uiHandler.removeCallbacksAndMessages(null)
        stopRetry()
        super.onDestroy()
    }

    override fun run() {
    }

    fun requestVerifyCode() {
        // Both checks run before the number is stored and the countdown starts, so a refusal
        // leaves the button free.
        if (!NetworkUtils.isNetworkAvailable(applicationContext)) {
            AppUtils.showToast("网络出现异常，请及时检查")
            return
        }
        if (!findViewById<CheckBox>(R.id.check_prive).isChecked) {
            AppUtils.showToast("请阅读并同意隐私政策")
            return
        }
        phone = findViewById<EditText>(R.id.phoneEdit).text?.toString()?.trim()
        // The countdown starts before the server replies; a failed send resets it through
        // resetCodeButton.
        startCountdown()

        ApiClient.createRetrofit()
            .create(ApiService::class.java)
            .sendVerifyCode(phone)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : StreamObserver<VerifyModel> {
                override fun onNext(model: VerifyModel) {
                    if (model.code == 200) {
                        // After a successful send, polling begins 10 seconds later with a fresh
                        // counter.
                        retryCount = 0
                        mainHandler.postDelayed(
                            { startRetry() }, 10000
                        )
                    } else {
                        resetCodeButton()
                        AppUtils.showToast(model.message ?: "发送失败")
                    }
                }

                override fun onComplete() {}
                override fun onError(t: Throwable) {
                    AppUtils.showToast("发送失败: ${t.message}")
                    resetCodeButton()
                }

                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }
            })
    }

    companion object {
        /**
         * Eleven digits, starting with 1 and a second digit from 3 to 9: 13812345678 matches,
         * while 12812345678 and 1381234567 do not.
         */
        private val phonePattern = Pattern.compile("^1[3-9]\\d{9}$")
    }
}
