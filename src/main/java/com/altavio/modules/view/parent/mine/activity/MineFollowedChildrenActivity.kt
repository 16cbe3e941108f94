/*
 * Lists the children the current user follows, sorted by pinyin, and lets the user open a child's
 * details, stop following a child, or go to the scan screen to follow another. loadData reads the
 * followed children from UserRelationsCache on an IO thread, turns them into adapter items, and on
 * the main thread either fills the list or shows the empty view. Unfollowing takes two dialogs, an
 * item menu and then the confirmation in cancelFollowed, before deleteRelations removes the
 * relation through UserRelationService and reloads. Each UserRelationUpdateEvent posted on
 * EventBus also reruns loadData.
 */
package com.altavio.modules.view.parent.mine.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.cache.UserRelationsCache
import com.altavio.modules.event.UserRelationUpdateEvent
import com.altavio.modules.network.DataCallback
import com.altavio.modules.network.rx.VoidFunction.VoidData
import com.altavio.modules.pojo.org.User
import com.altavio.modules.service.UserRelationService
import com.altavio.modules.view.parent.mine.adapter.MineFollowedChildrenAdapter
import com.altavio.modules.view.parent.scan.activity.ScanActivity
import com.altavio.modules.view.parent.user.activity.ChildInfoActivity
import com.altavio.utils.DensityUtil
import com.altavio.utils.LetuUtils
import com.altavio.utils.SortUtils
import com.altavio.utils.dialog.EtuDialog
import com.altavio.views.IBackToContentTopView
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.mine_followed_children_layout.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Response

class MineFollowedChildrenActivity : BaseHeadActivity(), IBackToContentTopView {

    /**
     * Assigned in onCreateView, and loadData and showEmpty use it, so neither may run before
     * onCreateView has set it.
     */
    lateinit var adapter: MineFollowedChildrenAdapter

    override fun getLayout(): Int {
        return R.layout.mine_followed_children_layout
    }

    override fun getHeadTitle(): Int {
        return R.string.hint_followed_children
    }

