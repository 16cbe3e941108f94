/*
 * Lets a user pick several children for a kith invitation scanned from a code, then hands the
 * choice to the relation-type screen. The user map arrives as an intent extra, feeds a
 * multi-choice fragment, and the confirm button forwards the selected ids together with the
 * original "code" and "is_guardian" extras. The screen stays subscribed to EventBus until
 * destroyed so that a success event posted later in the flow closes it.
 */
package com.altavio.modules.view.parent.scan.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.melsadex.santu.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.event.ScanInviteKithSuccessEvent
import com.altavio.modules.pojo.org.User
import com.altavio.modules.view.parent.user.fragment.ChildrenChooseMultiFragment

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScanInviteKithSelectChildrenActivity : BaseHeadActivity() {

    private var isGuardian: Boolean = false

    /**
     * Closing on success means pressing back after the invitation completes does not return to
     * this selection step.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInviteKithSuccess(event: ScanInviteKithSuccessEvent) {
        finish()
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        // EventBus throws if the same subscriber is registered twice, so the check keeps a
        // repeated onCreateView from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        isGuardian = intent.getBooleanExtra("is_guardian", false)

        val userMap = intent.getSerializableExtra("data") as HashMap<String, List<User>>
        // Holds every user id from all lists in the map, duplicates kept: {"a": [1, 2], "b": [2]}
        // gives [1, 2, 2].
        val alreadyUsers = ArrayList<Int>()
        for (userChildren in userMap.values) {
            for (user in userChildren) {
                alreadyUsers.add(user.id)
            }
        }

        val fragment = ChildrenChooseMultiFragment.getInstance(userMap, alreadyUsers, false)
        supportFragmentManager.beginTransaction().add(R.id.content, fragment).commitAllowingStateLoss()

        findViewById<TextView>(com.altavio.R.id.scanInviteKithSelectChildrenTvSure).setOnClickListener {
            val intent = Intent(this, ScanInviteKithChooseRelationTypeActivity::class.java)
            intent.putExtra("user_ids", ArrayList(fragment.getSelectedUsers()))
            // The lambda's local intent shadows the activity's one, so getIntent() is needed to
            // read the scanned code.
            intent.putExtra("code", getIntent().getStringExtra("code"))
            intent.putExtra("is_guardian", isGuardian)
            startActivity(intent)
        }
    }

    override fun onDestroy() {
        // Unregistered here, pairing with the register in onCreateView.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun getHeadTitle(): Int {
        return com.altavio.R.string.hint_follow_children
    }

    override fun getLayout(): Int {
        return com.altavio.R.layout.scan_invite_kith_select_children_layout
    }
}
