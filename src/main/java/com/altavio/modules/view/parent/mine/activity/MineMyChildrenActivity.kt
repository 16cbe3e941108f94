/*
 * Shows the user's guardian children in a two-column grid whose last cell opens the add-child
 * screen. loadData copies the children from UserRelationsCache on an io thread, runs
 * SortUtils.sortByPinyin on the copy and appends an empty User, then rebuilds the adapter on the
 * main thread. Three EventBus handlers rerun loadData when a refresh, add or remove action
 * arrives. On the first result only, the real children's ids are passed to
 * UserService.updateUserCacheByIds. The back-to-top callback scrolls the grid to its first cell.
 */
package com.altavio.modules.view.parent.mine.activity

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.common.EventMessage
import com.altavio.modules.cache.UserRelationsCache
import com.altavio.modules.pojo.org.User
import com.altavio.modules.service.UserService
import com.altavio.modules.view.parent.mine.adapter.MyChildrenAdapter
import com.altavio.utils.DensityUtil
import com.altavio.utils.SortUtils
import com.altavio.views.IBackToContentTopView
import com.altavio.views.StartOffsetItemDecoration

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MineMyChildrenActivity : BaseHeadActivity(), IBackToContentTopView {

    /**
     * Cleared after the first delivered list, so the id update request runs once per activity
     * instance and later event-driven reloads skip it.
     */
    var isFirstLoad = true

    override fun getLayout(): Int = R.layout.mine_my_children_layout

    override fun getHeadTitle(): Int = R.string.my_kids

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        // The decoration is added only here; calling this again would stack decorations on the
        // same RecyclerView.
        findViewById<RecyclerView>(R.id.mineMyChildrenRvList).addItemDecoration(StartOffsetItemDecoration(DensityUtil.dip2px(this, 16F)))
        findViewById<RecyclerView>(R.id.mineMyChildrenRvList).layoutManager = GridLayoutManager(this@MineMyChildrenActivity, 2)

        // Loading is asynchronous, so the grid stays empty until the first list reaches the main
        // thread.
        loadData()
        setBackToContentTop(com.melsadex.santu.R.id.toolbar, this)
    }

    /**
     * Each handler receives every EventMessage and reacts only to its own action string.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChildInfoUpdate(event: EventMessage<*>) {
        if ("cache.user.refresh" == event.action) {
            loadData()
        }
    }

    // 删除儿童之后，刷新数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChildrenRemove(eventMessage: EventMessage<*>) {
        if ("cache.child.remove" == eventMessage.action) {
            loadData()
        }
    }

    // 新增儿童后，刷新数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChildrenAdd(eventMessage: EventMessage<*>) {
        if ("cache.child.add" == eventMessage.action) {
            loadData()
        }
    }

    fun loadData() {
        // The list is copied, so sorting and appending the placeholder leave the cached list as it
        // is. The emitter sends one list and never completes, and compose(bindToLifecycle()) ties
        // the subscription to the activity's lifecycle.
        Observable.create<ArrayList<User>> {
            it.onNext(ArrayList(UserRelationsCache.THIS.getMyGuardianChildren()) as ArrayList<User>)
        }.subscribeOn(Schedulers.io())
                .map {
                    // With three children the result holds four items, and index 3 is the add
                    // entry; both the adapter and the click listener rely on that last index.
                    val childNodes = it
                    SortUtils.sortByPinyin(childNodes)
                    // 末尾追加一个空用户，作为添加儿童的入口
                    childNodes.add(User())
                    childNodes
                }
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe { data ->
                    notifyUsers(data)
                    // Using the example of four items, dropLast(1) keeps the first three and their
                    // ids are sent.
                    if (isFirstLoad) {
                        val userId = ArrayList<Int>(data.size)
                        // The appended empty User at the end is skipped, so only real ids are
                        // collected.
                        for (item in data.dropLast(1)) {
                            userId.add(item.id)
                        }
                        UserService.THIS.updateUserCacheByIds(userId)
                        isFirstLoad = false
                    }
                }
    }

    /**
     * Each load builds a new adapter and binds it to the grid in place of the old one, so the
     * click listener is attached again every time.
     */
    private fun notifyUsers(data: ArrayList<User>) {
        val adapter = MyChildrenAdapter(data)
        adapter.bindToRecyclerView(findViewById(R.id.mineMyChildrenRvList))
        adapter.setOnItemClickListener { adapter, _, position ->
            if (position == adapter.data.size - 1) {
                val intent = Intent(this@MineMyChildrenActivity, MineChildAddActivity::class.java)
                startActivity(intent)
            } else {
                val intent = Intent(this@MineMyChildrenActivity, MineChildInfoActivity::class.java)
                // The clicked child's id is passed under "child_id".
                intent.putExtra("child_id", (adapter.data[position] as User).id)
                startActivity(intent)
            }
        }
    }

    override fun onBackToContentTop() {
        findViewById<RecyclerView>(R.id.mineMyChildrenRvList)?.smoothScrollToPosition(0)
    }
}
