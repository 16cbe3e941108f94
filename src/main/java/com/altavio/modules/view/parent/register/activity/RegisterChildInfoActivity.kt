/*
 * Landing step after registration, where a parent adds a child, scans a code or skips. The add and
 * scan cards open other screens. When an EventBus event reports that a child was added or a kith
 * invite succeeded, this screen posts a finish request, then after 200 ms stores the PARENT role
 * and opens MainActivity. It registers with EventBus in onCreateView and unregisters in onDestroy,
 * so the events are only received while the screen exists.
 */
package com.altavio.modules.view.parent.register.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView

import com.altavio.MainActivity
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.common.EventMessage
import com.altavio.modules.cache.UserCache
import com.altavio.modules.event.ScanInviteKithSuccessEvent
import com.altavio.modules.pojo.org.User
import com.altavio.modules.view.parent.mine.activity.MineChildAddActivity
import com.altavio.modules.view.parent.scan.activity.ScanActivity
import com.altavio.utils.LetuUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RegisterChildInfoActivity : BaseHeadActivity() {

    override fun getHeadTitle(): Int = R.string.register_child_info_title

    override fun getLayout(): Int = R.layout.register_child_info_layout

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddChildrenSuccess(eventMessage: EventMessage<User>) {
        // Only this action string triggers anything. The finish request is posted before the jump,
        // and the jump to MainActivity is delayed by 200 ms on the main looper.
        if ("mine.children.add.success" == eventMessage.action) {
            EventBus.getDefault().post(EventMessage<Any>("register.page.finish.self"))
            Handler().postDelayed({
                jumpToParentMain()
            }, 200)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInviteKithSuccess(event: ScanInviteKithSuccessEvent) {
        EventBus.getDefault().post(EventMessage<Any>("register.page.finish.self"))
        Handler().postDelayed({
            jumpToParentMain()
        }, 200)
    }


    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        // EventBus rejects registering the same subscriber twice, so any earlier registration is
        // dropped before registering again.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
        EventBus.getDefault().register(this)

        toolbar.setNavigationIcon(R.mipmap.icon_return)
        toolbar.setNavigationOnClickListener { finish() }
        findViewById<CardView>(R.id.cvAddChild).setOnClickListener {
            if (LetuUtils.isFastClick())
                return@setOnClickListener
            val intent = Intent(this, MineChildAddActivity::class.java)
            startActivity(intent)
        }
        findViewById<CardView>(R.id.cvScanAddChild).setOnClickListener {
            if (LetuUtils.isFastClick())
                return@setOnClickListener
            val intent = Intent(this, ScanActivity::class.java)
            startActivity(intent)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (menu != null) {
            val item = menu.add(getString(R.string.register_child_info_skip))
            item?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // A rejected fast click returns false without navigating. The item is not checked, so
        // selecting any menu item jumps to the main screen.
        if (LetuUtils.isFastClick())
            return false

        jumpToParentMain()

        return super.onOptionsItemSelected(item)
    }


    private fun jumpToParentMain() {
        // The role is stored before MainActivity starts, so it is already in the cache when that
        // screen is created. finish removes this screen from the back stack.
        UserCache.THIS.setCurrentRole("PARENT")

        val intent = Intent(this@RegisterChildInfoActivity, MainActivity::class.java)
        this@RegisterChildInfoActivity.startActivity(intent)
        finish()
    }
}
