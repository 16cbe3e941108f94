/*
 * Shows four permission switches for one kith of one child and sends each tap to
 * MineKithPermissionPresenter. The presenter loads the state through initData. It pushes that
 * state back through the notify methods, which set the checked state, and through the set…Enable
 * and setCanPickUpChildVisible methods, which control availability. The ids come from intent
 * extras and default to 0. A UserRelationUpdateEvent reloads everything with the same ids.
 */
package com.altavio.modules.view.parent.mine.activity

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.event.UserRelationUpdateEvent
import com.altavio.modules.view.parent.mine.presenter.MineKithPermissionPresenter
import com.altavio.modules.view.parent.mine.ui.IMineKithPermissionView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MineKithPermissionActivity : BaseHeadActivity(), IMineKithPermissionView {

    private var kithId: Int = 0
    private var childId: Int = 0
    /**
     * Assigned in onCreateView before initData, and the event handler relies on that order.
     */
    lateinit var presenter: MineKithPermissionPresenter

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRelationUpdate(event : UserRelationUpdateEvent) {
        presenter.initData(kithId, childId)
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        // Guarded so a repeated onCreateView does not register this subscriber a second time.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        kithId = intent.getIntExtra("kith_id", 0)
        childId = intent.getIntExtra("child_id", 0)
        presenter = MineKithPermissionPresenter(this)
        presenter.initData(kithId, childId)
        // These are click listeners rather than checked-change listeners. The notify methods set
        // isChecked from loaded data without firing updates, so only a user tap reaches the
        // presenter. The presenter gets only the ids, not the switch's new state.
        findViewById<SwitchCompat>(R.id.mineKithInfoCbCreateRecord).setOnClickListener {
            presenter.updatePermissionCreateRecord(kithId, childId)
        }
        findViewById<SwitchCompat>(R.id.mineKithInfoCbSeeTeacherRecord).setOnClickListener {
            presenter.updatePermissionCanSeeTeacherRecord(kithId, childId)
        }
        findViewById<SwitchCompat>(R.id.mineKithInfoCbCommentTeacherRecord).setOnClickListener {
            presenter.updatePermissionCanCommentTeacherRecord(kithId, childId)
        }
        findViewById<SwitchCompat>(R.id.mineKithInfoCbPickUpChildren).setOnClickListener {
            presenter.updatePermissionCanPickUpChild(kithId, childId)
        }
    }

    override fun getHeadTitle() = R.string.hint_kith_info_permission

    override fun getLayout() = R.layout.mine_kith_permission_layout

    override fun notifyCanCreateRecord(canCreateRecord: Boolean) {
        // Sets the switch from presenter data; no presenter call follows, because only clicks are
        // listened to.
        findViewById<SwitchCompat>(R.id.mineKithInfoCbCreateRecord).isChecked = canCreateRecord
    }

    override fun notifyCanSeeTeacherRecord(canSeeTeacherRecord: Boolean) {
        findViewById<SwitchCompat>(R.id.mineKithInfoCbSeeTeacherRecord).isChecked = canSeeTeacherRecord
    }

    override fun notifyCanCommentTeacherRecord(canCommentTeacherRecord: Boolean) {
        findViewById<SwitchCompat>(R.id.mineKithInfoCbCommentTeacherRecord).isChecked = canCommentTeacherRecord
    }

    override fun notifyCanPickUpChild(canPickUpChild: Boolean) {
        findViewById<SwitchCompat>(R.id.mineKithInfoCbPickUpChildren).isChecked = canPickUpChild
    }

    override fun setCanCreateRecordEnable(enable: Boolean) {
        // A disabled switch ignores taps, so its update method cannot be triggered.
        findViewById<SwitchCompat>(R.id.mineKithInfoCbCreateRecord).isEnabled = enable
    }

    override fun setCanSeeTeacherRecordEnable(enable: Boolean) {
        findViewById<SwitchCompat>(R.id.mineKithInfoCbSeeTeacherRecord).isEnabled = enable
    }

    override fun setCanCommentTeacherRecordEnable(enable: Boolean) {
        findViewById<SwitchCompat>(R.id.mineKithInfoCbCommentTeacherRecord).isEnabled = enable
    }

    override fun setCanPickUpChildVisible(visible: Boolean) {
        (findViewById<SwitchCompat>(R.id.mineKithInfoCbPickUpChildren).parent as View).visibility = if(visible) View.VISIBLE else View.GONE
    }

    override fun setCanPickUpChildEnable(enable: Boolean) {
        findViewById<SwitchCompat>(R.id.mineKithInfoCbPickUpChildren).isEnabled = enable
    }

}
