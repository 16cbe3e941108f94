/*
 * Shows the details of one absence request, identified by an id passed in the launch Intent, and
 * lets the current user act on it. onCreateView reads the id, then loadData fetches the absence
 * and, from its creator and user ids, a user relation. The results are kept in
 * mAbsenceDetailResponse and mUserRelation, and initAbsenceView reads both to draw the status, the
 * detail rows, a timeline of up to three steps and role-dependent buttons. Cancel, approve,
 * disapprove and pull-to-refresh all finish by calling loadData again. A "cache.user.refresh"
 * EventBus message redraws the page from the stored response without a new request.
 */
package com.altavio.modules.view.common.absence.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.altavio.MainApplication
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.common.EventMessage
import com.altavio.constant.C
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.network.DataCallback
import com.altavio.modules.network.response.AbsenceDetailResponse
import com.altavio.modules.pojo.absence.response.Absence
import com.altavio.modules.pojo.lesson.response.Lesson
import com.altavio.modules.pojo.org.UserRelation
import com.altavio.modules.service.AbsenceService
import com.altavio.modules.service.UserRelationService
import com.altavio.modules.service.UserService
import com.altavio.utils.DateTimeUtils
import com.altavio.utils.DensityUtil
import com.altavio.utils.LetuUtils
import com.altavio.utils.StringUtils
import com.altavio.utils.dialog.EtuDialog
import com.altavio.views.BorderTextView
import com.altavio.views.CommonEmptyView

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Response

//请假详情页面
class AbsenceDetailActivity : BaseHeadActivity(), SwipeRefreshLayout.OnRefreshListener {
    //获取传入的数据
    private var mAbsenceId: Int = 0
    //接口数据的返回内容
    private var mAbsenceDetailResponse: AbsenceDetailResponse? = null
    //关联关系
    private var mUserRelation: UserRelation? = null
    //不同请假状态的字体色
    private val mAbsenceColorMap = HashMap<String, String>()

    /**
     * Keys are the status names that initAbsenceView looks up. Each value is a colour string
     * passed to Color.parseColor when the status label is drawn.
     */
    init {
        mAbsenceColorMap.put("outdated", "#cccccc")
        mAbsenceColorMap.put("canceled", "#cccccc")
        mAbsenceColorMap.put("disapproved", "#f98277")
        mAbsenceColorMap.put("approved", "#53a833")
        mAbsenceColorMap.put("pending", "#f6a632")
    }

    /**
     * Delivered on the main thread because it changes views directly. It must be registered in
     * onCreateView and unregistered in onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun userCacheRefresh(eventMessage: EventMessage<*>) {
        // Other actions on the same bus are ignored. If the event arrives before loadData has
        // stored a response, absence is null and initAbsenceView returns without drawing anything.
        if ("cache.user.refresh" == eventMessage.action) {//用户缓存数据有更新，修改界面的显示内容
            //头像，姓名，关联关系
            val absence = mAbsenceDetailResponse?.absence
            // Redraws from the stored response so that names and avatars from the refreshed user
            // cache replace missing entries. It also rebuilds the timeline and re-attaches the
            // button listeners.
            initAbsenceView(absence, mAbsenceDetailResponse?.lesson)
        }
    }

    override fun getHeadTitle(): Int {
        return R.string.absence_detail_title
    }

    override fun getLayout(): Int {
        return R.layout.absence_detail_layout
    }

    companion object {

        /**
         * 打开请假详情页
         */
        fun openAbsenceDetailActivity(context: Context, absenceId: Int) {
            // Callers only need a Context and the absence id. The extra key must match the one
            // read in initData.
            context.startActivity(getOpenAbsenceDetailActivityIntent(context, absenceId))
        }

        /**
         * 获取打开请假详情页的Intent
         */
        fun getOpenAbsenceDetailActivityIntent(context: Context, absenceId: Int): Intent {
            val intent = Intent(context, AbsenceDetailActivity::class.java)
            // The id is read back under the same key in initData. A missing extra comes back as 0,
            // which onCreateView treats as invalid.
            intent.putExtra("absence_id", absenceId)
            return intent
        }
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        //订阅用户缓存刷新事件，用户数据更新后刷新界面
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        EventBus.getDefault().register(this)


