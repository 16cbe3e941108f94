/*
 * Shows the shared notification list for the "rating" type inside frameLayout, and a tap on the
 * toolbar scrolls that list back to its top. onCreateView assigns the fragment field before
 * calling setBackToContentTop, so onBackToContentTop has a fragment to call.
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

class MessageRatingActivity : BaseHeadActivity(), IBackToContentTopView {
    private lateinit var fragment : NotificationCommonFragment
    override fun getHeadTitle(): Int = R.string.title_rating
    companion object {
        fun start(context: Context): Unit {
            context.startActivity(Intent(context, MessageRatingActivity::class.java))
        }
    }

    override fun getLayout(): Int = R.layout.message_common_layout

    override fun onBackToContentTop() {
        fragment?.returnToContentTop()
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        val ft = supportFragmentManager.beginTransaction()
        // Reuses a fragment that the FragmentManager already holds in frameLayout, for example
        // after recreation, so a second list is not added on top of it.
        val existing = supportFragmentManager.findFragmentById(R.id.frameLayout) as? NotificationCommonFragment
        fragment = existing ?: NotificationCommonFragment.getInstance("rating")
        if (existing == null) ft.add(R.id.frameLayout, fragment)
        ft.commitAllowingStateLoss()

        //点击回到顶部
        setBackToContentTop(com.melsadex.santu.R.id.toolbar,this)
    }
}
