/*
 * Shows the signed-in teacher's schools in a pull-to-refresh list, or a welcome panel with a scan
 * button when there are none. loadData fetches the list through SchoolService and either fills
 * SchoolMineAdapter or calls showEmpty. A tap on a row depends on its status. A blank status with
 * a different school offers a switch, "expired" offers a scan, "rejected" shows the reason, and
 * "pending" does nothing. Three EventBus events trigger a full reload. The fragment registers in
 * onCreateView and unregisters in onDestroy, so it gets events only between those two calls.
 */
package com.altavio.modules.view.teacher.school.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavio.R
import com.altavio.base.BaseSupportFragment
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.cache.UserCache
import com.altavio.modules.event.SchoolTeacherQuitSchoolEvent
import com.altavio.modules.event.SchoolTeacherSendApplyDemoSuccessEvent
import com.altavio.modules.event.SchoolTeacherSendJoinSchoolApplicationSuccessEvent
import com.altavio.modules.network.DataCallback
import com.altavio.modules.pojo.org.School
import com.altavio.modules.pojo.school.response.MySchoolResponse
import com.altavio.modules.service.SchoolService
import com.altavio.modules.view.common.url.EtuWebsiteActivity
import com.altavio.modules.view.parent.scan.activity.ScanTeacherActivity
import com.altavio.modules.view.teacher.school.activity.CreateSchoolWebActivity
import com.altavio.modules.view.teacher.school.activity.JoinSchoolApplicationActivity
import com.altavio.modules.view.teacher.school.activity.SchoolEmptyActivity
import com.altavio.modules.view.teacher.school.activity.SwitchSchoolActivity
import com.altavio.modules.view.teacher.school.adapter.SchoolMineAdapter
import com.altavio.utils.DensityUtil
import com.altavio.utils.LetuUtils
import com.altavio.utils.StringUtils
import com.altavio.utils.dialog.EtuDialog
import com.altavio.utils.statistic.statisticCountEvent
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.school_mine_list_layout.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Response

class SchoolMineListFragment : BaseSupportFragment() {

    /**
     * Assigned only in initView, and loadData's success callback writes to it; if a load completed
     * before initView ran, that access would throw UninitializedPropertyAccessException.
     */
    lateinit var adapter: SchoolMineAdapter
    /**
     * This subscriber and the two below run on the main thread and ignore their payload: each just
     * re-fetches the whole list so it reflects the quit, the sent application or the demo request.
     */
    @Suppress("UNUSED_PARAMETER")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQuitSchoolSuccess(event: SchoolTeacherQuitSchoolEvent) {
        loadData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendJoinSchoolApplicationSuccess(event: SchoolTeacherSendJoinSchoolApplicationSuccessEvent) {
        loadData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendApplyDemoSuccess(event: SchoolTeacherSendApplyDemoSuccessEvent) {
        loadData()
    }

    override fun getLayout(): Int {
        return R.layout.school_mine_list_layout
    }

    override fun onCreateView(container: View, bundle: Bundle?) {
        // The view hook can run again for the same fragment instance while it is still registered,
        // and EventBus refuses a second register of the same subscriber, so registration is
        // skipped when already done.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        // Unregistering here pairs with the register in onCreateView, so events stop reaching the
        // fragment only when it is destroyed, not when its view goes away.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // initView must come first, because it creates the adapter that loadData's success
        // callback fills.
        initView()
        loadData()
    }

    fun initView() {
        schoolMineListSrlRefresh.setColorSchemeColors(ContextCompat.getColor(requireContext(), R.color.baseColor))
        schoolMineListSrlRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadData()
            }
        })
        schoolMineListRvList.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        schoolMineListRvList.addItemDecoration(VerticalDividerItemDecoration.Builder(activity)
                .color(Color.parseColor("#e6e7e6"))
                .size(DensityUtil.dip2px(activity, 1f))
                .build())

