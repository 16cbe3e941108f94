/*
 * Lets the user toggle students in a list and returns the chosen ones to the calling screen. The
 * full list and the already-chosen users arrive as intent extras. The adapter is given
 * mChoosedUser, and selection taps arrive as EventBus events on the main thread; chooseUser edits
 * that same list in place. Finishing requires at least one chosen user and returns the list under
 * "choosed_user".
 */
package com.altavio.modules.view.teacher.feed.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.appcompat.widget.Toolbar
import android.view.Menu
import android.view.MenuItem

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.common.EventMessage
import com.altavio.modules.pojo.org.User
import com.altavio.modules.view.teacher.feed.adapter.IndividualStoryStudentSelectAdapter
import com.altavio.utils.LetuUtils
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import java.io.Serializable

import kotlinx.android.synthetic.main.individual_story_student_select_layout.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class IndividualStoryStudentSelectActivity : BaseHeadActivity() {
    private var mUsers = java.util.ArrayList<User>()
    private var mChoosedUser = java.util.ArrayList<User>()
    private var mLayoutManager: LinearLayoutManager? = null
    private var mAdapter: IndividualStoryStudentSelectAdapter? = null

    /**
     * Toggles a user by id: an existing match is removed, otherwise the user is appended. Other
     * actions and null data are ignored. For example, with chosen ids [1, 3], an event for 3
     * leaves [1], and an event for 5 then gives [1, 5].
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun chooseUser(event: EventMessage<User>) {
        if ("individual_story_student_select_user" == event.action) {
            val user = event.data
            user?.let {
                var isAdd = true
                val iterator = mChoosedUser.iterator()
                while (iterator.hasNext()) {
                    val choosedUser = iterator.next()
                    if (choosedUser.id == it.id) {
                        iterator.remove()
                        isAdd = false
                        break
                    }
                }

                if (isAdd) {
                    mChoosedUser.add(it)
                }
            }
        }
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        // The guard prevents registering twice if this runs again for the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initData()
        initToolbar()
        initRecylerview()
    }

    private fun initData() {
        // Both extras must be present as ArrayLists, or these casts fail. The lists are copied
        // into the existing fields, so the instances held by the fields stay the same.
        val users = intent.getSerializableExtra("users") as ArrayList<User>
        mUsers.clear()
        mUsers.addAll(users)

        val chooseUsers = intent.getSerializableExtra("choosed_user") as ArrayList<User>
        mChoosedUser.clear()
        mChoosedUser.addAll(chooseUsers)
    }

    private fun initToolbar() {
        toolbar.setTitle(getString(R.string.individual_story_choose_student_title))
        getToolbar().setNavigationIcon(R.mipmap.icon_close)
        getToolbar().setNavigationOnClickListener {
            finish()
        }
    }

    private fun initRecylerview() {
        mLayoutManager = LinearLayoutManager(
                this, LinearLayoutManager.VERTICAL, false)
        list.layoutManager = mLayoutManager
        list.setHasFixedSize(true)
        list.addItemDecoration(HorizontalDividerItemDecoration.Builder(this)
                .color(Color.parseColor("#D9D9D9"))
                .size(1)
                .build())
        mAdapter = IndividualStoryStudentSelectAdapter(this, mUsers)
        mAdapter?.setChooseUsers(mChoosedUser)
        mAdapter?.bindToRecyclerView(list)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(R.string.hint_finish).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // A rapid repeat tap is consumed, so the result is not sent twice.
        return if (LetuUtils.isFastClick()) {
            true
        } else {
            finishChoose()
            super.onOptionsItemSelected(item)
        }
    }

    private fun finishChoose() {
        // With nothing chosen, a hint is shown and the screen stays open.
        if (mChoosedUser.isEmpty()) {
            showToast(getString(R.string.individual_story_choose_student_hint))
        } else {
            val intent = Intent()
            intent.putExtra("choosed_user", mChoosedUser as Serializable)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun getLayout(): Int {
        return R.layout.individual_story_student_select_layout
    }

    override fun getHeadTitle(): Int {
        return R.string.individual_story_choose_student_title
    }

    public override fun onDestroy() {
        // The guard is needed because EventBus rejects unregistering a subscriber that is not
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }
}
