/*
 * Shows a four-column grid of the record types a teacher can create, grouped under section
 * headers, and opens the chosen type's link. loadData turns the cached record templates into grid
 * items and may append notification and draft-box sections. It then replaces the adapter data with
 * the result. The fragment registers with EventBus in onCreateView and unregisters in onDestroy,
 * so a RecordTemplateUpdateEvent rebuilds the list. A click runs the item's optional filter, logs
 * a statistic, starts an ACTION_VIEW activity and then notifies onDismissListener.
 */
package com.altavio.modules.view.teacher.index.fragment

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.SectionEntity
import com.altavio.R
import com.altavio.base.BaseLoadDataSupportFragment
import com.altavio.modules.event.record.RecordTemplateUpdateEvent
import com.altavio.modules.network.DataCallback
import com.altavio.modules.network.response.draft.DraftBoxCountResponse
import com.altavio.modules.pojo.newrecord.ui.NewRecordType
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.cache.SchoolCache
import com.altavio.modules.service.DraftBoxService
import com.altavio.modules.service.NewRecordTemplateService
import com.altavio.modules.view.teacher.index.adapter.TeacherRecordTypeListAdapter
import com.altavio.utils.LetuUtils
import com.altavio.utils.statistic.statisticCountEvent

import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.functions.Consumer

import retrofit2.Call
import retrofit2.Response

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 选择新建记录
 */
class TeacherRecordTypeFragment : BaseLoadDataSupportFragment() {
    /**
     * Starts empty and is bound to the RecyclerView in onViewCreated; every loadData call replaces
     * all of its items.
     */
    val adapter = TeacherRecordTypeListAdapter(ArrayList())
    /**
     * Called only after startActivity returns without throwing; it is not called when a filter
     * blocks the click or when launching fails.
     */
    var onDismissListener: OnDismissListener? = null

    interface OnDismissListener {
        fun onDismiss()
    }

    override fun getLayout(): Int {
        return R.layout.teacher_add_newrecord_type_layout
    }

