/*
 * Shows the teacher's classes as a sectioned list, and guides a first-time user through that list.
 * onCreateView fills the list from ClassCache only if GuideCache says school members have finished
 * loading; otherwise it shows a loading state, and refreshClass clears that state later. initData
 * rebuilds mDatas and gives it to mAdapter. Each EventBus subscriber reruns initData when its own
 * action arrives and then shows or hides the empty view. showGuide needs the guide flag, a
 * finished load and window focus, and then points either at the plus button or at the first class
 * row.
 */
package com.altavio.modules.view.teacher.klass.activity

import android.os.Bundle
import android.view.Menu
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.entity.SectionEntity
import com.melsadex.android.log.MELog
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.common.EventMessage
import com.altavio.modules.cache.ClassCache
import com.altavio.modules.cache.GuideCache
import com.altavio.modules.pojo.org.OrgClass
import com.altavio.modules.view.teacher.klass.adapter.KlassListAdapter
import com.altavio.utils.LetuUtils
import com.altavio.utils.guide.GuideController
import com.altavio.utils.statistic.statisticCountEvent

import kotlinx.android.synthetic.main.class_list_activity_layout.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class KlassManageListActivity : BaseHeadActivity() {

    /**
     * Action view of the plus menu item. It stays null until onCreateOptionsMenu runs, and
     * showGuide skips the empty-list guide while it is null.
     */
    var mPlusMenu: View? = null
    /**
     * Read once in onCreateView. While it is true, onBackPressed ignores the back key.
     */
    var mIsOpenGuide: Boolean = false
    /**
     * Set in onCreateView and set again on each refreshClass call. The first list build and
     * showGuide both wait on it.
     */
    var mIsLoadMembersComplete: Boolean = false
    lateinit var mAdapter: KlassListAdapter
    /**
     * Backing list shared with mAdapter. It holds header entries built with SectionEntity(true,
     * title), each followed by its class entries, and initData rebuilds it in place.
     */
    var mDatas: ArrayList<SectionEntity<OrgClass>> = ArrayList()
    lateinit var mLayoutManager: LinearLayoutManager

    override fun getHeadTitle(): Int = R.string.title_my_class

    override fun getLayout(): Int = R.layout.class_list_activity_layout

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.plus_sign, menu)

        mPlusMenu = MenuItemCompat.getActionView(menu?.findItem(R.id.action_plus))
        mPlusMenu?.setOnClickListener {
            // Drops repeated taps that come too close together.
            if (LetuUtils.isFastClick()) {
                return@setOnClickListener
            }

            statisticCountEvent(this, "AddClass_click")
            // Uses the same call and argument as the empty-list guide callback.
            KlassManageActivity.start(this, 0)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {

        toolBar?.let {
            it.setNavigationIcon(R.mipmap.icon_back_green_new)
            it.setTitleTextColor(ContextCompat.getColor(this, R.color.black))
        }

        mIsOpenGuide = GuideCache.getIsOpenTeacherAppGuide()
        initUIShow(linearLayout)

        //创建recyclerview的布局管理器
        mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = mLayoutManager

        mAdapter = KlassListAdapter(mDatas)
        // Binding the adapter to the RecyclerView is what lets showGuide look up a row view with
        // getViewByPosition.
        mAdapter.bindToRecyclerView(recyclerView)

        mIsLoadMembersComplete = GuideCache.getLoadSchoolMembersIsComplete()
        if (mIsLoadMembersComplete) {   //  加载数据完成后判断有无班级
            initData()
            if (mDatas.isEmpty()) {
                showEmpty()
            } else {
                hideEmpty()
            }
        } else {
            // Members are not loaded yet, so the list stays empty until refreshClass rebuilds it.
            showUILoading()
        }

        // The isRegistered check avoids registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * 窗口获得焦点时显示引导页
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        // Runs on every focus gain, so the guide can be offered again on returning to this screen,
        // as long as showGuide's conditions still hold.
        if (hasFocus) {
            showGuide()
        }
    }

    /**
     * 显示引导页
     */
    private fun showGuide() {
        if (mIsOpenGuide && mIsLoadMembersComplete) {
            if (mDatas.isEmpty()) {
                mPlusMenu?.also {
                    // post waits until the view is laid out, so the guide can anchor to it.
                    it.post {
                        GuideController().openMyClassesGuide(this, it, false) {
                            if (LetuUtils.isFastClick()) {
                                return@openMyClassesGuide
                            }

                            statisticCountEvent(this, "guideAddClass_click")
                            KlassManageActivity.start(this, 0)
                        }
                    }
                }

            } else {
                // initData always adds a header first, so position 0 is a header and position 1 is
                // the row the guide targets. Any failure is logged instead of crashing.
                recyclerView?.post {
                    try {
                        val item = mAdapter.getItem(1)
                        val oc = item?.t
                        val view: View? = mAdapter.getViewByPosition(1, R.id.classLayout)
                        view?.run {
                            GuideController().openMyClassesGuide(this@KlassManageListActivity, view, true) {
                                if (LetuUtils.isFastClick()) {
                                    return@openMyClassesGuide
                                }

                                statisticCountEvent(this@KlassManageListActivity, "class_click")
                                // Falls back to id 0 when the item or its class is missing.
                                KlassInfoActivity.start(this@KlassManageListActivity, oc?.id ?: 0)
                            }
                        }

                    } catch (e: Exception) {
                        MELog.e(e.message)
                    }
                }
            }
        }
    }

    private fun initData() {
        // Clears first, so repeated event calls do not duplicate rows.
        mDatas.clear()
        val myCreatedClasses = ClassCache.getMyCreatedClasses()
        if (myCreatedClasses != null && !myCreatedClasses.isEmpty()) {

            // Each section header is added only when its source list is non-empty.
            mDatas.add(object : SectionEntity<OrgClass>(true, getString(R.string.my_created_class)) {

            })

            for (oc in myCreatedClasses) {
                // Created classes with an empty teacherUserIds list are left out, while all joined
                // classes are shown. For example, three created classes, one with no teacher ids,
                // give a header plus two rows.
                if (oc.teacherUserIds.isNotEmpty()) {
                    mDatas.add(object : SectionEntity<OrgClass>(oc) {

                    })
                }
            }
        }

        val myJoinedClasses = ClassCache.myJoinedClasses
        if (myJoinedClasses != null && !myJoinedClasses.isEmpty()) {

            mDatas.add(object : SectionEntity<OrgClass>(true, getString(R.string.my_joined_class)) {

            })

            for (oc in myJoinedClasses) {
                mDatas.add(object : SectionEntity<OrgClass>(oc) {

                })
            }
        }

        // Hands the same mDatas instance to the adapter.
        mAdapter.setNewData(mDatas)
    }

    private fun showEmpty() {
        recyclerView.visibility = View.GONE
        emptyLayout.showEmpty(getString(R.string.hint_empty_not_class), R.mipmap.icon_common_klass_empty)
    }

    private fun hideEmpty() {
        recyclerView.visibility = View.VISIBLE
        emptyLayout.hide()
    }

    /**
     * 监听创建班级的事件
     *
     * @param event 消息事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun createClassEvent(event: EventMessage<String>) {
        // Every EventMessage post reaches all four subscribers, so each one checks for its own
        // action and ignores the rest.
        if ("class.create.refresh" == event.action) {
            initData()
            if (mDatas.isEmpty()) {
                showEmpty()
            } else {
                hideEmpty()
            }
        }
    }

    /**
     * 监听退出班级的事件
     *
     * @param event 消息事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun quitClassEvent(event: EventMessage<String>) {
        if ("class.quit.refresh" == event.action) {
            initData()
            if (mDatas.isEmpty()) {
                showEmpty()
            } else {
                hideEmpty()
            }
        }
    }

    /**
     * 监听学校班级刷新事件
     *
     * @param event 消息事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshClass(event: EventMessage<String>) {
        if ("school.members.refresh" == event.action) {
            initData()
            if (mDatas.isEmpty()) {
                showEmpty()
            } else {
                hideEmpty()
            }
        }

        // Runs for any EventMessage, not only the members refresh. It clears the loading state,
        // rereads the load flag, and retries the guide if the window already has focus, because
        // onWindowFocusChanged will not fire again in that case.
        dismissUIShow()
        mIsLoadMembersComplete = GuideCache.getLoadSchoolMembersIsComplete()
        if (hasWindowFocus()) {
            showGuide()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun classCreatorChanged(event: EventMessage<String>) {
        if ("class.creator.changed" == event.action) {
            // Rebuilds the list only. The empty view is not shown or hidden here.
            initData()
        }
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy, so no event reaches the destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }


    override fun onBackPressed() {
        // While the guide flag is set, back presses do nothing.
        if (!mIsOpenGuide) {
            super.onBackPressed()
        }
    }
}
