/*
 * First step of changing the phone number. It shows the number cached in OrgCache and explains
 * what the change means. A tap on the confirm text logs a "change_click" statistic and opens the
 * verification screen.
 */
package com.altavio.modules.view.common.account.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.cache.OrgCache
import com.altavio.utils.LetuUtils
import com.altavio.utils.statistic.statisticCountEvent

/**
 *  更新手机号1，注意项展示
 */
class PhoneChangeConfirmActivity : BaseHeadActivity() {

    override fun getHeadTitle(): Int = R.string.account_change_phone_confirm_title

    override fun getLayout(): Int = R.layout.account_change_phone_confirm_layout

    /**
     * The intent carries no extras, because this screen reads everything it shows from OrgCache.
     */
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, PhoneChangeConfirmActivity::class.java))
        }
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        // A null toolbar is skipped, and the screen then keeps the base class's default look.
        toolBar?.let {
            toolBar.setNavigationIcon(R.mipmap.icon_back_green_new)
            toolBar.setTitleTextColor(ContextCompat.getColor(this, R.color.black))
        }
        initView()
    }

    private fun initView() {
        val currentPhoneTextView = findViewById<TextView>(R.id.currentPhoneTextView)
        // The localized template's placeholder gets the cached phone number; the screen shows it
        // as it is stored.
        currentPhoneTextView.text = String.format(getString(R.string.account_change_phone_confirm_current_phone), OrgCache.THIS.phoneNumber)
        val confirmImmediatelyTextView = findViewById<TextView>(R.id.confirmImmediatelyTextView)
        confirmImmediatelyTextView.setOnClickListener {
            // Taps that LetuUtils.isFastClick flags are dropped before anything is counted, so a
            // double tap neither logs twice nor starts two verification screens.
            if (LetuUtils.isFastClick()) return@setOnClickListener
            statisticCountEvent("change_click")
            // Inside the click lambda `this` is still the activity, which serves as the Context
            // for the launch.
            PhoneChangeVerifyPhoneActivity.start(this)
        }
    }

}