        // Starts empty; loadData later swaps in the fetched schools with replaceData.
        adapter = SchoolMineAdapter(arrayListOf())
        adapter.bindToRecyclerView(schoolMineListRvList)
        adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
                // The cast assumes every item in the adapter is a School, which holds as long as
                // only loadData supplies the data.
                val school = adapter.getItem(i) as School
                // A blank status marks a school the teacher already belongs to. For example, if
                // the current school id is 7, tapping school 7 does nothing, while tapping school
                // 9 asks to switch.
                if (StringUtils.isEmpty(school.status)) {
                    if (school.id != UserCache.THIS.getCurrentSchoolId()) {
                        confirmSwitchSchoolDialog(school)
                    }
                } else {
                    // Status values other than the three listed fall through silently, and
                    // "pending" is a deliberate no-op.
                    when (school.status) {
                        "expired" -> {
                            handleExpiredItemClick(school)
                        }
                        "rejected" -> {
                            handleRejectedItemClick(school)
                        }
                        "pending" -> {
                        }
                    }
                }
            }

        }

        createSchoolBtn.setOnClickListener {
            // Drops rapid repeat taps so the create page is not opened twice.
            if (LetuUtils.isFastClick()) {
                return@setOnClickListener
            }
            activity?.run {
                // Only the analytics position depends on the host activity; any other host logs
                // nothing but still opens the create page.
                when {
                    context is SwitchSchoolActivity -> {
                        this@SchoolMineListFragment.statisticCountEvent("createNewSchool_click", "position", "SwitchSchool")
                    }
                    context is SchoolEmptyActivity -> {
                        this@SchoolMineListFragment.statisticCountEvent("createNewSchool_click", "position", "new_user_index")
                    }
                    else -> {
                    }
                }
                CreateSchoolWebActivity.start(this)
            }
        }

        linkText.setOnClickListener {
            if (LetuUtils.isFastClick()) {
                return@setOnClickListener
            }
            // Skipped when the fragment is detached; otherwise the tap is logged and the website
            // page opens.
            activity?.run {
                this@SchoolMineListFragment.statisticCountEvent("learnamRhinoDo_click")
                EtuWebsiteActivity.start(this)
            }
        }
    }

    //确认切换学校
    private fun confirmSwitchSchoolDialog(school: School) {
        // With no host activity there is nothing to build the dialog on, so the tap is ignored.
        activity?.run {
            val builder = EtuDialog.Builder(this)
            builder.content(R.string.hint_confirm_switch_school)
            builder.positiveText(R.string.hint_confirm)
            builder.onPositive(object : EtuDialog.EtuDialogButtonClickListener {
                override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                    // Starts the request before dismissing; the request keeps its own loading
                    // dialog until it answers.
                    switchSchool(school.id)
                    dialog.dismiss()
                }
            })
            builder.negativeText(R.string.cancel)
            builder.show()
        }
    }

    //切换学校
    private fun switchSchool(schoolId: Int) {
        // Records the chosen school on the server. The loading dialog opens on subscribe and
        // closes on either outcome, and bindToLifecycle ends the subscription with the fragment's
        // lifecycle.
        SchoolService.THIS.updateLastSchool(schoolId)
                .compose(bindToLifecycle())
                .subscribe(object : DataCallback<Any>() {
                    override fun onSubscribe(disposable: Disposable) {
                        showLoadingDialog()
                    }

                    override fun successful(t: Any, response: Response<*>) {
                        // The teacher role is reapplied with the new school id only after the
                        // server accepts the change; on failure the current school stays and the
                        // message is toasted.
                        LetuUtils.switchAppRole(activity, "TEACHER", schoolId)
                        dismissDialog()
                    }

                    override fun failed(message: String, call: Call<Any>) {
                        dismissDialog()
                        showToast(message)
                    }
                })
    }

    /**
     * Opens the join application screen for the same school, passing its id under the "school_id"
     * key.
     */
    private fun reApply(item: School) {
        val intent = Intent(activity, JoinSchoolApplicationActivity::class.java)
        intent.putExtra("school_id", item.id)
        startActivity(intent)
    }

    private fun deleteApply(item: School) {
        // Deletes the pending application for this school, then reloads on success so the row
        // disappears; on failure the list is left as it is and the message is shown.
        SchoolService.THIS.deleteJoinSchoolApplying(item.id)
                .compose(bindToLifecycle())
                .subscribe(object : DataCallback<okhttp3.ResponseBody>() {
                    override fun onSubscribe(disposable: Disposable) {
                        showLoadingDialog()
                    }

                    override fun successful(t: okhttp3.ResponseBody, response: Response<*>) {
                        dismissDialog()
                        showToast(getString(R.string.hint_delete_success))
                        loadData()
                    }

                    override fun failed(message: String, call: Call<okhttp3.ResponseBody>) {
                        dismissDialog()
                        showToast(message)
                    }
                })
    }

    private fun showDeleteApplyDialog(school: School) {
        activity?.run {
            val builder = EtuDialog.Builder(this)
            val content = getString(R.string.hint_delete_apply_content)
            builder.content(content)
            builder.positiveText(R.string.confirm)
            builder.onPositive(object : EtuDialog.EtuDialogButtonClickListener {
                override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                    // The dialog closes before the request starts, so the loading dialog shown in
                    // deleteApply is the only one visible.
                    dialog.dismiss()
                    deleteApply(school)
                }
            })
            builder.negativeText(R.string.cancel)
            builder.show()
        }
    }

    private fun handleRejectedItemClick(item: School) {
        activity?.run {
            val builder = EtuDialog.Builder(this)
            builder.title(R.string.tip)
            // An empty reason gets a fixed message; otherwise the reason is inserted into the
            // formatted string.
            if (StringUtils.isEmpty(item.reject_reason)) {
                builder.content(R.string.hint_school_rejected_reason_is_empty)
            } else {
                val content = getString(R.string.hint_school_rejected_reason, item.reject_reason)
                builder.content(content)
            }
            builder.positiveText(R.string.ok)
            builder.onPositive(object : EtuDialog.EtuDialogButtonClickListener {
                override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                    dialog.dismiss()
                }
            })
            builder.show()
        }

    }

    /**
     * The only button leads to the scan screen, where the teacher can join a school again.
     */
    private fun handleExpiredItemClick(item: School) {
        activity?.run {
            val builder = EtuDialog.Builder(this)
            builder.title(R.string.tip)
            builder.content(R.string.hint_school_expired_reason)
            builder.positiveText(R.string.hint_scan_join_school)
            builder.onPositive(object : EtuDialog.EtuDialogButtonClickListener {
                override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                    dialog.dismiss()
                    val intent = Intent(activity, ScanTeacherActivity::class.java)
                    this@SchoolMineListFragment.startActivity(intent)
                }

            })
            builder.show()
        }

    }

    /**
     * Fetches the school list and maps the response to a list of School through MySchoolsFunction.
     * The refresh spinner turns on at subscribe and off in both callbacks, so it never stays
     * spinning after an answer.
     */
    fun loadData() {
        SchoolService.THIS.mySchool
                .map(MySchoolResponse.MySchoolsFunction())
                .compose(bindToLifecycle())
                .subscribe(object : DataCallback<MutableList<School>>() {
                    override fun onSubscribe(disposable: Disposable) {
                        schoolMineListSrlRefresh.isRefreshing = true
                    }

                    override fun successful(t: MutableList<School>, response: Response<*>) {
                        schoolMineListSrlRefresh.isRefreshing = false
                        // An empty result does not clear the adapter; the old rows are only hidden
                        // behind the empty panel until a non-empty load replaces them.
                        if (t.isEmpty()) {
                            showEmpty()
                        } else {
                            hideEmpty()
                            // Replaces the whole list instead of appending, so rows for schools
                            // that were removed disappear.
                            adapter.replaceData(t)
                        }
                    }

                    // On failure the current view, list or empty panel, is left unchanged and only
                    // the message is shown.
                    override fun failed(message: String, call: Call<MutableList<School>>) {
                        schoolMineListSrlRefresh.isRefreshing = false
                        showToast(message)
                    }

                })
    }

    /**
     * Runs after every empty load; setting the click listener again each time replaces the earlier
     * one, so taps are not handled twice.
     */
    fun showEmpty() {
        emptyLayout.visibility = View.VISIBLE
        schoolMineListRvList.visibility = View.GONE
        // The greeting is formatted with the name from the cached profile in OrgCache.
        emptyTextView.text = getString(R.string.hint_welcome_to_amrhino, OrgCache.THIS.myProfile.name)
        scanBtn.setOnClickListener {
            if (LetuUtils.isFastClick()) {
                return@setOnClickListener
            }
            statisticCountEvent("scanToJoin_click", "position", "new_user_index")
            val intent = Intent(activity, ScanTeacherActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Undoes showEmpty; the scan button keeps its listener but is hidden along with the panel.
     */
    fun hideEmpty() {
        emptyLayout.visibility = View.GONE
        schoolMineListRvList.visibility = View.VISIBLE
    }
}
