/*
 * Hosts ProtocolFragment and passes on the is_approved and is_new_user extras that getIntent
 * builds. The toolbar is shown only for a user who has already approved. A "login.out" event
 * message sends the user to LoginActivity.
 */
package com.altavio.modules.view.common.protocol.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.common.EventMessage
import com.altavio.modules.view.common.login.activity.LoginActivity
import com.altavio.modules.view.common.protocol.fragment.ProtocolFragment
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProtocolActivity : BaseHeadActivity() {
    override fun getHeadTitle(): Int {
        return 0
    }

    override fun getLayout(): Int {
        return R.layout.protocol_activity_layout
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolbar: Toolbar?) {
        val isApproved = intent.getBooleanExtra("is_approved", false)
        val isNewUser = intent.getBooleanExtra("is_new_user", false)

        toolbar?.setNavigationIcon(R.mipmap.icon_back_green)
        // When the user has not approved yet, the toolbar and its back icon are hidden.
        if (!isApproved) {
            toolbar?.visibility = View.GONE
        }

        val transaction = supportFragmentManager.beginTransaction()
        val fragment = ProtocolFragment.getInstance(isApproved, isNewUser)
        transaction.add(R.id.frameLayout, fragment)
        // The commit goes ahead even after the state is saved, so the fragment can be missing when
        // the activity is restored.
        transaction.commitAllowingStateLoss()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogout(`object`: EventMessage<*>) {
        // Event messages with any other action are ignored.
        if (`object`.action == "login.out") {
            // Opens login and finishes this screen, so back does not return to the protocol.
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
    }

    companion object {
        /**
         * The extra keys must match the ones that onCreateView reads.
         */
        fun getIntent(context: Context, isApproved:Boolean, isNewUser:Boolean): Intent {
            val intent = Intent(context, ProtocolActivity::class.java)
            intent.putExtra("is_approved", isApproved)
            intent.putExtra("is_new_user", isNewUser)
            return intent
        }
    }
}
