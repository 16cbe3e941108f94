/*
 * Hosts a single InterestingFragment in a titled activity and adds a toolbar action that opens
 * MyInterestingActivity. onCreateView creates the fragment and adds it to the content container,
 * and it must run before onBackToContentTop, because that callback forwards straight to the
 * fragment.
 */
package com.altavio.modules.view.common.discovery.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.melsadex.santu.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.view.common.discovery.fragment.InterestingFragment
import com.altavio.receiver.JpushDataControl
import com.altavio.utils.statistic.statisticCountEvent
import com.altavio.views.IBackToContentTopView

class InterestingListActivity : BaseHeadActivity(), IBackToContentTopView {
    override fun getHeadTitle(): Int {
        return com.altavio.R.string.title_interesting_list
    }

    override fun getLayout(): Int {
        return com.altavio.R.layout.common_fragment_content_layout
    }

    /**
     * Assigned only in onCreateView; because it is lateinit, reading it any earlier throws.
     */
    lateinit var mFragment:InterestingFragment

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        mFragment = InterestingFragment.getInstance()
        supportFragmentManager.beginTransaction()
                .add(R.id.content, mFragment as Fragment)
                .commitAllowingStateLoss()
        // Registers this activity as the back-to-top listener for the toolbar view, so a trigger
        // there reaches onBackToContentTop.
        setBackToContentTop(R.id.toolbar,this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(getString(com.altavio.R.string.menu_interesting_activity))
                .setOnMenuItemClickListener {
                    statisticCountEvent(this,"activity_click","source","FamilyTrip")
                    // The intent is built from whatever JpushDataControl reports as the current
                    // activity, not from this one.
                    startActivity(MyInterestingActivity.getIntent(JpushDataControl.getCurrentActivity()))
                    true
                }.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onBackToContentTop() {
        mFragment.onBackToContentTop()
    }
}
