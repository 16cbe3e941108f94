/*
 * Shows a two-column grid of the children the organization cache allows a record for, with the
 * passed ids already selected. The confirm menu item shows the current selection count in its
 * title. Each selection change invalidates the menu so the count is rebuilt. Confirming a nonempty
 * selection publishes a copy of the ids through RxRecordUtils under the subscribe id and closes
 * the screen. With no children, only the empty view shows, no adapter is kept, and the menu gets
 * no confirm item.
 */
package com.altavio.modules.view.common.newrecord.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.pojo.org.User
import com.altavio.modules.view.common.newrecord.utils.RxRecordUtils
import com.altavio.modules.view.parent.user.adapter.ChildrenMultiChooseAdapter
import com.altavio.views.CommonEmptyView
import com.chad.library.adapter.base.entity.SectionEntity
import kotlinx.android.synthetic.main.children_choose_layout.*

/**
 * Picks the children a parent record is about. The chosen ids go back through RxRecordUtils under
 * "subscribe_id".
 */
class ParentChooseChildrenActivity : BaseHeadActivity() {

    // Set only once the list is built; onCreateOptionsMenu reads it.
    private var mAdapter: ChildrenMultiChooseAdapter? = null

    private var mSubscribeId = 0

    override fun getLayout() = R.layout.children_choose_layout

    override fun getHeadTitle() = R.string.choose_children

    override fun onCreateView(savedInstanceState: Bundle?, toolbar: Toolbar?) {
        // getIntent does not set this extra, so callers add it themselves; without it the id is 0.
        mSubscribeId = intent.getIntExtra("subscribe_id", 0)
        @Suppress("UNCHECKED_CAST")
        val selected = intent.getSerializableExtra("selected_users") as ArrayList<Int>? ?: ArrayList()
        // filterNotNull drops null entries from the cache's list.
        val children = OrgCache.THIS.getMyCanAddRecordUsers().filterNotNull()
        if (children.isEmpty()) {
            (emptyView as CommonEmptyView).showEmpty(getString(R.string.hint_choose_children_empty), R.mipmap.bg_empty_record)
            return
        }
        (emptyView as CommonEmptyView).hide()
        childrenChooseRvList.layoutManager = GridLayoutManager(this, 2)
        val data = ArrayList<SectionEntity<User>>()
        // The single-argument SectionEntity constructor makes each child a plain item, not a
        // section header.
        children.forEach { data.add(object : SectionEntity<User>(it) {}) }
        val adapter = ChildrenMultiChooseAdapter(data)
        adapter.bindToRecyclerView(childrenChooseRvList)
        adapter.setSelectedUsers(selected)
        adapter.setOnUserSelectedListener(object : ChildrenMultiChooseAdapter.OnUserSelectedListener {
            override fun onUserSelected(selected: Boolean, userId: Int, isUserListEmpty: Boolean) {
                // Rebuilds the menu so its title shows the new count.
                invalidateOptionsMenu()
            }
        })
        mAdapter = adapter
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // mAdapter is null when there were no children, so no item is added then.
        mAdapter?.let { adapter ->
            menu.add(getString(R.string.title_media_sure, adapter.selectedUsers.size))
                    .setOnMenuItemClickListener {
                        if (adapter.selectedUsers.isEmpty()) {
                            showToast(getString(R.string.checkcode_select_children_first))
                        } else {
                            // A new list is sent, so later changes to the adapter's selection do
                            // not reach the subscriber.
                            RxRecordUtils.getInstance<List<Int>>().onNext(mSubscribeId, ArrayList(adapter.selectedUsers))
                            finish()
                        }
                        // Returning true marks the click as handled.
                        true
                    }.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        return super.onCreateOptionsMenu(menu)
    }

    companion object {
        /**
         * selectedIds becomes the starting selection.
         */
        fun getIntent(context: Context, selectedIds: ArrayList<Int>): Intent =
                Intent(context, ParentChooseChildrenActivity::class.java).putExtra("selected_users", selectedIds)
    }
}
