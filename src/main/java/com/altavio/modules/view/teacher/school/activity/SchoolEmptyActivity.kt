/*
 * Hosts SchoolMineListFragment under a toolbar whose navigation icon opens AccountActivity and
 * whose menu icon opens the teacher scanner. It subscribes to the default EventBus from
 * onCreateView until onDestroy, so a "login.out" message sends the user to LoginActivity and
 * closes this screen.
 */
package com.altavio.modules.view.teacher.school.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager

import androidx.appcompat.widget.Toolbar

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.common.EventMessage
import com.altavio.modules.view.common.account.activity.AccountActivity
import com.altavio.modules.view.common.login.activity.LoginActivity
import com.altavio.modules.view.teacher.school.fragment.SchoolMineListFragment
import com.altavio.utils.LetuUtils
import com.altavio.utils.statistic.statisticCountEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SchoolEmptyActivity: BaseHeadActivity() {
    override fun getHeadTitle(): Int {
       return 0
    }

    override fun getLayout(): Int {
        return R.layout.school_empty_activity_layout
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun logout(eventMessage: EventMessage<*>) {
        // Any other action on the same message type is ignored.
        if ("login.out" == eventMessage.action){
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        // The isRegistered check stops a repeated onCreateView from registering twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // On KitKat and later the translucent status flag is OR-ed into the existing window flags,
        // so flags set earlier stay in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val localLayoutParams = window.attributes
            localLayoutParams.flags = localLayoutParams.flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            window.attributes = localLayoutParams
        }
        toolbar.setNavigationIcon(R.mipmap.icon_school_empty_profile_white)
        toolbar.setNavigationOnClickListener {
            if (LetuUtils.isFastClick()){
                return@setNavigationOnClickListener
            }

            statisticCountEvent(this, "accountinfo_click", "position", "new_user_index")

            AccountActivity.start(this)
        }
        // commitAllowingStateLoss lets the replace go through even after state has been saved,
        // though such a change may not survive a restore.
        supportFragmentManager.beginTransaction().replace(com.melsadex.santu.R.id.content, SchoolMineListFragment()).commitAllowingStateLoss()

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.add("scan")?.setIcon(R.mipmap.icon_scan_white)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // No item id is checked, so any selected menu item records scan_click and opens the
        // scanner before super runs.
        statisticCountEvent(this, "scan_click", "position", "new_user_index")
        startActivity(Intent(this, com.altavio.modules.view.parent.scan.activity.ScanTeacherActivity::class.java))
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }
}
