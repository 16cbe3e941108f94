/*
 * Hosts a BulletinMessageFragment listing bulletins the teacher received for one organisation,
 * with a toolbar search action and a tap-to-scroll-top hook. onCreateView reuses the fragment
 * already in R.id.frameLayout after recreation, or else creates one from the org_id and
 * item_position extras. Either way mFragment then serves onBackToContentTop.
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
import com.altavio.modules.view.common.bulletin.fragment.BulletinMessageFragment
import com.altavio.utils.LetuUtils
import com.altavio.views.IBackToContentTopView

class TeacherMessageBulletinReceiverActivity : BaseHeadActivity(), IBackToContentTopView {

    companion object {
        /**
         * Both values travel as Int extras; missing extras read back as 0 in onCreateView.
         */
        fun start(context: Context, orgId: Int, itemPosition: Int) {
            val intent = Intent(context, TeacherMessageBulletinReceiverActivity::class.java)
            intent.putExtra("org_id", orgId)
            intent.putExtra("item_position", itemPosition)
            context.startActivity(intent)
        }
    }

    private lateinit var mFragment: BulletinMessageFragment

    override fun getLayout(): Int = R.layout.message_teacher_common_layout

    override fun getHeadTitle(): Int = R.string.title_recevied_message

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        toolBar?.setNavigationIcon(R.mipmap.icon_back_green_new)
        toolBar?.setTitleTextColor(ContextCompat.getColor(this, R.color.black))
        val orgId = intent.getIntExtra("org_id", 0)
        val itemPosition = intent.getIntExtra("item_position", 0)
        // After recreation the fragment manager has already restored the fragment, so adding
        // another would stack a duplicate in the same container.
        val restored = supportFragmentManager.findFragmentById(R.id.frameLayout) as? BulletinMessageFragment
        if (restored != null) {
            mFragment = restored
        } else supportFragmentManager.beginTransaction().apply {
            mFragment = BulletinMessageFragment.getInstance(orgId, itemPosition)
            add(R.id.frameLayout, mFragment)
            commitAllowingStateLoss()
        }
        setBackToContentTop(com.melsadex.santu.R.id.toolbar, this)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // A single always-visible search icon; its title is not checked when the item is selected.
        menu?.add("search")?.setIcon(R.mipmap.icon_search_new)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // When isFastClick reports a rapid repeat, the tap is consumed without opening search;
        // otherwise the search opens scoped with "subscriber".
        if (LetuUtils.isFastClick())
            return true
        BulletinSearchActivity.start(this, "subscriber")
        return super.onOptionsItemSelected(item)
    }

    override fun onBackToContentTop() {
        mFragment.returnToContentTop()
    }

}