        // initData must run before the id check, because mAbsenceId keeps its field default of 0
        // until it is read from the Intent.
        initData()
        // 0 is the fallback from getIntExtra when no id was passed. The page shows a toast and
        // closes before any view setup or network call.
        if (mAbsenceId == 0) {
            showToast(getString(R.string.hint_get_data_failure))
            finish()
            return
        }
        // Listeners are set before loadData so that the refresh spinner exists when onSubscribe
        // turns it on.
        initView()
        loadData()
    }

    /**
     * 获取请假数据
     */
    private fun loadData() {
        //请求该请假的详情
        AbsenceService.getAbsenceById(mAbsenceId)
            .flatMap(object : Function<AbsenceDetailResponse, Observable<List<UserRelation>>> {
                //获取关联关系
                @Throws(Exception::class)
                override fun apply(absence: AbsenceDetailResponse): Observable<List<UserRelation>> {
                    // Stores the detail as a side effect on the io thread, before the relation
                    // request runs. successful later reads this field instead of receiving the
                    // detail directly.
                    mAbsenceDetailResponse = absence
                    // The relation is looked up between the creator and the absent user. Only the
                    // first returned relation is used, for the name suffix in the timeline.
                    return UserRelationService.THIS.getUserRelationByKityAndMe(absence.absence?.created_by, absence.absence?.user_id)
                }
            }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose<List<UserRelation>>(bindToLifecycle<List<UserRelation>>())
            .subscribe(object : DataCallback<List<UserRelation>>() {
                // Shows the pull-to-refresh spinner for both the first load and manual refreshes.
                override fun onSubscribe(disposable: Disposable) {
                    super.onSubscribe(disposable)
                    findViewById<SwipeRefreshLayout>(R.id.refreshLayout)?.isRefreshing = true
                }

                // Runs on the main thread because of observeOn. Note that only the relation list
                // arrives here, and the absence detail comes from mAbsenceDetailResponse.
                override fun successful(data: List<UserRelation>?, response: Response<*>) {//请求缓存用户数据
                    findViewById<SwipeRefreshLayout>(R.id.refreshLayout)?.isRefreshing = false
                    // With a null or empty list, mUserRelation keeps whatever value an earlier
                    // load set, which starts out as null.
                    if (data != null && !data.isEmpty()) {
                        mUserRelation = data!![0]
                    }

                    // Restores the content in case an earlier failed load had swapped in the empty
                    // view.
                    findViewById<RelativeLayout>(R.id.container).visibility = View.VISIBLE
                    findViewById<CommonEmptyView>(R.id.commonEmptyView).visibility = View.GONE
                    //更新界面
                    initAbsenceView(mAbsenceDetailResponse?.absence, mAbsenceDetailResponse?.lesson)
                    //请求用户缓存(创建者，请假学生，审核人，取消人)
                    loadUserCache()
                }

                // A failure in either chained request ends up here. The content is hidden and
                // replaced by the empty view.
                override fun failed(message: String, call: Call<List<UserRelation>>) {
                    findViewById<SwipeRefreshLayout>(R.id.refreshLayout)?.isRefreshing = false
                    findViewById<RelativeLayout>(R.id.container).visibility = View.GONE
                    findViewById<CommonEmptyView>(R.id.commonEmptyView).visibility = View.VISIBLE
                    findViewById<CommonEmptyView>(R.id.commonEmptyView).showEmpty(getString(R.string.absence_detail_empty), R.mipmap.icon_empty_bulletin)
                    showToast(message)
                }
            })
    }

    /**
     * 更新用户缓存
     */
    private fun loadUserCache() {
        // Does nothing until a detail has loaded. It collects the four people the page may name:
        // the student, the creator, the reviewer and the canceller.
        mAbsenceDetailResponse?.absence?.let {
            var userIds = ArrayList<Int>()
            userIds.add(it.user_id)
            userIds.add(it.created_by)
            // reviewed_by and canceled_by are still added when unset, which means 0, and
            // duplicates such as user_id equal to created_by are not removed.
            userIds.add(it.reviewed_by)
            userIds.add(it.canceled_by)
            UserService.THIS.updateUserCache(userIds)
        }
    }

    private fun initData() {
        // The key must match the one used in getOpenAbsenceDetailActivityIntent.
        mAbsenceId = intent.getIntExtra("absence_id", 0)
    }

    private fun initView() {
        //设置toolbar
        toolbar.navigationIcon = ContextCompat.getDrawable(this@AbsenceDetailActivity, R.mipmap.icon_return)
        // The navigation icon just closes the page, the same as back.
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        // onRefresh reruns the whole loadData chain.
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setColorSchemeColors(ContextCompat.getColor(this@AbsenceDetailActivity, R.color.baseColor))
    }

    /**
     * 设置界面
     */
    private fun initAbsenceView(absence: Absence?, lesson: Lesson?) {
        // Guards against a redraw from userCacheRefresh before any data has loaded.
        if (absence == null) {
            return
        }
        //头像昵称
        val userCacheById = OrgCache.THIS.getUserCacheById(absence.user_id)
        // When the student is not in the cache, the avatar and name are hidden but keep their
        // layout space (INVISIBLE). A later cache refresh event fills them in.
        if (userCacheById == null) {
            findViewById<ImageView>(R.id.childAvatar).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.childName).visibility = View.INVISIBLE
        } else {
            userCacheById.displayUserAvatar(findViewById<ImageView>(R.id.childAvatar))
            findViewById<TextView>(R.id.childName).text = userCacheById.getChildName()
        }
        //当前状态
        if (absence.isOutDated()) {
            findViewById<TextView>(R.id.absenceStatus).text = getString(R.string.absence_detail_status_outdated)
            findViewById<TextView>(R.id.absenceStatus).setTextColor(Color.parseColor(mAbsenceColorMap.get("outdated")))
        } else if (StringUtils.isNotEmpty(absence.canceled_at)) {
            findViewById<TextView>(R.id.absenceStatus).text = getString(R.string.absence_detail_status_canceled)
            findViewById<TextView>(R.id.absenceStatus).setTextColor(Color.parseColor(mAbsenceColorMap.get("canceled")))
        } else if ("disapproved" == absence.status) {
            findViewById<TextView>(R.id.absenceStatus).text = getString(R.string.absence_detail_status_disapproved)
            findViewById<TextView>(R.id.absenceStatus).setTextColor(Color.parseColor(mAbsenceColorMap.get("disapproved")))
        } else if ("approved" == absence.status) {
            findViewById<TextView>(R.id.absenceStatus).text = getString(R.string.absence_detail_status_approved)
            findViewById<TextView>(R.id.absenceStatus).setTextColor(Color.parseColor(mAbsenceColorMap.get("approved")))
        } else {
            findViewById<TextView>(R.id.absenceStatus).text = getString(R.string.absence_detail_status_pending)
            findViewById<TextView>(R.id.absenceStatus).setTextColor(Color.parseColor(mAbsenceColorMap.get("pending")))
        }
        //详情
        when (absence.obj_label) {
            "normal" -> {
                findViewById<TextView>(R.id.info1Hint).text = getString(R.string.absence_detail_hint_date_start)
                findViewById<TextView>(R.id.info1Content).text = DateTimeUtils.getAbsenceDetailBeginOrEndAtTime(absence.begin_at)

                findViewById<TextView>(R.id.info2Hint).text = getString(R.string.absence_detail_hint_date_end)
                findViewById<TextView>(R.id.info2Content).text = DateTimeUtils.getAbsenceDetailBeginOrEndAtTime(absence.end_at)

                findViewById<TextView>(R.id.info3Hint).text = getString(R.string.absence_detail_hint_type)
                findViewById<TextView>(R.id.info3Content).maxLines = 1
                findViewById<TextView>(R.id.info3Content).ellipsize = TextUtils.TruncateAt.END
                // type and sub_type are used as keys into the constant text arrays, and the two
                // looked-up strings are joined with "·".
                findViewById<TextView>(R.id.info3Content).text = LetuUtils.getStringResource(C.AbsenceType.TYPE_TEXT_ARRAY.get(absence.type)) +
                        "·" +
                        LetuUtils.getStringResource(C.AbsenceAffairType.TYPE_TEXT_ARRAY.get(absence.sub_type))

                // Made visible again because an earlier redraw of a "lesson" absence would have
                // hidden this row.
                findViewById<LinearLayout>(R.id.info4Container).visibility = View.VISIBLE
                findViewById<TextView>(R.id.info4Hint).text = getString(R.string.absence_detail_hint_remark)
                findViewById<TextView>(R.id.info4Content).maxLines = 2
                findViewById<TextView>(R.id.info4Content).ellipsize = TextUtils.TruncateAt.END
                findViewById<TextView>(R.id.info4Content).text = absence.reason
            }

            "lesson" -> {
                findViewById<TextView>(R.id.info1Hint).text = getString(R.string.absence_detail_lesson_hint_time)
                // A lesson absence shows a single "begin - end" range in the first row.
                findViewById<TextView>(R.id.info1Content).text = DateTimeUtils.getAbsenceDetailBeginOrEndAtTime(absence.begin_at) + " - " + DateTimeUtils.getAbsenceDetailBeginOrEndAtTime(absence.end_at)

                findViewById<TextView>(R.id.info2Hint).text = getString(R.string.absence_detail_lesson_hint_name)
                // lesson can be null in the response, and then the row text is set to null.
                findViewById<TextView>(R.id.info2Content).text = lesson?.title

                findViewById<TextView>(R.id.info3Hint).text = getString(R.string.absence_detail_lesson_hint_reason)
                findViewById<TextView>(R.id.info3Content).maxLines = 2
                findViewById<TextView>(R.id.info3Content).ellipsize = TextUtils.TruncateAt.END
                findViewById<TextView>(R.id.info3Content).text = absence.reason

                findViewById<LinearLayout>(R.id.info4Container).visibility = View.GONE
            }
        }
        //进度
        addPendingTimeline(absence)
        addApproveTimeline(absence)
        addCancelTimeline(absence)
        // Requests a redraw of the timeline container after its children changed.
        findViewById<LinearLayout>(R.id.timelineContainer).invalidate()

        //底部按钮
        findViewById<BorderTextView>(R.id.btnCancel).visibility = if (showCancelButton()) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.btnApprove).visibility = if (showApproveButton()) View.VISIBLE else View.GONE
        findViewById<BorderTextView>(R.id.btnDisapprove).visibility = if (showApproveButton()) View.VISIBLE else View.GONE
        // Listeners are replaced on every redraw, so repeated calls do not stack handlers.
        findViewById<BorderTextView>(R.id.btnCancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // isFastClick drops rapid repeat taps so the action runs once.
                if (LetuUtils.isFastClick()) {
                    return
                }
                onCancel()
            }
        })
        findViewById<TextView>(R.id.btnApprove).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (LetuUtils.isFastClick()) {
                    return
                }
                onApprove()
            }
        })
        findViewById<BorderTextView>(R.id.btnDisapprove).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (LetuUtils.isFastClick()) {
                    return
                }
                onDisapprove()
            }
        })

    }

    /**
     * 提交申请进度
     */
    private fun addPendingTimeline(absence: Absence) {
        // Each call inflates a new row. The five child views are found on it by id, and the layout
        // must define all of them or the casts fail.
        var timelineItem = getTimelineItem()
        var timelineTopLine: View = timelineItem.findViewById<View>(R.id.timelineTopLine) as View
        var timelineBottomLine: View = timelineItem.findViewById<View>(R.id.timelineBottomLine) as View
        var timelineCircle: ImageView = timelineItem.findViewById<View>(R.id.timelineCircle) as ImageView
        var timelineTextTop: TextView = timelineItem.findViewById<View>(R.id.timelineTextTop) as TextView
        var timelineTextBottom: TextView = timelineItem.findViewById<View>(R.id.timelineTextBottom) as TextView

        //第一项，1、不显示顶部线条，2.圆点等待中，3.底部线条看情况

        timelineTopLine.visibility = View.INVISIBLE

        timelineCircle.visibility = View.VISIBLE
        // A new oval is built for every row, so rows never share drawable state.
        timelineCircle.background = getTimelineCircleBackground("#f5a623")

        // The line below is drawn only when a review or cancel step follows, so the steps connect
        // visually.
        timelineBottomLine.visibility = if (StringUtils.isNotEmpty(absence?.reviewed_at) || StringUtils.isNotEmpty(absence?.canceled_at)) View.VISIBLE else View.INVISIBLE

        //显示内容为xxx，提交请假申请
        val userCacheById = OrgCache.THIS.getUserCacheById(absence.created_by)
        if (userCacheById != null) {
            // Appends the relation in parentheses when there is one. For example, name "Name" with
            // relation "Rel" gives "Name(Rel)", and with no relation it gives just "Name".
            val name = if (StringUtils.isEmpty(mUserRelation?.relation_name)) userCacheById.name else (userCacheById.name + "(" + mUserRelation?.relation_name + ")")
            timelineTextTop.text = String.format(getString(R.string.absence_detail_submit_absence), name)
        }
        // The colour is set even when the creator is missing from the cache. In that case the text
        // stays as the layout's default.
        timelineTextTop.setTextColor(Color.parseColor("#757575"))
        timelineTextTop.visibility = View.VISIBLE

        //时间
        timelineTextBottom.text = DateTimeUtils.getBeginOrEndAtTime(absence.created_at)
        timelineTextBottom.setTextColor(Color.parseColor("#757575"))
        timelineTextBottom.visibility = View.VISIBLE

        // Clearing here makes a redraw replace the earlier rows instead of adding to them.
        findViewById<LinearLayout>(R.id.timelineContainer).removeAllViews()
        findViewById<LinearLayout>(R.id.timelineContainer).addView(timelineItem)
    }

    /**
     * 显示审批状态
     */
    private fun addApproveTimeline(absence: Absence) {
        // The row is inflated even when there is no review. It is only added to the container
        // inside the check below.
        var timelineItem = getTimelineItem()
        var timelineTopLine: View = timelineItem.findViewById<View>(R.id.timelineTopLine) as View
        var timelineBottomLine: View = timelineItem.findViewById<View>(R.id.timelineBottomLine) as View
        var timelineCircle: ImageView = timelineItem.findViewById<View>(R.id.timelineCircle) as ImageView
        var timelineTextTop: TextView = timelineItem.findViewById<View>(R.id.timelineTextTop) as TextView
        var timelineTextBottom: TextView = timelineItem.findViewById<View>(R.id.timelineTextBottom) as TextView

        //如果没有审核的数据就不添加该界面
        if (StringUtils.isNotEmpty(absence?.reviewed_at)) {
            //无最后更新时间
            //根据不同的状态显示不同的内容
            val itemColor = if ("disapproved" == absence?.status) "#f88175" else "#53a833"

            // A reviewed_by of 0 means no reviewing user, and the system-approval text is used
            // instead.
            val itemContent = if (absence.reviewed_by != 0) {
                //取审核人昵称
                val userCacheById = OrgCache.THIS.getUserCacheById(absence.reviewed_by)
                // A rejection shows the rejection label on one line and "reviewer:opinion" on the
                // next. The opinion is the reason sent from onDisapprove.
                if ("disapproved" == absence.status) {//驳回
                    //要显示驳回理由
                    getString(R.string.absence_detail_disapprove) + "\n" + userCacheById?.name + ":" + absence.opinion
                } else {//准假
                    String.format(getString(R.string.absence_detail_approve_by), userCacheById?.name)
                }
            } else {
                getString(R.string.absence_detail_approve_by_system)
            }

            // A review always follows the submit step, so the line above is shown.
            timelineTopLine.visibility = View.VISIBLE
            // The line below continues only when a cancel step follows.
            timelineBottomLine.visibility = if (StringUtils.isNotEmpty(absence?.canceled_at)) View.VISIBLE else View.INVISIBLE


            timelineCircle.visibility = View.VISIBLE
            timelineCircle.background = getTimelineCircleBackground(itemColor)


            timelineTextTop.text = itemContent
            timelineTextTop.setTextColor(Color.parseColor(itemColor))
            timelineTextTop.visibility = View.VISIBLE

            // The review step has no time line.
            timelineTextBottom.visibility = View.GONE
            findViewById<LinearLayout>(R.id.timelineContainer).addView(timelineItem)
        }

    }

    /**
     * 展示请假撤销状态
     */
    private fun addCancelTimeline(absence: Absence) {
        // As in addApproveTimeline, the row is inflated first and added only if the absence was
        // cancelled.
        var timelineItem = getTimelineItem()
        var timelineTopLine: View = timelineItem.findViewById<View>(R.id.timelineTopLine) as View
        var timelineBottomLine: View = timelineItem.findViewById<View>(R.id.timelineBottomLine) as View
        var timelineCircle: ImageView = timelineItem.findViewById<View>(R.id.timelineCircle) as ImageView
        var timelineTextTop: TextView = timelineItem.findViewById<View>(R.id.timelineTextTop) as TextView
        var timelineTextBottom: TextView = timelineItem.findViewById<View>(R.id.timelineTextBottom) as TextView

        //如果没有撤销的数据就不添加该界面
        if (StringUtils.isNotEmpty(absence?.canceled_at)) {
            //最后一项，显示顶部线条，底部不显示线条

            //显示内容为xxx取消请假
            val userCacheById = OrgCache.THIS.getUserCacheById(absence.canceled_by)
            // Stays empty when the canceller is not in the cache, so the step shows with no text
            // until a cache refresh redraws it.
            var itemContent = ""

            if (userCacheById != null) {
                // Uses the same relation suffix as the submit step, taken from mUserRelation.
                val name = if (StringUtils.isEmpty(mUserRelation?.relation_name)) userCacheById.name else (userCacheById.name + "(" + mUserRelation?.relation_name + ")")
                itemContent = String.format(getString(R.string.absence_detail_canceled_by), name)
            }

            timelineTopLine.visibility = View.VISIBLE
            // This is always the last step, so it has no line below.
            timelineBottomLine.visibility = View.INVISIBLE

            timelineCircle.visibility = View.VISIBLE
            timelineCircle.background = getTimelineCircleBackground("#4990e2")


            timelineTextTop.text = itemContent
            timelineTextTop.setTextColor(Color.parseColor("#757575"))
            timelineTextTop.visibility = View.VISIBLE

            // Shows the cancel time, formatted the same way as the submit time.
            timelineTextBottom.visibility = View.VISIBLE
            //时间
            timelineTextBottom.text = DateTimeUtils.getBeginOrEndAtTime(absence.canceled_at)
            timelineTextBottom.setTextColor(Color.parseColor("#757575"))

            // Added after the submit row and any review row.
            findViewById<LinearLayout>(R.id.timelineContainer).addView(timelineItem)
        }

    }

    /**
     * 拿到进度的item
     */
    private fun getTimelineItem(): LinearLayout {
        // Inflated with no parent, so the layout_ attributes on the root element only apply once
        // the row is added to the timeline container.
        return LayoutInflater.from(this).inflate(R.layout.absence_detail_timeline_layout, null) as LinearLayout
    }

    /**
     * 拿到circle的背景
     */
    private fun getTimelineCircleBackground(colorString: String): GradientDrawable {
        // Builds a filled oval of 12dp by 12dp in the given colour.
        var gradientDrawable = GradientDrawable()
        gradientDrawable.shape = GradientDrawable.OVAL
        // The size is converted from dp to pixels so that it matches across screen densities.
        gradientDrawable.setSize(DensityUtil.dip2px(this, 12f), DensityUtil.dip2px(this, 12f))
        gradientDrawable.setColor(Color.parseColor(colorString))
        return gradientDrawable
    }

    /**
     * 显示撤销按钮
     */
    private fun showCancelButton(): Boolean {
        //(当人员为家长时)
        //a.课程请假，返回false
        //b.其他，未过期且未撤销时显示，否则不显示
        if (LetuUtils.isCurrentBuildRoleParent()) {
            // Parents cannot cancel lesson absences.
            if ("lesson" == mAbsenceDetailResponse?.absence?.obj_label) {
                return false
            } else {
                // The absence must exist, must not be outdated and must not already be cancelled.
                // An approved or disapproved absence still passes this check.
                if (mAbsenceDetailResponse?.absence != null && !mAbsenceDetailResponse!!.absence!!.isOutDated() &&
                    StringUtils.isEmpty(mAbsenceDetailResponse?.absence?.canceled_at)
                )
                    return true
            }
            // This is reached when the absence is missing, outdated or already cancelled.
            return false
        }
        // Roles other than parent never get the cancel button.
        return false
    }

    /**
     * 显示准假按钮
     */
    private fun showApproveButton(): Boolean {
        //(当判断的人员为老师时)
        //审核时间为空,取消时间为空,未过期
        if (LetuUtils.isCurrentBuildRoleTeacher()) {
            // Not yet reviewed, not cancelled and not outdated. The null check comes before the !!
            // dereference, so a missing absence returns false.
            if (StringUtils.isEmpty(mAbsenceDetailResponse?.absence?.reviewed_at)
                && StringUtils.isEmpty(mAbsenceDetailResponse?.absence?.canceled_at)
                && mAbsenceDetailResponse?.absence != null && !mAbsenceDetailResponse!!.absence!!.isOutDated()
            )
                return true
            return false
        }
        // Roles other than teacher never see approve or disapprove.
        return false
    }

    /**
     * 下拉
     */
    override fun onRefresh() {
        // A pull runs the full detail and relation load again.
        loadData()
    }

    /**
     * 处理撤销
     */
    private fun onCancel() {
        // Asks for confirmation first. The request is only sent from the positive button.
        EtuDialog.Builder(this)
            .content(R.string.absence_parent_history_cancel_absence_hint)
            .positiveText(getString(R.string.ok))
            .onPositive(object : EtuDialog.EtuDialogButtonClickListener {
                override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                    // The confirmation dialog is closed before the loading dialog opens.
                    dialog.dismiss()
                    //去做撤销

                    showLoadingDialog()
                    // The request is subscribed with no scheduler set here and no lifecycle
                    // binding.
                    AbsenceService.cancelAbsence(mAbsenceId).subscribe(object : DataCallback<Absence?>() {
                        // Reloads after a successful cancel so that the status, the new cancel
                        // step and the hidden button appear.
                        override fun successful(absence: Absence?, response: Response<*>) {
                            dismissDialog()
                            showToast(getString(R.string.cancel_success))
                            loadData()
                        }

                        // On failure the page stays as it was, and the server message is shown.
                        override fun failed(message: String, call: Call<Absence?>) {
                            dismissDialog()
                            showToast(message)
                        }
                    })

                }
            })
            .negativeText(getString(R.string.cancel))
            .show()
    }

    /**
     * 准假
     */
    private fun onApprove() {
        // Approval is sent with an empty opinion.
        showLoadingDialog()
        AbsenceService.handleAbsence(mAbsenceId, "approved", "").subscribe(object : DataCallback<Absence>() {
            // The reload redraws the status and review step and hides the approve and disapprove
            // buttons.
            override fun successful(absence: Absence, response: Response<*>) {
                dismissDialog()
                //重新加载界面内容
                loadData()
            }

            // On failure the buttons stay visible, so the teacher can try again.
            override fun failed(message: String, call: Call<Absence>) {
                dismissDialog()
                showToast(message)
            }
        })
    }

    /**
     * 驳回
     */
    private fun onDisapprove() {
        // Wraps the reason dialog in an Observable. The positive button emits the reason, and
        // flatMap turns it into the disapprove request.
        Observable.create(object : ObservableOnSubscribe<String> {
            override fun subscribe(observableEmitter: ObservableEmitter<String>) {
                val builder = EtuDialog.Builder(this@AbsenceDetailActivity)
                builder.negativeText(R.string.cancel)
                builder.positiveText(R.string.ok)
                builder.inputHint(MainApplication.getInstance().getString(R.string.absence_detail_action_disapprove_hint))

                // Cancelling only closes the dialog. Nothing is emitted, so no request is made.
                builder.onNegative(object : EtuDialog.EtuDialogButtonClickListener {
                    override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                        dialog.dismiss()
                    }
                })
                builder.onPositive(object : EtuDialog.EtuDialogButtonClickListener {
                    override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                        // Reads the text that was typed into the dialog's input field.
                        val content = (contentView.findViewById<View>(R.id.etu_alert_et_input) as EditText).text.toString()

                        // The input is trimmed, and blank input falls back to the hint text as the
                        // reason. For example, "  late " becomes "late", and "   " becomes the
                        // hint string.
                        var result = content.trim()
                        if (StringUtils.isEmpty(result)) {
                            result = getString(R.string.absence_detail_action_disapprove_hint)
                        }
                        // Emitting here starts the flatMap below, which shows the loading dialog
                        // and sends the request.
                        observableEmitter.onNext(result)
                        // The dialog is closed after the reason has been emitted.
                        dialog.dismiss()
                    }
                })
                builder.show()
            }
        }).flatMap(object : Function<String, Observable<Absence>> {
            // Runs inside the positive-button callback. The loading dialog opens just before the
            // request is sent.
            override fun apply(s: String): Observable<Absence> {
                showLoadingDialog()
                // The reason is sent as the opinion, which addApproveTimeline later shows after
                // the reviewer's name.
                return AbsenceService.handleAbsence(mAbsenceId, "disapproved", s)
            }
        })
            .subscribe(object : DataCallback<Absence?>() {
                // The reload shows the rejected status and the reason in the timeline.
                override fun successful(absence: Absence?, response: Response<*>) {
                    dismissDialog()

                    //重新加载界面内容
                    loadData()
                }

                // Closes the loading dialog and shows the error. The absence is left unchanged.
                override fun failed(message: String, call: Call<Absence?>) {
                    dismissDialog()
                    showToast(message)
                }
            })

    }

    /**
     * Unregisters from EventBus before the base class tears down, so this finished Activity no
     * longer receives user cache events.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

}
