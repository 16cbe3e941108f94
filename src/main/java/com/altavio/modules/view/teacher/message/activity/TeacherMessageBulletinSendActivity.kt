/*
 * Shows bulletins the teacher has sent in a BulletinHasBeenSendFragment and offers a search action
 * scoped to "sender". onCreateView adds a fresh fragment into the content container on each call,
 * with no lookup of an existing one, and commits allowing state loss.
 */
package com.altavio.modules.view.teacher.message.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.view.common.bulletin.activity.BulletinSearchActivity
import com.altavio.modules.view.common.bulletin.fragment.BulletinHasBeenSendFragment
import com.altavio.utils.LetuUtils

class TeacherMessageBulletinSendActivity : BaseHeadActivity() {

    /**
     * Assigned inside the transaction in onCreateView; reading it earlier throws because it is
     * lateinit.
     */
    private lateinit var fragment: BulletinHasBeenSendFragment;

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, TeacherMessageBulletinSendActivity::class.java))
        }
    }

    override fun getLayout(): Int = R.layout.teacher_message_bulletin_send_activity_layout

    override fun getHeadTitle(): Int = R.string.title_send_message

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        toolBar?.setNavigationIcon(R.mipmap.icon_back_green_new)
        toolBar?.setTitleTextColor(ContextCompat.getColor(this, R.color.black))
        supportFragmentManager.beginTransaction().apply {
            fragment = BulletinHasBeenSendFragment.getInstance()
            add(com.melsadex.santu.R.id.content, fragment)
            commitAllowingStateLoss()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // One always-shown search icon; the selected item is not told apart by title.
        menu?.add("search")?.setIcon(R.mipmap.icon_search_new)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Rapid repeats flagged by isFastClick are consumed; any other item selection opens the
        // sender-scoped search.
        if (LetuUtils.isFastClick())
            return true
        BulletinSearchActivity.start(this, "sender")
        return super.onOptionsItemSelected(item)
    }
}
