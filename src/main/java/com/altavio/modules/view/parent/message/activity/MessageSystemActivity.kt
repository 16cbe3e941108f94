/*
 * Hosts the parent system-notification list in frameLayout. When the screen opens, it asks
 * MessageSysClearUnreadPresenter to clear the unread state for the "system" summary. The
 * item_position extra set by start is forwarded to that call, and a tap on the toolbar scrolls the
 * fragment back to its top.
 */
package com.altavio.modules.view.parent.message.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.Toolbar

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.service.NotificationService
import com.altavio.modules.view.common.notification.fragment.NotificationSystemFragment
import com.altavio.modules.view.common.notification.presenter.MessageSysClearUnreadPresenter
import com.altavio.views.IBackToContentTopView

class MessageSystemActivity : BaseHeadActivity(),IBackToContentTopView {

    private lateinit var mFragment: NotificationSystemFragment

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        // The item position passed to start, or 0 if the extra is absent.
        val array = intent.getIntExtra("item_position",0)
        val ft = supportFragmentManager.beginTransaction()
        mFragment = NotificationSystemFragment.getInstance(NotificationService.THIS.TARGET_LABEL_PARENT_SYS_NOTIFICATION)
        ft.add(R.id.frameLayout,mFragment)
        ft.commitAllowingStateLoss()
        mPresenter = MessageSysClearUnreadPresenter()
        // Runs on each onCreateView, passing the position, the "system" type and 0.
        mPresenter.putClearMessageUnreadBySummary(array,"system",0)
        //点击回到顶部
        setBackToContentTop(com.melsadex.santu.R.id.toolbar,this)
    }

    /**
     * Assigned in onCreateView before its only use there. Declaring it below that method is
     * allowed in Kotlin.
     */
    private lateinit var mPresenter:MessageSysClearUnreadPresenter

   override fun onBackToContentTop() {
        mFragment?.returnToContentTop()
   }

    companion object {
        /**
         * The position is stored as the item_position extra, which onCreateView reads back.
         */
        fun start(context: Context,itemPosition:Int): Unit {
                context.startActivity(Intent(context,MessageSystemActivity::class.java).apply {
                    putExtra("item_position",itemPosition)
                })
        }
    }

    override fun getLayout(): Int = R.layout.message_common_layout
    override fun getHeadTitle(): Int = R.string.tilte_system
}
