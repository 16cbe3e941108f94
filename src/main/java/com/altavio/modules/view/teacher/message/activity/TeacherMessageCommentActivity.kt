/*
 * Shows comment notifications through a NotificationCommonFragment of type "comment" and lets a
 * toolbar tap scroll it to the top.
 */
package com.altavio.modules.view.teacher.message.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.view.common.notification.fragment.NotificationCommonFragment
import com.altavio.views.IBackToContentTopView

class TeacherMessageCommentActivity : BaseHeadActivity(), IBackToContentTopView {

    private lateinit var fragment : NotificationCommonFragment;

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, TeacherMessageCommentActivity::class.java))
        }
    }

    override fun getLayout(): Int = R.layout.message_teacher_common_layout

    override fun getHeadTitle(): Int = R.string.title_comment

    /**
     * Needs onCreateView to have assigned the fragment first, since the lateinit field is set only
     * there.
     */
    override fun onBackToContentTop() {
        fragment.returnToContentTop()
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        toolBar?.setNavigationIcon(R.mipmap.icon_back_green_new)
        toolBar?.setTitleTextColor(ContextCompat.getColor(this, R.color.black))
        supportFragmentManager.beginTransaction().apply {
            // Reusing a fragment restored into R.id.frameLayout avoids adding a second copy after
            // recreation; the transaction is committed even when nothing was added.
            val existing = supportFragmentManager.findFragmentById(R.id.frameLayout) as? NotificationCommonFragment
            fragment = existing ?: NotificationCommonFragment.getInstance("comment")
            if (existing == null) add(R.id.frameLayout, fragment)
            commitAllowingStateLoss()
        }
        // Hooks the toolbar to this activity's onBackToContentTop.
        setBackToContentTop(com.melsadex.santu.R.id.toolbar, this)
    }

}
