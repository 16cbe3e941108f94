/*
 * Hosts the shared notification fragment, set up for "comment" messages, inside the common message
 * layout under the comment title. The fragment is reused if one already sits in the frame and is
 * created only otherwise. The toolbar's back-to-top action is passed on to the fragment so its
 * list returns to the top.
 */
package com.altavio.modules.view.parent.message.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.Toolbar

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.view.common.notification.fragment.NotificationCommonFragment
import com.altavio.views.IBackToContentTopView

class MessageCommentActivity : BaseHeadActivity(), IBackToContentTopView {
    private lateinit var fragment: NotificationCommonFragment
    override fun getLayout(): Int {
        return R.layout.message_common_layout
    }

    override fun getHeadTitle(): Int {
        return R.string.title_comment
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // If the activity is being recreated, the fragment is already attached. Taking it from the
        // manager avoids adding a duplicate over it.
        val existing = fragmentManager.findFragmentById(R.id.frameLayout) as? NotificationCommonFragment
        fragment = existing ?: NotificationCommonFragment.getInstance("comment")
        if (existing == null) transaction.add(R.id.frameLayout, fragment)
        // This commit is accepted even after state has been saved, though then the add may be lost
        // on restore.
        transaction.commitAllowingStateLoss()
        // Makes this activity receive the toolbar's back-to-top events through the callback below.
        setBackToContentTop(com.melsadex.santu.R.id.toolbar, this)

    }

    override fun onBackToContentTop() {
        // Relies on onCreateView having assigned the late-initialised fragment before any
        // back-to-top event arrives.
        fragment.returnToContentTop()
    }

    companion object {

        fun start(context: Context) {
            val intent = Intent(context, MessageCommentActivity::class.java)
            context.startActivity(intent)
        }
    }
}
