/*
 * Gives a teacher three ways to reach a school: a search screen, the scanner, or a
 * trial-application link built into a styled text. It subscribes to the default EventBus from
 * onCreateView until onDestroy and finishes when either a join-application or a demo-application
 * success event arrives, so this screen closes once a later screen's application succeeds. The
 * "finish_on_back" extra decides whether toolbar back only closes the screen or also opens
 * MainActivity and broadcasts a message.
 */
package com.altavio.modules.view.teacher.school.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.common.EventMessage
import com.altavio.modules.event.SchoolTeacherSendApplyDemoSuccessEvent
import com.altavio.modules.event.SchoolTeacherSendJoinSchoolApplicationSuccessEvent
import com.altavio.utils.LetuUtils

import kotlinx.android.synthetic.main.school_join_layout.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SchoolJoinActivity : BaseHeadActivity() {

    override fun getHeadTitle(): Int {
        return R.string.school_search_join_school
    }

    override fun getLayout(): Int {
        return R.layout.school_join_layout
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendJoinSchoolApplicationSuccess(event: SchoolTeacherSendJoinSchoolApplicationSuccessEvent) {
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendApplyDemoSuccess(event: SchoolTeacherSendApplyDemoSuccessEvent) {
        finish()
    }

    /**
     * Starts as true and is overwritten from the intent at the top of onCreateView, so a caller
     * that omits "finish_on_back" gets a plain finish on back.
     */
    private var finishOnBack = true

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        finishOnBack = intent.getBooleanExtra("finish_on_back", true)

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        toolbar.setNavigationOnClickListener {
            if (LetuUtils.isFastClick()) {
                return@setNavigationOnClickListener
            }

            // Fast repeat taps are dropped above, so this branch runs at most once per quick
            // burst.
            if (finishOnBack) {
                finish()
            } else {
                startActivity(Intent(this, com.altavio.MainActivity::class.java))
                finish()
                EventBus.getDefault().post(EventMessage<Any>("register.page.finish.self"))
            }
        }

        searchSchoolBtn.setOnClickListener {

            if (LetuUtils.isFastClick()) {
                return@setOnClickListener
            }

            startActivity(Intent(this, SchoolSearchActivity::class.java))
        }

        scanBtn.setOnClickListener {

            if (LetuUtils.isFastClick()) {
                return@setOnClickListener
            }

            startActivity(Intent(this, com.altavio.modules.view.parent.scan.activity.ScanTeacherActivity::class.java))
        }

        // Builds one string of the not-found text followed by the trial text; with lengths 10 and
        // 4, the dark color covers 0..10 and the clickable green span covers 10..14.
        val spUtils = SpannableStringBuilder()
        val schoolNotFound = this.getString(R.string.school_search_not_open_school)
        val applyDemo = this.getString(R.string.school_search_apply_for_trial)
        spUtils.append(schoolNotFound)
        spUtils.append(applyDemo)
        // EXCLUSIVE_INCLUSIVE means text inserted at the end of the first part would take its dark
        // color too.
        spUtils.setSpan(ForegroundColorSpan(Color.parseColor("#1f1f1f")), 0, schoolNotFound.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        spUtils.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View?) {
                if (LetuUtils.isFastClick()) {
                    return
                }

                SchoolApplyDemoActivity.openSchoolApplyDemoActivity(this@SchoolJoinActivity, "")
            }

            // Keeps the default link drawing, then turns it green and removes the underline.
            override fun updateDrawState(ds: TextPaint?) {
                super.updateDrawState(ds)
                ds?.color = Color.parseColor("#53a833")
                ds?.isUnderlineText = false
            }

        }, schoolNotFound.length, schoolNotFound.length + applyDemo.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        applyTrialBtn.text = spUtils
        // Without LinkMovementMethod taps would not reach the ClickableSpan; the transparent
        // highlight hides the press background.
        applyTrialBtn.movementMethod = LinkMovementMethod.getInstance()
        applyTrialBtn.highlightColor = ContextCompat.getColor(this, R.color.transparent)
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }
}