    /**
     * EventBus delivers this on the main thread, and loadData moves the cache read onto the IO
     * scheduler itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRelationUpdate(event: UserRelationUpdateEvent) {

        loadData()
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {

        // EventBus throws if the same subscriber registers twice, so the check guards against
        // onCreateView running again on this instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // The adapter starts empty, and loadData at the end of onCreateView supplies the rows.
        val mineFollowedItemContent = java.util.ArrayList<MineFollowedChildrenAdapter.MineFollowedItem>()
        adapter = MineFollowedChildrenAdapter(mineFollowedItemContent)
        mineFollowedChildrenRvList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        mineFollowedChildrenRvList.addItemDecoration(
                VerticalDividerItemDecoration.Builder(this)
                        .color(Color.parseColor("#757575"))
                        .size(DensityUtil.dip2px(this, 1f))
                        .build())

        mineFollowedChildrenRvList.setHasFixedSize(true)
        mineFollowedChildrenRvList.isNestedScrollingEnabled = false
        adapter.bindToRecyclerView(mineFollowedChildrenRvList)

        // A tap on a row opens that child's detail screen, keyed by the user id.
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->

            val content = adapter.getItem(position) as MineFollowedChildrenAdapter.MineFollowedItem
            ChildInfoActivity.openChildInfoActivity(this@MineFollowedChildrenActivity, content.user.id)
        }
        // Only the cancel-follow button inside a row is handled, and clicks on other child views
        // are ignored.
        adapter.setOnItemChildClickListener { adapter, view, position ->

            if (view.id == R.id.mineFollowedChildrenTvCancelFollowed) {

                val materialDialog = MaterialDialog.Builder(this)
                materialDialog.items(getString(R.string.hint_cancel_follow))
                // The menu has a single entry, so which and text are not checked, and the item is
                // read at the position of the original button click.
                materialDialog.itemsCallback { dialog, view1, which, text ->

                    val item = adapter.getItem(position) as MineFollowedChildrenAdapter.MineFollowedItem
                    // This only opens the confirmation dialog, and nothing is deleted until its
                    // positive button is pressed.
                    cancelFollowed(item.user.id)
                    dialog.dismiss()
                }
                materialDialog.show()
            }
        }

        scanAddChildBtn.setOnClickListener { v ->

            if (LetuUtils.isFastClick()) {
                return@setOnClickListener
            }

            val intent = Intent(this@MineFollowedChildrenActivity, ScanActivity::class.java)
            startActivity(intent)
        }

        loadData()

        // Registers this activity against the toolbar id, so onBackToContentTop below can be
        // triggered from the toolbar.
        setBackToContentTop(com.melsadex.santu.R.id.toolbar, this)
    }

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {

        // Always shown in the bar, and it opens the same ScanActivity as scanAddChildBtn.
        val item = menu.add(getString(R.string.hint_follow))
        item.setOnMenuItemClickListener { item ->

            val intent = Intent(this@MineFollowedChildrenActivity, ScanActivity::class.java)
            startActivity(intent)
            true
        }.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    fun loadData() {

        // Emits one sorted copy of the cached list, while map converts users to adapter items
        // still on the IO thread, before observeOn hands the result to the main thread.
        // bindToLifecycle ties the subscription to the activity's lifecycle.
        Observable.create<ArrayList<User>> { emitter: ObservableEmitter<ArrayList<User>> ->
            val followedChildren = UserRelationsCache.THIS.myFollowedChildren
            SortUtils.sortByPinyin(followedChildren)
            emitter.onNext(ArrayList(followedChildren))
        }
                .subscribeOn(Schedulers.io())
                .map(MineFollowedChildrenAdapter.MineFollowedItem.MineFollowedItemFunction())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle<ArrayList<MineFollowedChildrenAdapter.MineFollowedItem>>())
                .subscribe(Consumer { list: ArrayList<MineFollowedChildrenAdapter.MineFollowedItem> ->
                    if (list.isEmpty()) {
                        // An empty result also clears the adapter, so after unfollowing the last
                        // child no stale row stays under the placeholder.
                        showEmpty()
                    } else {
                        hideEmpty()
                        adapter.replaceData(list)
                    }
                })
    }

    fun showEmpty() {

        // Clearing the rows first keeps old entries from showing together with the empty message.
        adapter.replaceData(ArrayList())
        commonEmptyView.showEmpty(getString(R.string.hint_followed_children_empty), R.mipmap.icon_message_empty)
    }

    fun hideEmpty() {
        commonEmptyView.hide()
    }

    private fun deleteRelations(childId: Int) {

        // Finds the relation between this child and the current user's profile id, then deletes
        // that relation by its own id, not by the child id.
        Observable.just(childId)
                .map({ UserRelationsCache.THIS.getUserRelation(childId, OrgCache.THIS.getMyProfile().id) })
                .flatMap<VoidData>({ it -> UserRelationService.THIS.deleteUserRelations(it.id) })
                .compose<VoidData>(bindToLifecycle())
                .subscribe(object : DataCallback<VoidData>() {

                    // Runs on subscription, before the request, so the loading dialog appears at
                    // once; both successful and failed close it again.
                    override fun onSubscribe(d: Disposable) {
                        showLoadingDialog()
                    }

                    override fun successful(voidData: VoidData, response: Response<*>) {
                        dismissDialog()
                        showToast(getString(R.string.hint_cancel_follow_children_success))

                        // Reloads from UserRelationsCache so the list shows the current cached
                        // relations.
                        loadData()
                    }

                    override fun failed(message: String, call: Call<VoidData>) {

                        dismissDialog()
                        showToast(message)
                    }
                })
    }

    /**
     * Asks for confirmation, and only the positive button calls deleteRelations.
     */
    fun cancelFollowed(childId: Int) {
        val dialog = EtuDialog.Builder(this@MineFollowedChildrenActivity)
        dialog.title(R.string.hint_friendly)
        dialog.content(getString(R.string.dialog_confirm_to_unfollow_content))
        dialog.positiveText(getString(R.string.dialog_confirm_to_unfollow_positive))
        dialog.onPositive { dialog1: AlertDialog, button: View, contentView: View ->
            deleteRelations(childId)
            dialog1.dismiss()
        }
        dialog.negativeText(getString(R.string.dialog_think))
        dialog.show()
    }

    /**
     * Smoothly scrolls back to the first row, and the safe call skips it when the list view is
     * null.
     */
    override fun onBackToContentTop() {
        mineFollowedChildrenRvList?.smoothScrollToPosition(0)
    }
}
