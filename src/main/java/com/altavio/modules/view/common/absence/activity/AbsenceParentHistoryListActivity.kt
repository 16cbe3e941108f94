/*
 * Shows a parent's absence-request history for one child at one school, opened through the
 * companion helper with the ids and school name passed as intent extras. onCreateView registers
 * with EventBus, reads the extras, starts the fetch and then builds the list. A fetch fills the
 * shared mAbsenceList that the adapter draws; a successful load with results replaces its
 * contents, while an empty or failed load clears it and shows the empty view. After each non-empty
 * load the user ids referenced by the records go to the user cache, and a later
 * "cache.user.refresh" event redraws the rows. Cancelling a record asks for confirmation and then
 * swaps the server's returned record into the tapped row.
 */
package com.altavio.modules.view.common.absence.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.common.EventMessage
import com.altavio.modules.network.DataCallback
import com.altavio.modules.network.PagingResponse
import com.altavio.modules.pojo.absence.response.Absence
import com.altavio.modules.service.AbsenceService
import com.altavio.modules.service.UserService
import com.altavio.modules.view.common.absence.adapter.AbsenceParentHistoryListAdapter
import com.altavio.utils.DateTimeUtils
import com.altavio.utils.DensityUtil
import com.altavio.utils.dialog.EtuDialog
import com.altavio.views.IBackToContentTopView
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.HashSet
import kotlinx.android.synthetic.main.absence_parent_history_list_layout.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Response

/**
 * Description: 家长请假历史
 */

class AbsenceParentHistoryListActivity : BaseHeadActivity(), AbsenceParentHistoryListAdapter.AbsenceParentHistoryItemListener, IBackToContentTopView {
    companion object {
        //打开页面
        fun openAbsenceParentHistoryActivity(context: Context, childId: Int, schoolId: Int, schoolName: String?) {
            // These extra keys must match the ones read in initData; a null schoolName becomes an
            // empty string there.
            val intent = Intent(context, AbsenceParentHistoryListActivity::class.java)
            intent.putExtra("child_id", childId)
            intent.putExtra("school_id", schoolId)
            intent.putExtra("school_name", schoolName)
            context.startActivity(intent)
        }
    }

    /**
     * Zero means the extra was missing, and initData closes the screen when this or mSchoolId
     * stays zero.
     */
    private var mChildId = 0

    private var mSchoolId = 0

    private var mSchoolName: String = ""

    /**
     * The adapter is given this same instance, so every update mutates it in place and then calls
     * notifyDataSetChanged instead of handing the adapter a new list.
     */
    private var mAbsenceList: ArrayList<Absence> = ArrayList()

    private lateinit var mAdapter: AbsenceParentHistoryListAdapter

    /**
     * Delivered on the main thread; only the cache refresh action redraws rows so they pick up the
     * refreshed cached user data, and every other action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun userCacheRefresh(eventMessage: EventMessage<*>) {
        when (eventMessage.action) {
            "cache.user.refresh" -> {
                mAdapter.notifyDataSetChanged()
            }
            else -> {
            }
        }
    }

    override fun getLayout(): Int {
        return R.layout.absence_parent_history_list_layout
    }

    override fun getHeadTitle(): Int {
        return R.string.absence_parent_history_title
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // initData must run first so the ids are set before the request. initView comes after
        // loadData, which is still fine because the request callback arrives later on the main
        // thread, by which time mAdapter exists.
        initData()
        loadData()
        initView()
    }

    private fun initView() {

        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back)

        toolbar.setNavigationOnClickListener { finish() }

        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.baseColor))

        swipeRefreshLayout.setOnRefreshListener {
            autoRefresh()
        }

        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        absenceHistoryList.layoutManager = layoutManager

        // A transparent 12dp divider acts as spacing between rows rather than a visible line.
        absenceHistoryList.addItemDecoration(HorizontalDividerItemDecoration.Builder(this).color(Color.TRANSPARENT).size(DensityUtil.dip2px(this, 12f)).build())

        mAdapter = AbsenceParentHistoryListAdapter(mAbsenceList, mSchoolName).apply { setListener(this@AbsenceParentHistoryListActivity) }

        mAdapter.bindToRecyclerView(absenceHistoryList)

        // The history arrives in one request, so load-more paging stays off.
        mAdapter.setEnableLoadMore(false)

        setBackToContentTop(com.melsadex.santu.R.id.toolbar, this)
    }

    private fun loadData() {
        autoRefresh()
    }

    /**
     * 对请假记录进行排序
     */
    private fun sortData() {
        Collections.sort(mAbsenceList, object : Comparator<Absence> {
            override fun compare(o1: Absence, o2: Absence): Int {
                if (o1.isOutDated() && !o2.isOutDated()) {
                    return -1
                }
                if (o1.isOutDated() && o2.isOutDated()) {
                    return 0
                }
                if (o1.isOutDated() || !o2.isOutDated()) {
                    val d1 = DateTimeUtils.parseUTCDate(o1.created_at)
                    val d2 = DateTimeUtils.parseUTCDate(o2.created_at)
                    if (d1 == null) return -1
                    if (d2 == null) return 1
                    if (d1.after(d2)) {
                        return 1
                    }
                    if (d1.before(d2)) {
                        return -1
                    }
                    return 0
                }
                return 1
            }
        })
    }

