/*
 * Shows a parent's app grid and opens a tapped app's screen through an ACTION_VIEW intent built
 * from the app's next URI. AppPresenter is created in onViewCreated and sends sectioned data back
 * through notifyApps and the empty-layout callbacks. Pull-to-refresh, loadData and the child
 * add/remove events all reload the list through getMainApps. A tap stores currentApp, which later
 * steps read. appItemClick records a statistic, then opens the URI at once or picks a child first,
 * either directly when exactly one child applies or through ChildrenChooseSingleActivity, after
 * which an AppChildChoosedEvent opens the URI with the chosen id.
 */
package com.altavio.modules.view.parent.app.fragment

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.entity.SectionEntity
import com.altavio.R
import com.altavio.base.BaseLoadDataSupportFragment
import com.altavio.common.EventMessage
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.cache.UserRelationsCache
import com.altavio.modules.event.AppChildChoosedEvent
import com.altavio.modules.pojo.app.App
import com.altavio.modules.pojo.org.User
import com.altavio.modules.view.parent.app.adapter.AppAdapter
import com.altavio.modules.view.parent.app.presenter.AppPresenter
import com.altavio.modules.view.parent.app.ui.IAppView
import com.altavio.modules.view.parent.scan.activity.ScanActivity
import com.altavio.modules.view.parent.user.activity.ChildrenChooseSingleActivity
import com.altavio.utils.LetuUtils
import com.altavio.utils.statistic.statisticCountEvent
import com.altavio.views.IBackToContentTopView
import com.altavio.views.SquareImageView
import com.orhanobut.logger.Logger

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ParentAppFragment : BaseLoadDataSupportFragment(), IAppView, IBackToContentTopView {

    override fun getLayout() = R.layout.app_layout

    lateinit var adapter: AppAdapter

    /**
     * Set on each non-header tap and read again when the child-chosen event arrives, so that event
     * always opens whichever app was tapped last.
     */
    private var currentApp: App? = null

    /**
     * goNextWithUri returns early if no app has been tapped, so a stray event opens nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChildChoosed(event: AppChildChoosedEvent) {
        goNextWithUri(event.singleChoosed)
    }

    /**
     * This handler and onChildrenAdd both receive every EventMessage, so each checks its own
     * action string and reloads only on a match.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChildrenRemove(eventMessage: EventMessage<*>) {
        if ("cache.child.remove" == eventMessage.action) {
            presenter.getMainApps()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChildrenAdd(eventMessage: EventMessage<*>) {
        if ("cache.child.add" == eventMessage.action) {
            presenter.getMainApps()
        }
    }

    /**
     * Must be assigned before loadData or any subscriber method calls it, otherwise the lateinit
     * access throws.
     */
    lateinit var presenter: AppPresenter

    override fun setRefreshing(refreshing: Boolean) {
         requireView().findViewById<SwipeRefreshLayout>(R.id.appSrlRefresh).isRefreshing = refreshing
    }

    override fun loadData() {
        presenter.getMainApps()
    }


    private fun initToolBar() {
        requireView().findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.title_parent_app)
        requireView().findViewById<Toolbar>(R.id.toolbar).setTitleTextColor(0xFF212121.toInt())
    }

    override fun onCreateView(container: View?, bundle: Bundle?) {

        // EventBus throws when the same subscriber registers twice, so any earlier registration is
        // dropped before registering again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        EventBus.getDefault().register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter=AppPresenter(this)
        initToolBar()
        //初始化刷新
        requireView().findViewById<SwipeRefreshLayout>(R.id.appSrlRefresh).setColorSchemeColors(ContextCompat.getColor(requireContext(),R.color.baseColor))
        requireView().findViewById<SwipeRefreshLayout>(R.id.appSrlRefresh).setOnRefreshListener {
            presenter.getMainApps()
        }
        requireView().findViewById<SquareImageView>(R.id.appEmptyIvImage).setImageResource(if (LetuUtils.isCurrentLanguageChina()) R.mipmap.app_no_children_image else R.mipmap.app_no_children_image_en)
        requireView().findViewById<SquareImageView>(R.id.appEmptyIvImage).setRatio(0.9F)
        //初始化列表
        val manager = GridLayoutManager(activity, 12)
        requireView().findViewById<RecyclerView>(R.id.appRvList).layoutManager = manager
        adapter = AppAdapter(ArrayList())
        adapter.bindToRecyclerView(requireView().findViewById(R.id.appRvList))
        // Header rows carry no App to open, so only item rows set currentApp and continue.
        adapter.setOnItemClickListener { _, _, position ->
            val sectionEntity = adapter.getItem(position) as SectionEntity<App>
            if (sectionEntity.isHeader) {
                return@setOnItemClickListener
            } else {
                currentApp = sectionEntity.t
                appItemClick()
            }
        }

        setBackToContentTop(com.melsadex.santu.R.id.toolbar, this)
    }

    override fun notifyApps(sectionEntity: ArrayList<SectionEntity<App>>) {
        adapter.replaceData(sectionEntity)
        // Index of the first entry whose App has a non-zero schoolId, or the list size if none has
        // one. With schoolIds [0,0,0,5,5] it is 3, so positions 0 to 2 span 4 columns and
        // positions 3 and 4 span 3.
        val schoolPosition = sectionEntity.indices.firstOrNull { sectionEntity[it].t.schoolId != 0 } ?: sectionEntity.size

        adapter.setSpanSizeLookup { _, position ->
            if (position < schoolPosition) {
                4
            } else {
                3
            }
        }
    }

    private fun appItemClick() {
        if (currentApp == null) {
            return
        }
        // Counted before any child choice, so a tap is recorded even if no screen opens
        // afterwards.
        statistic()
        //选择孩子
        when (currentApp!!.chooseChildType) {
            "guardian" -> {
                if (currentApp!!.studentIds.isEmpty()) {
                    goChooseChild(hashMapOf(Pair("", UserRelationsCache.THIS.getMyGuardianChildren())))
                } else {
                    goChooseChild(hashMapOf(Pair("", OrgCache.THIS.getUserCacheByIdList(currentApp!!.studentIds))))
                }
            }
            "follow" -> goChooseChild(hashMapOf(Pair("", UserRelationsCache.THIS.getMyFollowedChildren())))
            "all" -> goNextWithUri()
            "none" -> goNextWithUri()
        }
    }

    /**
     * Counts users across all map values and keeps the last one seen. Exactly one skips the
     * chooser, for example a single child with id 42 leads to goNextWithUri(42). Zero users, or
     * more than one, send the whole map to the chooser under "data".
     */
    private fun goChooseChild(map: HashMap<String, List<User>>) {
        var total = 0
        var tempUser: User? = null
        map.values.forEach { it.forEach { user -> tempUser = user; total++ } }
        if (total == 1) {
            goNextWithUri(tempUser!!.id)
            return
        }
        val intent = Intent(activity, ChildrenChooseSingleActivity::class.java)
        intent.putExtra("data", map)
        startActivity(intent)
    }

    /**
     * A childId of 0 means no child, which is the default used by the "all" and "none" paths.
     */
    private fun goNextWithUri(childId: Int = 0) {
        if (currentApp == null) {
            return
        }
        //跳转到子页面
        try {
            val uri = Uri.parse(currentApp!!.next)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // The same id is sent as both child_id and user_id.
            if (childId != 0) {
                intent.putExtra("child_id", childId)
                intent.putExtra("user_id", childId)
            }
            //跳转相关联的学校id name
            if (currentApp!!.schoolId != 0) {
                intent.putExtra("school_id", currentApp!!.schoolId)
                intent.putExtra("school_name", currentApp!!.schoolName)
            }
            startActivity(intent)
        } catch (e: Exception) {
            // Every failure is logged, but only ActivityNotFoundException, raised when no activity
            // handles the URI, shows a toast.
            Logger.e(e.localizedMessage)
            if (e is ActivityNotFoundException) {
                showToast("打开页面失败")
            }
        }
    }

    private fun statistic() {
        // Maps the URI host to a statistic event name, and hosts not listed record nothing.
        val uri = Uri.parse(currentApp!!.next)
        when (uri.host) {
            "absence" -> statisticCountEvent("absence_click")
            "recipe" -> statisticCountEvent("recipe_click")
            "lesson_balance" -> statisticCountEvent("remaininglessons_click")
            "data_analysis" -> statisticCountEvent("analysis_click")
            "class_info" -> statisticCountEvent("classinfo_click")
            "gallery" -> statisticCountEvent("album_click")
            "calendar" -> statisticCountEvent("calendar_click")
            "trip" -> statisticCountEvent("familytrip_click")
            "purchase_history" -> statisticCountEvent("purchaseHistory_click")
            "time_table" -> statisticCountEvent("schedule_click")
            "attendance" -> statisticCountEvent("attendance_click")
            "bookshelf" -> statisticCountEvent("bookshelf_click")
        }
    }

    override fun hideEmptyLayout() {
        requireView().findViewById<FrameLayout>(R.id.appEmptyLayout).visibility = View.GONE
    }

    override fun showEmptyLayout() {
        requireView().findViewById<FrameLayout>(R.id.appEmptyLayout).visibility = View.VISIBLE
        // The add-child button opens the scan screen, and its listener is set again on each call.
        requireView().findViewById<TextView>(R.id.appTvAddChild).setOnClickListener {
            //跳转到扫码界面
            val intent = Intent(activity, ScanActivity::class.java)
            startActivity(intent)
        }
    }

    override fun showEmptySchoolAppLayout() {
        // Removing footers first keeps at most one empty-school placeholder under the list.
        adapter.removeAllFooterView()
        val emptyAppView = LayoutInflater.from(activity).inflate(R.layout.app_empty_school_apps_layout, null)
        adapter.addFooterView(emptyAppView)
    }

    override fun hideEmptySchoolAppLayout() {
        adapter.removeAllFooterView()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Invoked through IBackToContentTopView after the toolbar is registered in onViewCreated, and
     * scrolls the grid back to its first item.
     */
    override fun onBackToContentTop() {
        requireView().findViewById<RecyclerView>(R.id.appRvList)?.smoothScrollToPosition(0)
    }
}
