/*
 * Dialog fragment that asks the user to accept the privacy policy and the user agreement. Its two
 * underlined texts open PrivacyHtml, either plainly or with type "1" for the agreement page. Its
 * two buttons report the user's choice to the host through a callback. Confirm saves an acceptance
 * flag and sends "ok", while quit sends "quit". The host should call setItemClickCallback before
 * the dialog can be tapped.
 */
package com.example.dengxiaoqing.hydrologyweather.Activity

import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.ixtanix.bixin.interfaces.DatabaseHelper
import com.example.dengxiaoqing.hydrologyweather.R

class PrivacyTipsDialog : DialogFragment() {

    /**
     * Defaults to a no-op, so button taps made before setItemClickCallback is called reach no one.
     */
    private var itemClickCallback: (clickName:String) -> Unit = {

    }

    fun setItemClickCallback(itemClickDoing: (clickName:String) -> Unit) {
        itemClickCallback = itemClickDoing
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Clearing the window background leaves only the inflated layout's own shape visible.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))//设置弹窗背景为透明
        return inflater.inflate(R.layout.dialog_tips, container)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assigning flags replaces every paint flag, anti-aliasing included, which is why
        // anti-aliasing is switched back on two lines below.
        requireView().findViewById<TextView>(R.id.yinsiTv).paint.flags = Paint.UNDERLINE_TEXT_FLAG // 下划线
        requireView().findViewById<TextView>(R.id.xieyiTv).paint.flags = Paint.UNDERLINE_TEXT_FLAG // 下划线
        requireView().findViewById<TextView>(R.id.yinsiTv).paint.isAntiAlias = true //抗锯齿
        requireView().findViewById<TextView>(R.id.xieyiTv).paint.isAntiAlias = true //抗锯齿

        requireView().findViewById<TextView>(R.id.yinsiTv).setOnClickListener { view -> onPrivacyClick(view) }
        requireView().findViewById<TextView>(R.id.xieyiTv).setOnClickListener { view -> onAgreementClick(view) }
        requireView().findViewById<Button>(R.id.queDingBtn).setOnClickListener { view -> onConfirmClick(view) }
        requireView().findViewById<Button>(R.id.btn_quit).setOnClickListener { view -> onQuitClick(view) }
    }

    /**
     * Quit dismisses first and then notifies the host. The order is reversed in confirm.
     */
    private fun onQuitClick(view: View) {
        dismiss()
        itemClickCallback("quit")
    }


    private fun onConfirmClick(view: View) {
        // Records acceptance as key "YINSI" with value "1" under "select_city" before the host is
        // told "ok".
        DatabaseHelper.save(activity, "select_city", "YINSI","1")
        itemClickCallback("ok")
        dismiss()
    }

    private fun onPrivacyClick(view: View) {
        startActivity(Intent(activity, PrivacyHtml::class.java))
    }

    /**
     * The extra type "1" makes PrivacyHtml load the agreement page instead of the privacy page.
     */
    private fun onAgreementClick(view: View) {
        val intent = Intent(activity, PrivacyHtml::class.java)
        intent.putExtra("type", "1")
        startActivity(intent)
    }


}
