/*
 * Shows the rating notifications in a NotificationCommonFragment built with TYPE_RATING inside the
 * frameLayout container, and scrolls that fragment back to its top on request. onCreateView
 * assigns the lateinit fragment, so onBackToContentTop must not run before it.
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

class TeacherMessageRatingActivity : BaseHeadActivity(),IBackToContentTopView{
    companion object {
        /**
         * Takes no extras because the fragment type is fixed to ratings.
         */
        fun start(context: Context) {
            val intent = Intent(context, TeacherMessageRatingActivity::class.java)
            context.startActivity(intent)
        }
    }

    private lateinit var fragment: NotificationCommonFragment

    override fun getLayout(): Int {
        return R.layout.message_teacher_common_layout
    }

    override fun getHeadTitle(): Int {
        return R.string.title_rating
    }

    override fun onBackToContentTop() {
        fragment.returnToContentTop()
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        toolBar?.setNavigationIcon(R.mipmap.icon_back_green_new)
        toolBar?.setTitleTextColor(ContextCompat.getColor(this, R.color.black))
        val tran = supportFragmentManager.beginTransaction()
        // When the activity is recreated, the fragment manager already holds the fragment, and
        // reusing it avoids adding a second copy on top.
        val existing = supportFragmentManager.findFragmentById(R.id.frameLayout) as? NotificationCommonFragment
        fragment = existing ?: NotificationCommonFragment.getInstance(NotificationCommonFragment.TYPE_RATING)
        // Only a newly built fragment is added, so a restored fragment leaves the transaction
        // empty when it is committed.
        if (existing == null) tran.add(R.id.frameLayout, fragment)
        tran.commitAllowingStateLoss()
        // Passes the toolbar id and this activity, whose onBackToContentTop forwards to the
        // fragment.
        setBackToContentTop(com.melsadex.santu.R.id.toolbar,this)
    }

}
