/*
 * Lets the user pick students who are not yet in a class and submit them as new members. The class
 * id comes from the launch intent or, failing that, from saved state, and the screen closes when
 * no id is found. Candidates are read from OrgCache off the main thread and shown in the adapter,
 * and each search edit reloads that list with the typed filter. Taps toggle entries in
 * mSelectedStudents, the toolbar action sends them through the presenter, and the presenter's
 * addMembersComplete callback broadcasts a refresh and closes the screen.
 */
package com.altavio.modules.view.teacher.klass.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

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
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.class_add_member_activity_layout.*

import org.greenrobot.eventbus.EventBus

class KlassAddStudentActivity : BaseHeadActivity(), MembersAddListAdapter.OnClickListenter, IAddMembersView {

    /**
     * Holds the full unfiltered result of loadData; search results go straight into the adapter
     * and leave this list untouched, so the empty check in onOptionsItemSelected looks at the
     * first load only.
     */
    var mDatas = arrayListOf<User>()
    /**
     * Zero means no class was supplied; onCreateView finishes the activity in that case.
     */
    var mClassId = 0
    lateinit var mPresenter: AddMembersPresenter
    lateinit var mAdapter: MembersAddListAdapter
    /**
     * Selections persist across searches because they are keyed by user id rather than by adapter
     * position.
     */
    var mSelectedStudents = arrayListOf<Member>()
    lateinit var mLayoutManager: LinearLayoutManager
    private val mDisposables = CompositeDisposable()
    /**
     * Kept apart from mDisposables so each new search can dispose only the previous search.
     */
    private var mSearchDisposable: Disposable? = null

    companion object {
        /**
         * The "class_id" key must match the key read in onCreateView and written in
         * onSaveInstanceState.
         */
        fun start(context: Context, classId: Int) {
            val intent = Intent(context, KlassAddStudentActivity::class.java)
            intent.putExtra("class_id", classId)
            context.startActivity(intent)
        }

    }

    @SuppressLint("CheckResult")
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val complete = menu?.add(R.string.complete)
        complete?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Returning true consumes the rapid repeat tap without submitting twice.
        if (LetuUtils.isFastClick()) return true
        //校验
        if (mDatas.isEmpty()) {
            showToast(getString(R.string.toast_please_add_student))
            return true
        }
        if (mSelectedStudents.isEmpty()) {
            showToast(getString(R.string.toast_please_choose_student))
            return true
        }
        // Success is reported back through addMembersComplete.
        mPresenter.postAddMembers(mClassId, mSelectedStudents)
        return true
    }

    override fun getLayout(): Int = R.layout.class_add_member_activity_layout

    override fun getHeadTitle(): Int {
        return R.string.title_add_student_in_school
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        toolBar?.setNavigationIcon(R.mipmap.icon_back_green_new)
        toolBar?.setTitleTextColor(ContextCompat.getColor(this, R.color.black))
        mClassId = intent.getIntExtra("class_id", 0)
        // Saved state is consulted only when the intent supplied no id.
        if (savedInstanceState != null && mClassId == 0) {
            mClassId = savedInstanceState.getInt("class_id")
        }
        if (mClassId == 0) {
            showToast(getString(R.string.hint_get_data_failure))
            finish()
            return
        }
        // The presenter and adapter must be created here before any search, tap or menu action
        // reaches them.
        mPresenter = AddMembersPresenter(this)
        mLayoutManager = LinearLayoutManager(this, LinearLayout.VERTICAL, false)
        recyclerView.layoutManager = mLayoutManager
        mAdapter = MembersAddListAdapter(mDatas, this)
        mAdapter.bindToRecyclerView(recyclerView)
        //设置监听
        initSearchView()
        initUIShow(membersLayout.parent as ViewGroup)
        loadData()
    }


    @SuppressLint("CheckResult")
    private fun loadData() {
        showUILoading()
        // Initial load uses an empty filter; the result replaces mDatas on the main thread.
        mDisposables.add(Observable.create<ArrayList<User>> {
            it.onNext(OrgCache.THIS.getStudentNotInClassById(mClassId, "") as ArrayList<User>)
            it.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { t ->
            mDatas = t
            dismissUIShow()
            // An empty result hides the member list and shows the empty-state layout instead of an
            // empty adapter.
            if (mDatas.isEmpty()) {
                showEmpty()
            } else {
                hideEmpty()
                mAdapter.setNewData(mDatas)
            }
        })
    }


    private fun initSearchView() {
        selectTeacherEtSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The clear button is shown only while there is text to clear.
                selectTeacherTvDelete.visibility = if (s == null || s.isEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                // Every text change cancels the previous lookup and starts its own on the io
                // scheduler, using the trimmed search text; the adapter data is replaced when it
                // returns.
                mSearchDisposable?.dispose()
                mSearchDisposable = Observable.create<ArrayList<User>> {
                    it.onNext(OrgCache.THIS.getStudentNotInClassById(mClassId, s.toString().trim()) as ArrayList<User>)
                    it.onComplete()
                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe { t ->
                    mAdapter.replaceData(t)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        selectTeacherTvDelete.setOnClickListener(View.OnClickListener {
            // Clearing the text fires afterTextChanged, which reruns the lookup with an empty
            // filter.
            if (StringUtils.isNotEmpty(selectTeacherEtSearch.text.toString())) {
                selectTeacherEtSearch.setText("")
            }
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stores the id so a recreated activity still has it if the intent extra is absent.
        outState.putInt("class_id", mClassId)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        // Disposing pending lookups stops results from arriving after the views are gone.
        mSearchDisposable?.dispose()
        mDisposables.dispose()
        super.onDestroy()
    }


    private fun showEmpty() {
        membersLayout.visibility = View.GONE
        emptyLayout.showEmpty(getString(R.string.hint_empty_not_student), R.mipmap.icon_common_klass_empty)
    }

    private fun hideEmpty() {
        membersLayout.visibility = View.VISIBLE
        emptyLayout.hide()
    }

    override fun onTeacherClick(userId: Int, position: Int) {
        // A zero id cannot be added, so the tap is ignored.
        if(userId == 0){
            return
        }
        // Toggles membership by user id. For example, with selected users [5], tapping 5 removes
        // it and leaves [], while tapping 7 appends a new Member for 7 and gives [5, 7].
        val userIds = mSelectedStudents.map {
            it.user
        }
        if (userIds.contains(userId)) {
            //已经添加过了,重新点击的话,需要删除
            val iterator = mSelectedStudents.iterator()
            // Removes every entry for this user, so duplicates cannot remain.
            while (iterator.hasNext()) {
                val member = iterator.next()
                if (member.user == userId) {
                    iterator.remove()
                }
            }
        } else {
            val member = Member()
            member.user = userId
            // Each newly selected member is given role 2 before it is sent.
            member.roles.add(2)
            mSelectedStudents.add(member)
        }
        // The adapter receives the whole list so it can redraw which rows are selected.
        mAdapter.setSelectedUser(mSelectedStudents)
    }

    override fun addMembersComplete(classes: List<OrgClass.ClassUser>) {
        // Posts the "class.add.teacher.refresh" message on the default EventBus, so any subscriber
        // to it can reload before this screen closes.
        EventBus.getDefault().post(EventMessage<Any>("class.add.teacher.refresh"))
        finish()
    }
}
