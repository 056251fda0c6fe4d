/*
 * Invite-code login screen. register requires the privacy checkbox and a non-empty code, then
 * sends the code with the request key to bindInviteCode. On a response code of 200 it calls
 * fetchUser and finishes. fetchUser requests the user info, stores the result (or null on error)
 * in user, and posts message 0 with a 500 ms delay to a main-looper handler. The handler then
 * calls handleLoginResult, which saves the first record's id and the message as the token, and
 * opens MainActivity. The handler reaches the activity only through a weak reference.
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
import android.widget.CheckBox
import android.widget.EditText

import com.ixtanix.bixin.interfaces.AppUtils
import com.ixtanix.bixin.interfaces.ApiService
import com.ixtanix.bixin.interfaces.DatabaseHelper
import com.ixtanix.bixin.interfaces.ApiClient
import com.ixtanix.bixin.interfaces.StreamObserver
import com.example.dengxiaoqing.hydrologyweather.Activity.MainActivity
import com.example.dengxiaoqing.hydrologyweather.Activity.PrivacyHtml
import com.example.dengxiaoqing.hydrologyweather.Base.BaseActivity
import com.example.dengxiaoqing.hydrologyweather.Model.BindingModel
import com.example.dengxiaoqing.hydrologyweather.Model.UserModel
import com.example.dengxiaoqing.hydrologyweather.R
import kotlinx.android.synthetic.main.activity_code_register.*

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

class Activity_CodeRegister : BaseActivity(), Runnable {

    /**
     * Created during construction and bound to the main looper, so handleMessage always runs on
     * the UI thread.
     */
    private val handler: CodeRegisterHandler = CodeRegisterHandler(this)
    /**
     * Holds the user-info subscription that fetchUser's observer hands over in onSubscribe.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Written by fetchUser's observer and read by the handler when message 0 arrives. It is null
     * after a failed request.
     */
    var user: UserModel? = null

    /**
     * A nested rather than inner class, with a WeakReference, so a pending delayed message does
     * not keep the activity reachable. If the activity has already been collected, or the message
     * is not 0, the message is ignored.
     */
    private class CodeRegisterHandler(activity: Activity_CodeRegister) : Handler(Looper.getMainLooper()) { // 指定 Looper
        private val activityRef = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            val activity = activityRef.get()
            if (activity != null && msg.what == 0) {
                activity.handleLoginResult(activity.user)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Transparent status and navigation bars take effect only when the window is flagged to
        // draw system bar backgrounds itself.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility((View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION))
        getWindow().setStatusBarColor(Color.TRANSPARENT)
        // This call replaces the flags set two lines above, so the final visibility is
        // LAYOUT_FULLSCREEN plus LAYOUT_STABLE.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)

        setContentView(R.layout.activity_code_register)
        initView()
    }

    override fun run() {
        
    }

    override fun onClick(v: View) {
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    fun fetchUser() {
        // 获取网络数据
        val retrofit = ApiClient.createRetrofit()

        // The request runs on the io scheduler and delivers results on the main thread, so the
        // observer can touch user and the handler directly.
        retrofit.create(ApiService::class.java)
            .getUserInfo(AppUtils.getRequestKey())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : StreamObserver<UserModel> {
                override fun onNext(user: UserModel) {
                    this@Activity_CodeRegister.user = user
                    // Both success and error post message 0 after 500 ms, so handleLoginResult
                    // runs either way, receiving null after an error.
                    handler.sendEmptyMessageDelayed(0, 500)
                }

                override fun onError(e: Throwable) {
                    this@Activity_CodeRegister.user = null
                    handler.sendEmptyMessageDelayed(0, 500)
                    AppUtils.showToast("登录失败: " + e.message)
                }

                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }
            })
    }


    fun handleLoginResult(user: UserModel?) {
        // A null user, a code other than 200, null records or an empty list all fall to the run
        // branch. For example, code 200 with empty records shows the response's message as a
        // toast.
        user?.takeIf { it.code == 200 }?.records?.firstOrNull()?.let { record ->
            DatabaseHelper.save(this@Activity_CodeRegister, "USERTABLE", "USERROLEID", record.id.toString())
            // The saved token is the response's message field, not a separate token field.
            DatabaseHelper.save(this@Activity_CodeRegister, "USERTABLE", "TOKEN", user.message)
            AppUtils.showToast("登录成功")
            startActivity(Intent(this@Activity_CodeRegister, MainActivity::class.java))
            finish()
        } ?: run {
            // Falls back to "登录失败" only when user itself is null.
            AppUtils.showToast(user?.message ?: "登录失败")
        }
    }


    fun initView() {
        setStateBar()
        setTitleText("邀请码登录")
        activity_top_return.setOnClickListener { onBackClick(it) }
        registerBtn.setOnClickListener { onRegisterClick(it) }
        yinsiTv.setOnClickListener { onPrivacyClick(it) }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onRegisterClick(view: View) {
        register()
    }

    private fun onPrivacyClick(view: View) {
        startActivity(Intent(this@Activity_CodeRegister, PrivacyHtml::class.java))
    }

    fun register() {
        // Checks run in order, checkbox first and then the code. The first failure shows a toast
        // and returns without sending any request.
        if (!findViewById<CheckBox>(R.id.check_prive).isChecked) {
            AppUtils.showToast("请阅读并同意隐私政策")
            return
        }
        val yanzhengCode = findViewById<EditText>(R.id.userNameEdit).text.toString() // 验证码
        // Only an exactly empty string is rejected, so a code of spaces is still sent.
        if ("" == yanzhengCode) {
            AppUtils.showToast("请输入邀请码")
            return
        }
        ApiClient.createRetrofit().create(ApiService::class.java)
            .bindInviteCode(yanzhengCode, AppUtils.getRequestKey())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : StreamObserver<BindingModel> {
                override fun onSubscribe(d: Disposable) {
                }

                // A network error hides the loading indicator and shows the failure.
                override fun onError(e: Throwable) {
                    AppUtils.hideLoading()
                    AppUtils.showToast("登录失败: " + e.message)
                }

                override fun onNext(binding: BindingModel) {
                    AppUtils.hideLoading()
                    // On 200 the screen finishes right away. The login result then comes through
                    // the handler about 500 ms after the user-info response.
                    if (binding.code == 200) {
                        fetchUser()
                        finish()
                    } else {

                        if (binding.message != null) {

                            val msg = binding.message

                            // This one server message is swapped for an invite-code-already-used
                            // toast, and any other message is shown unchanged.
                            if (msg == "此验证码以存在") {
                                AppUtils.showToast("此邀请码已经使用")
                            } else {
                                AppUtils.showToast(msg)
                            }
                        } else {
                            AppUtils.showToast("登录失败")
                        }
                    }

                }

                override fun onComplete() {

                }
            })
    }


}
