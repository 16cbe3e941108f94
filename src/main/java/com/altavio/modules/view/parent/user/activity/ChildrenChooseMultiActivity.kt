/*
 * Lets the user pick several children from a two-column grid grouped under headers, then reports
 * the choice over EventBus. onCreateView reads the serialized map extra, and initData flattens it
 * into header and user entries and binds the adapter, or shows the empty view if no group has
 * users. Each selection change invalidates the menu, so onCreateOptionsMenu rebuilds the confirm
 * item with the current count. Confirming posts one of two events, chosen by the
 * open_from_action_button extra, and finishes.
 */
package com.altavio.modules.view.parent.user.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.entity.SectionEntity
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.event.InvitedGuardianChildrenChoosedEvent
import com.altavio.modules.event.MineChildrenChoosedEvent
import com.altavio.modules.pojo.org.User
import com.altavio.modules.view.parent.user.adapter.ChildrenMultiChooseAdapter
import com.altavio.views.CommonEmptyView
import kotlinx.android.synthetic.main.children_choose_layout.*
import org.greenrobot.eventbus.EventBus

class ChildrenChooseMultiActivity : BaseHeadActivity() {

    /**
     * Stays true until initData meets a user; headers alone don't clear it, so a map of only empty
     * lists still shows the empty view and no confirm item.
     */
    private var showEmpty = true

    override fun getLayout() = R.layout.children_choose_layout

    override fun getHeadTitle() = R.string.choose_children

    private var openFromActionButton = false

    /**
     * Header title to the users under it, filled from the data extra before initData runs; groups
     * appear in the HashMap's key iteration order.
     */
    private lateinit var dataMap: HashMap<String, List<User>>

    /**
     * Only initialised when at least one user exists, which is why onCreateOptionsMenu touches it
     * only under !showEmpty.
     */
    private lateinit var adapter: ChildrenMultiChooseAdapter


    private fun initRecyclerView() {
        val layoutManager = GridLayoutManager(this, 2)
        childrenChooseRvList.layoutManager = layoutManager
    }

    private fun initData() {
        val data = ArrayList<SectionEntity<User>>()
        dataMap.keys.forEach {
            // A header entry titled with the key, then one entry per user. Example: {A: [u1, u2],
            // B: []} gives A, u1, u2, B, and showEmpty turns false at u1.
            data.add(object : SectionEntity<User>(true, it) {})
            dataMap[it]?.forEach { user ->
                showEmpty = false
                data.add(object : SectionEntity<User>(user) {})
            }
        }

        if (showEmpty) {
            (emptyView as CommonEmptyView).showEmpty(getString(R.string.hint_choose_children_empty), R.mipmap.bg_empty_record)
            // Returning here leaves adapter uninitialised; the menu code relies on showEmpty to
            // avoid reading it.
            return
        } else {
            (emptyView as CommonEmptyView).hide()
        }

        adapter = ChildrenMultiChooseAdapter(data)
        adapter.bindToRecyclerView(childrenChooseRvList)
        adapter.setOnUserSelectedListener(object : ChildrenMultiChooseAdapter.OnUserSelectedListener {
            override fun onUserSelected(selected: Boolean, userId: Int, isUserListEmpty: Boolean) {
                // Makes the system call onCreateOptionsMenu again so the confirm title shows the
                // new selected count.
                invalidateOptionsMenu()
            }
        })

    }

    override fun onCreateView(savedInstanceState: Bundle?, toolbar: Toolbar?) {
        initRecyclerView()
        @Suppress("UNCHECKED_CAST")
        dataMap = intent.getSerializableExtra("data") as HashMap<String, List<User>>
        openFromActionButton = intent.getBooleanExtra("open_from_action_button", false)
        // Must run after dataMap is set, and before the menu is built, because it decides
        // showEmpty.
        initData()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        // 如果为空就不能显示确定按钮
        if (!showEmpty) {
            // The selected count is passed as the title's format argument, so with two chosen it
            // is built with 2.
            menu.add(getString(R.string.title_media_sure, adapter.selectedUsers.size))
                .setOnMenuItemClickListener(object : MenuItem.OnMenuItemClickListener {
                    override fun onMenuItemClick(item: MenuItem?): Boolean {
                        if (adapter.selectedUsers.isEmpty()) {
                            showToast(getString(R.string.checkcode_select_children_first))
                        } else {
                            if (openFromActionButton) {
                                // A new ArrayList copies the current selection into the event.
                                EventBus.getDefault().post(InvitedGuardianChildrenChoosedEvent(ArrayList(adapter.selectedUsers)))
                            } else {
                                EventBus.getDefault().post(MineChildrenChoosedEvent(ArrayList(adapter.selectedUsers)))
                            }
                            finish()
                        }
                        // Returns true in both branches, so the click counts as handled even when
                        // only the toast was shown.
                        return true
                    }
                }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }

        return super.onCreateOptionsMenu(menu)
    }
}