    private fun autoRefresh() {
        setRefreshing(true)
        // The request runs on an io thread and the callback is observed on the main thread, so it
        // can touch the views and the adapter.
        AbsenceService.getParentAbsenceHistory(mChildId, mSchoolId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : DataCallback<PagingResponse<Absence>>() {
            override fun successful(t: PagingResponse<Absence>?, response: Response<*>?) {
                setRefreshing(false)
                // A null response, null results or an empty page all fall to showEmpty, which also
                // clears any rows shown before.
                if (t != null && t.results != null && !t.results.isEmpty()) {
                    mAbsenceList.clear()
                    mAbsenceList.addAll(t.results)
                    // Collects user ids from the new records before the adapter is notified.
                    loadUserCache()
                    hideEmpty()
                    notifyView()
                } else {
                    showEmpty()
                }
            }

            override fun failed(message: String?, call: Call<PagingResponse<Absence>>?) {
                setRefreshing(false)
                // A failed refresh clears the list too, so stale rows are not kept under the error
                // toast.
                showEmpty()
                showToast(message)
            }
        })
    }

    /**
     * 缓存用户数据
     */
    private fun loadUserCache() {
        // The set removes repeated ids across records; for example, userColumn values [5,7] and
        // [7,9] give one update with 5, 7 and 9.
        val userList: HashSet<Int> = HashSet()
        for (absence in mAbsenceList) {
            userList.addAll(absence.userColumn)
        }
        UserService.THIS.updateUserCache(ArrayList(userList))
    }

    private fun notifyView() {
        mAdapter.notifyDataSetChanged()
    }

    private fun initData() {
        mChildId = intent.getIntExtra("child_id", 0)
        mSchoolId = intent.getIntExtra("school_id", 0)
        mSchoolName = intent.getStringExtra("school_name") ?: ""
        // Both ids are required; if either is zero, the user is shown a failure toast and the
        // screen closes.
        if (mChildId == 0 || mSchoolId == 0) {
            showToast(getString(R.string.hint_get_data_failure))
            finish()
        }
    }

    fun setRefreshing(refreshing: Boolean) {
        swipeRefreshLayout.isRefreshing = refreshing
    }

    /**
     * 显示空白页
     */
    fun showEmpty() {
        // Clearing and notifying before the empty view appears keeps old rows from staying
        // visible.
        mAbsenceList.clear()
        notifyView()
        commonEmptyView.showEmpty(getString(R.string.absence_parent_history_empty), R.mipmap.icon_empty_bulletin)
    }

    /**
     * 隐藏空白页
     */
    fun hideEmpty() {
        commonEmptyView.hide()
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreateView so events stop reaching a destroyed
        // activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onCancelAbsence(position: Int, absenceId: Int) {
        EtuDialog.Builder(this).content(R.string.absence_parent_history_cancel_absence_hint)
                .positiveText(getString(R.string.ok))
                .onPositive(object : EtuDialog.EtuDialogButtonClickListener {
                    override fun onClick(dialog: AlertDialog, view: View, contentView: View) {
                        // The dialog closes before the cancel request starts, and the loading
                        // dialog shown by cancelAbsence takes its place.
                        dialog.dismiss()

                        cancelAbsence(position, absenceId)
                    }
                })
                .negativeText(getString(R.string.cancel))
                .show()
    }

    /**
     * 家长撤销请假
     */
    private fun cancelAbsence(position: Int, absenceId: Int) {
        showLoadingDialog()
        AbsenceService.cancelAbsence(absenceId).subscribe(object : DataCallback<Absence>() {
            override fun successful(t: Absence?, response: Response<*>?) {
                if (t != null) {
                    // The record at the tapped position is replaced with the server's returned
                    // record instead of reloading the whole list; a null body leaves the row as it
                    // was, but the success toast still shows.
                    mAbsenceList.set(position, t)
                    mAdapter.notifyDataSetChanged()
                }
                dismissDialog()
                showToast(getString(R.string.cancel_success))
            }

            override fun failed(message: String?, call: Call<Absence>?) {
                dismissDialog()
                showToast(message)
            }
        })
    }

    override fun onBackToContentTop() {
        // Called through the IBackToContentTopView hook set up in initView; it scrolls smoothly
        // back to the first row.
        absenceHistoryList?.smoothScrollToPosition(0)
    }
}