    override fun onCreateView(container: View?, bundle: Bundle?) {
        // EventBus throws if the same subscriber registers twice, so this check keeps a repeated
        // onCreateView from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * MAIN mode makes loadData run on the main thread, which the calls to requireContext and the
     * adapter inside it rely on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateRecordTemplate(event: RecordTemplateUpdateEvent) {

        loadData()
    }

    override fun loadData() {
        NewRecordTemplateService.getRecordTemplateCache()
            .flatMap { list: ArrayList<NewRecordType> ->
                return@flatMap ObservableSource<ArrayList<SectionEntity<NewRecordType>>> { observable: Observer<in ArrayList<SectionEntity<NewRecordType>>> ->
                    val data = list.map { item: NewRecordType ->
                        object : SectionEntity<NewRecordType>(item) {}
                    }.toMutableList()

                    // Section headers and extra items go into this copy, not into the mapped
                    // template list.
                    val dataTemp = ArrayList<SectionEntity<NewRecordType>>(data)
                    //发布记录
                    dataTemp.add(0, object : SectionEntity<NewRecordType>(true,
                        requireContext().getString(R.string.title_new_record_header_publish_record)) {})
                    //发布通知
                    val hasParentNotification = SchoolCache.hasSchoolModule("create-parent-notice")
                    val hasTeacherNotification = SchoolCache.hasSchoolModule("create-teacher-notice")
                    val showRecordDraftBox = LetuUtils.getSchoolConfig().record_draft_box
                    // The notification header appears only when at least one notice module is
                    // enabled. Example: 3 templates, both modules and the draft box give header, 3
                    // templates, notification header, parent notice, teacher notice, others
                    // header, draft box, which is 9 items.
                    if(hasParentNotification||hasTeacherNotification){
                        dataTemp.add(object : SectionEntity<NewRecordType>(true, requireContext().getString(R.string.title_new_record_header_publish_notification)) {})

                        if (hasParentNotification) {
                            val type = NewRecordType()
                            type.name = requireContext().getString(R.string.hint_new_record_parent_notification)
                            type.link = LetuUtils.getSchema() + "/bulletin/parent/create/"
                            type.logoId = R.mipmap.icon_parents_notification
                            // Returning true blocks the click handler from opening the link. This
                            // happens when the teacher has no joined classes or no class students,
                            // and a toast explains why.
                            type.filterListenter= object :NewRecordType.RecordFilterListenter{
                                override fun filter():Boolean {
                                    var isFilter=false
                                    if(OrgCache.THIS.myJoinedClasses.isEmpty()||OrgCache.THIS.myClassStudents.isEmpty()){
                                        showToast(requireContext().getString(R.string.hint_bulletin_no_classes_and_students))
                                        isFilter=true
                                    }
                                    return isFilter
                                }
                            }
                            dataTemp.add(object : SectionEntity<NewRecordType>(type) {})
                        }

                        // The teacher notice has no filter, so a click on it always tries to open
                        // the link.
                        if (hasTeacherNotification) {
                            val type = NewRecordType()
                            type.name = requireContext().getString(R.string.hint_new_record_teacher_notification)
                            type.link = LetuUtils.getSchema() + "/bulletin/teacher/create/"
                            type.logoId = R.mipmap.icon_teachers_notification
                            dataTemp.add(object : SectionEntity<NewRecordType>(type) {})
                        }
                    }

                    // When the draft box is enabled, emission waits for the count request. Both
                    // outcomes append the same header and item, so the list has the same layout
                    // either way; only draft_box_count differs.
                    if (showRecordDraftBox){
                        DraftBoxService.getDraftBoxCount().subscribe(object : DataCallback<DraftBoxCountResponse?>() {
                            override fun successful(response: DraftBoxCountResponse?, response2: Response<*>?) {
                                // If the fragment was detached before the reply arrives, nothing
                                // is emitted. This check also keeps requireContext from throwing.
                                if (!isAdded) return
                                dataTemp.add(object : SectionEntity<NewRecordType>(true, requireContext().getString(R.string.title_new_record_header_others)) {})

                                val type = NewRecordType()
                                type.name = requireContext().getString(R.string.hint_new_record_teacher_draft_box)
                                type.link = LetuUtils.getSchema() + "/teacher/draftbox/"
                                type.logoId = R.mipmap.icon_draft_box
                                // A null response or a null count shows as 0.
                                type.draft_box_count = response?.count ?: 0
                                dataTemp.add(object : SectionEntity<NewRecordType>(type) {})
                                // The inner source emits exactly once and never calls onComplete
                                // or onError.
                                observable.onNext(dataTemp)
                            }

                            // On failure draft_box_count is not set, so the item keeps
                            // NewRecordType's default value.
                            override fun failed(message: String?, call: Call<DraftBoxCountResponse?>?) {
                                if (!isAdded) return
                                dataTemp.add(object : SectionEntity<NewRecordType>(true, requireContext().getString(R.string.title_new_record_header_others)) {})

                                val type = NewRecordType()
                                type.name = requireContext().getString(R.string.hint_new_record_teacher_draft_box)
                                type.link = LetuUtils.getSchema() + "/teacher/draftbox/"
                                type.logoId = R.mipmap.icon_draft_box
                                dataTemp.add(object : SectionEntity<NewRecordType>(type) {})
                                observable.onNext(dataTemp)
                            }
                        })
                    }else{
                        // With no draft box the list is emitted at once, inside the flatMap call.
                        observable.onNext(dataTemp)
                    }



                }
            }
            .subscribe(Consumer<ArrayList<SectionEntity<NewRecordType>>> { data -> adapter.replaceData(data) })
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each row holds four cells, for templates and headers alike.
        requireView().findViewById<RecyclerView>(R.id.feedTypeList).layoutManager = GridLayoutManager(activity, 4)
        adapter.bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.feedTypeList))
        adapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {

                // Headers carry a title and no NewRecordType, so they are skipped before item.t is
                // read.
                val item = adapter.getItem(position) as SectionEntity<NewRecordType>
                if (item.isHeader){
                    return
                }

                // Only ActivityNotFoundException shows a toast; any other exception from the
                // filter, the statistics call or the launch is caught and ignored.
                try {
                    val link = item.t.link
                    var isFilter=false
                    item.t.filterListenter?.let {
                        isFilter=it.filter()
                    }
                    if(isFilter){
                        return
                    }

                    // Draft-box clicks are told apart by their link string, which matches the one
                    // built in loadData.
                    if (link == LetuUtils.getSchema() + "/teacher/draftbox/"){
                        statisticCountEvent(this@TeacherRecordTypeFragment, "drafts_click" )
                    }else{
                        // The label joins the template name and id, for example name "Daily" with
                        // id 12 gives "Daily_12".
                        statisticCountEvent(
                            this@TeacherRecordTypeFragment,
                            "storyCreatePage_view",
                            "templateName",
                            item.t.name.toString() + "_" + item.t.id,
                        )
                    }

                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                    // Notice and draft-box items never set an id, so they send NewRecordType's
                    // default id.
                    intent.putExtra("template_record_type_id", item.t.id)
                    this@TeacherRecordTypeFragment.startActivity(intent)
                    // Runs only after startActivity succeeds, because a thrown exception jumps
                    // straight to the catch block.
                    onDismissListener?.onDismiss()
                } catch (e: java.lang.Exception) {
                    if (e is ActivityNotFoundException) {
                        showToast(getString(R.string.hint_open_page_failed))
                    }
                }

            }

        }
    }
}
