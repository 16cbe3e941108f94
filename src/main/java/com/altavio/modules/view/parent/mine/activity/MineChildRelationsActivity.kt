/*
 * Shows a child's guardians, family and friends, or both, as a three-column grid. Each group ends
 * with an "add" tile that opens an invitation QR screen. The launch Intent built in the companion
 * carries the extras that drive everything. onCreateView reads them to set the toolbar title and
 * grid, then loadData builds the tile list on an IO thread and binds a fresh adapter on the main
 * thread. A UserRelationUpdateEvent reruns loadData, and tapping a person tile opens that member's
 * detail screen.
 */
package com.altavio.modules.view.parent.mine.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.SectionEntity
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.cache.UserRelationsCache
import com.altavio.modules.event.UserRelationUpdateEvent
import com.altavio.modules.view.parent.mine.adapter.MineRelationsAdapter
import com.altavio.modules.view.parent.mine.adapter.MineRelationsAdapter.MineRelationBean
import com.altavio.utils.SortUtils
import com.altavio.utils.statistic.statisticCountEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 家长端 - 成员关系页面
 */
class MineChildRelationsActivity : BaseHeadActivity() {

    companion object {
        /**
         * The keys "child_id", "with_guardian" and "with_kith" must match the ones read in
         * onCreateView and loadData. Both flags may be true, which shows both groups in one grid.
         */
        fun getIntent(context: Context, childId: Int, withGuardian: Boolean, withKith: Boolean): Intent {
            return Intent(context, MineChildRelationsActivity::class.java)
                    .putExtra("child_id", childId)
                    .putExtra("with_guardian", withGuardian)
                    .putExtra("with_kith", withKith)
        }
    }

    override fun getLayout(): Int {
        return R.layout.mine_child_info_relations_layout
    }

    override fun getHeadTitle(): Int {
        return 0
    }

    /**
     * Runs on the main thread and calls loadData again, which creates and binds a new adapter
     * rather than updating the existing one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserRelationUpdate(event: UserRelationUpdateEvent) {
        loadData()
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        // A missing extra reads as 0 or false. The title depends only on with_guardian, so a
        // launch with both flags set gets the guardian title.
        val childId = intent.getIntExtra("child_id", 0)
        val withGuardian = intent.getBooleanExtra("with_guardian", false)
        val child = OrgCache.THIS.getUserCacheById(childId)

        if (withGuardian) {
            toolbar.title = getString(R.string.hint_childs_guardian, child.childName)
        } else {
            toolbar.title = getString(R.string.hint_childs_family_or_friend, child.childName)
        }

        val rvList: RecyclerView = findViewById(R.id.childInfoRelationsRvList)
        // Three tiles per row, so five entries fill one row and two cells of the next.
        rvList.layoutManager = GridLayoutManager(this, 3)

        loadData()
    }

    /**
     * Reads the extras again instead of caching them, so the event handler can call this method
     * with no other setup.
     */
    private fun loadData() {
        val childId = intent.getIntExtra("child_id", 0)
        val withGuardian = intent.getBooleanExtra("with_guardian", false)
        val withKith = intent.getBooleanExtra("with_kith", false)

        // Builds the list on Schedulers.io and delivers it on the main thread, where the adapter
        // is created. It emits exactly one list per call.
        Observable.create<ArrayList<SectionEntity<MineRelationBean>>> {
            OrgCache.THIS.getUserCacheById(childId)

            val list = ArrayList<SectionEntity<MineRelationBean>>()

            // Guardian tiles are always added before kith tiles, so the guardian section and its
            // add tile come first in the grid.
            if (withGuardian) {
                val myProfile = OrgCache.THIS.getMyProfile()

                val guardians = UserRelationsCache.THIS.getChildGuardianUsers(childId)
                // Guardians are sorted by pinyin first, and the comparator below only moves the
                // current user to the front. Because the list sort is stable, everyone else keeps
                // pinyin order. For example, pinyin order [A, Me, B] gets keys [1, 0, 1] and
                // becomes [Me, A, B].
                SortUtils.sortByPinyin(guardians)
                // the current user goes first
                guardians.sortWith(Comparator { user, other ->
                    (if (user.id == myProfile.id) 0 else 1) - (if (other.id == myProfile.id) 0 else 1)
                })
                for (g in guardians) {
                    val bean = MineRelationBean()
                    // The relation label is looked up for each pair of child id and user id.
                    val relation = UserRelationsCache.THIS.getUserRelation(childId, g.id)
                    bean.isAdd = false
                    bean.user = g
                    bean.relationName = relation.relation_name
                    list.add(object : SectionEntity<MineRelationBean>(bean) {})
                }

                // This trailing add tile has no user. addType 1 makes a tap on it open the
                // guardian invitation.
                val beanAdd = MineRelationBean()
                beanAdd.isAdd = true
                beanAdd.addType = 1
                list.add(object : SectionEntity<MineRelationBean>(beanAdd) {})
            }

            if (withKith) {
                // Followed users are only sorted by pinyin; the current user is not moved to the
                // front.
                val follows = UserRelationsCache.THIS.getChildFollowedUsers(childId)
                SortUtils.sortByPinyin(follows)
                for (g in follows) {
                    val bean = MineRelationBean()
                    val relation = UserRelationsCache.THIS.getUserRelation(childId, g.id)
                    bean.isAdd = false
                    bean.user = g
                    bean.relationName = relation.relation_name
                    list.add(object : SectionEntity<MineRelationBean>(bean) {})
                }

                val beanAdd = MineRelationBean()
                beanAdd.isAdd = true
                // addType 2 makes a tap on this tile open the non-guardian invitation.
                beanAdd.addType = 2
                list.add(object : SectionEntity<MineRelationBean>(beanAdd) {})
            }

            // If both flags are false, the list is empty and the grid shows nothing.
            it.onNext(list)
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe {
                    val adapter = MineRelationsAdapter(it)
                    adapter.bindToRecyclerView(findViewById(R.id.childInfoRelationsRvList))
                    adapter.setOnItemClickListener { adapter, view, position ->
                        val section = adapter.getItem(position) as SectionEntity<MineRelationBean>
                        val bean = section.t

                        if (bean.isAdd) {
                            // Both invitation branches first log a statistic event, then pass the
                            // single child id as a one-element list under "child_ids". They differ
                            // only in the event name and in the is_guardian value.
                            when (bean.addType) {
                                1 -> {
                                    statisticCountEvent("inviteGuardian_click", "source", "relative")
                                    startActivity(
                                            Intent(this@MineChildRelationsActivity, MineInviteQrActivity::class.java)
                                                    .putExtra("child_ids", ArrayList<Int>(listOf(childId)))
                                                    .putExtra("is_guardian", true)
                                    )
                                }
                                2 -> {
                                    statisticCountEvent("inviteOther", "source", "relative")
                                    startActivity(
                                            Intent(this@MineChildRelationsActivity, MineInviteQrActivity::class.java)
                                                    .putExtra("child_ids", ArrayList<Int>(listOf(childId)))
                                                    .putExtra("is_guardian", false)
                                    )
                                }
                            }
                        } else {
                            val kith = bean.user

                            // A person tile whose user is null ignores the tap.
                            if (kith != null) {
                                OrgCache.THIS.getUserCacheById(childId)
                                // Passes the child id and the tapped member's id to the detail
                                // screen.
                                startActivity(
                                        Intent(this@MineChildRelationsActivity, MineKithInfoActivity::class.java)
                                                .putExtra("child_id", childId)
                                                .putExtra("kith_id", kith.id)
                                )
                            }
                        }
                    }
                }
    }
}
