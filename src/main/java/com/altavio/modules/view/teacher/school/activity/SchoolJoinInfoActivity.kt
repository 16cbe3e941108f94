/*
 * Shows one school's name and logo, handed over as a Serializable extra, with a button to apply to
 * join it. openSchoolJoinInfoActivity stores the school under "school" and onCreateView reads it
 * back; a missing school closes the screen with a toast. The join button opens
 * JoinSchoolApplicationActivity, and a join-application success event on the EventBus finishes
 * this screen.
 */
package com.altavio.modules.view.teacher.school.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.Toolbar

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.event.SchoolTeacherSendJoinSchoolApplicationSuccessEvent
import com.altavio.modules.pojo.org.School
import com.altavio.utils.DensityUtil
import com.altavio.utils.GlideHelper
import com.altavio.utils.LetuUtils
import com.altavio.utils.StringUtils

import java.io.Serializable

import kotlinx.android.synthetic.main.school_join_info_layout.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SchoolJoinInfoActivity : BaseHeadActivity() {

    override fun getHeadTitle(): Int {
        return R.string.school_join_info_title
    }

    var school: School? = null

    override fun getLayout(): Int {
        return R.layout.school_join_info_layout
    }

    companion object {
        fun openSchoolJoinInfoActivity(context: Context, school: School?) {
            var intent = Intent(context, SchoolJoinInfoActivity::class.java)
            intent.putExtra("school", school as Serializable?)
            context.startActivity(intent)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendJoinSchoolApplicationSuccess(event: SchoolTeacherSendJoinSchoolApplicationSuccessEvent) {
        finish()
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        // Registering before the null check means an early finish still goes through the
        // unregister in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        school = intent.getSerializableExtra("school") as School?
        if (school == null) {
            showToast(this.getString(R.string.hint_get_data_failure))
            finish()
            // Returning here keeps the views from being bound to a missing school.
            return
        }

        schoolName.text = school?.name
        // An empty logo falls back to the default image; otherwise Glide draws it with a 6dp
        // corner radius converted to pixels.
        if (StringUtils.isEmpty(school?.logo)) {
            schoolLogo.setImageResource(R.mipmap.icon_school_logo_default_large)
        } else {
            GlideHelper.displayWithRoundCornerShape(this, school?.logo, DensityUtil.dip2px(this, 6f), schoolLogo)
        }

        // The button is hidden only when in_school is true; false or null shows it.
        joinSchoolBtn.visibility = if (school?.in_school == true) View.GONE else View.VISIBLE
        joinSchoolBtn.setOnClickListener {
            if (LetuUtils.isFastClick()) {
                return@setOnClickListener
            }

            val intent = Intent(this, JoinSchoolApplicationActivity::class.java)
            intent.putExtra("school_id", school?.id)
            startActivity(intent)
        }
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }
}
