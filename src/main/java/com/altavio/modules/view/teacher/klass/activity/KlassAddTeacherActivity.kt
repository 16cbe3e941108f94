/*
 * Shows the teachers who are not yet in a class, lets the user pick some, and submits the picks.
 * The class id is passed in by start, read in onCreateView (with saved state as a fallback) and
 * saved again in onSaveInstanceState. The candidate list and each search query are read from
 * OrgCache on an io thread, and the results come back on the main thread. Taps toggle Member
 * entries in mSelectedTeachers, and the whole selection is pushed back to the adapter. The menu
 * action sends the selection through the presenter, and addMembersComplete posts a refresh event
 * and closes the screen.
 */
package com.altavio.modules.view.teacher.klass.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.common.EventMessage
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.pojo.klass.Member
import com.altavio.modules.pojo.org.OrgClass
import com.altavio.modules.pojo.org.User
import com.altavio.modules.view.teacher.klass.adapter.MembersAddListAdapter
import com.altavio.modules.view.teacher.klass.presenter.AddMembersPresenter
import com.altavio.modules.view.teacher.klass.ui.IAddMembersView
import com.altavio.utils.LetuUtils
import com.altavio.utils.StringUtils

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.class_add_member_activity_layout.*

import org.greenrobot.eventbus.EventBus

/**
* 班级/老师/选择老师页面
*/
class KlassAddTeacherActivity : BaseHeadActivity(), MembersAddListAdapter.OnClickListenter, IAddMembersView {
    companion object {
        /**
         * The class id travels under the key "class_id", the same key that onCreateView reads and
         * onSaveInstanceState writes.
         */
        fun start(context: Context, classId: Int) {
            val intent = Intent(context, KlassAddTeacherActivity::class.java)
            intent.putExtra("class_id", classId)
            context.startActivity(intent)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.let {
            val item = it.add(R.string.complete)
            item?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // A rapid repeat tap is consumed without doing anything, so one burst of taps cannot
        // submit the selection twice.
        if (LetuUtils.isFastClick()) {
            return true
        }
        when {
            // The checks run in order: an empty loaded list is reported before an empty selection,
            // and the request is sent only when both lists have entries.
            mDatas.isEmpty() -> showToast(getString(R.string.toast_please_add_teacher))
            mSelectedTeachers.isEmpty() -> showToast(getString(R.string.toast_please_choose_teacher))
            else -> mPresenter.postAddMembers(mClassId, mSelectedTeachers)
        }
        return true
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        toolBar?.run {
            setNavigationIcon(R.mipmap.icon_back_green_new)
            setTitleTextColor(ContextCompat.getColor(this@KlassAddTeacherActivity, R.color.black))
        }
        mClassId = intent.getIntExtra("class_id", 0)
        // A value of 0 means the extra was missing, and only then is the saved bundle consulted.
        if (savedInstanceState != null && mClassId == 0) {
            mClassId = savedInstanceState.getInt("class_id")
        }
        // This path finishes before the presenter and adapter are created, so those lateinit
        // fields stay unset.
        if (mClassId == 0) {
            showToast(getString(R.string.hint_get_data_failure))
            finish()
            return
        }
        mPresenter = AddMembersPresenter(this)
        mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = mLayoutManager
        // The adapter starts with the initial empty mDatas, and loadData later swaps in the loaded
        // list through setNewData.
        mAdapter = MembersAddListAdapter(mDatas, this)
        mAdapter.bindToRecyclerView(recyclerView)
        initSearchView()
        initUIShow(membersLayout.parent as ViewGroup)
        loadData()
    }

    private fun loadData() {
        showUILoading()
        // The query uses an empty search string, the same one the search box sends once its text
        // is cleared.
        Observable.create(ObservableOnSubscribe<ArrayList<User>> {
            it.onNext(OrgCache.THIS.getTeacherNotInClassById(mClassId, "") as ArrayList<User>)
            it.onComplete()
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Reassigning mDatas is what lets the menu's "no teachers" check see the
                    // loaded list.
                    mDatas = it
                    //关闭Loading图
                    dismissUIShow()
                    // 如果是空列表
                    if (it.isEmpty()) {
                        showEmpty()
                    } else {
                        hideEmpty()
                        mAdapter.setNewData(mDatas)
                    }
                })
    }

    lateinit var mLayoutManager: LinearLayoutManager

    private var searchDisposable: Disposable? = null

    private fun initSearchView() {
        selectTeacherEtSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The delete button is visible only while the box has text.
                selectTeacherTvDelete.visibility = if (s == null || s.isEmpty()) View.GONE else View.VISIBLE
                // Every text change cancels the previous lookup and starts a new one. Only the
                // adapter is updated, so the menu check still uses the unfiltered mDatas.
                searchDisposable?.dispose()
                searchDisposable = Observable.create(ObservableOnSubscribe<ArrayList<User>> {
                    it.onNext(OrgCache.THIS.getTeacherNotInClassById(mClassId, s.toString().trim()) as ArrayList<User>)
                    it.onComplete()
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ list -> mAdapter.replaceData(list) })
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        selectTeacherTvDelete.setOnClickListener {
            if (StringUtils.isNotEmpty(selectTeacherEtSearch.text.toString())) {
                // Clearing the text triggers afterTextChanged, which hides the delete button and
                // queries again with an empty string.
                selectTeacherEtSearch.setText("")
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The id is saved so that onCreateView can recover it when the intent extra reads as 0.
        outState.putInt("class_id", mClassId)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        // A search still pending is disposed here, so its callback cannot reach the adapter after
        // the activity is destroyed.
        searchDisposable?.dispose()
        super.onDestroy()
    }

    lateinit var mAdapter: MembersAddListAdapter

    var mClassId = 0

    override fun getHeadTitle(): Int = R.string.title_add_teacher_in_school

    override fun getLayout(): Int = R.layout.class_add_member_activity_layout

    private fun showEmpty() {
        membersLayout.visibility = View.GONE
        emptyLayout.showEmpty(getString(R.string.hint_empty_not_teacher), R.mipmap.icon_common_klass_empty)
    }

    private fun hideEmpty() {
        membersLayout.visibility = View.VISIBLE
        emptyLayout.hide()
    }

    var mDatas = ArrayList<User>()

    lateinit var mPresenter: AddMembersPresenter
    var mSelectedTeachers = ArrayList<Member>()

    /**
     * Tapping a selected teacher removes every Member with that user id, and tapping an unselected
     * one adds a new Member. For example, tapping user 7 twice adds and then removes it, leaving
     * the selection unchanged. An id of 0 is ignored.
     */
    override fun onTeacherClick(userId: Int, position: Int) {
        userId.let {
            if (it == 0) return
            if (mSelectedTeachers.map { t -> t.user }.contains(it)) {
                val iterator = mSelectedTeachers.iterator()
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    if (next.user == it) {
                        iterator.remove()
                    }
                }
            } else {
                val member = Member()
                member.user = it
                // Every Member added here carries role 1 and no other role.
                member.roles.add(1)
                mSelectedTeachers.add(member)
            }
            // The adapter receives the whole selection list after every toggle, not just the
            // changed entry.
            mAdapter.setSelectedUser(mSelectedTeachers)
        }
    }

    override fun addMembersComplete(classes: List<OrgClass.ClassUser>) {
        // Subscribers listening for "class.add.teacher.refresh" are notified before the screen
        // closes.
        EventBus.getDefault().post(EventMessage<Any>("class.add.teacher.refresh"))
        finish()
    }


}
