/*
 * Builds a record form's input views from a template's field list, connects each view's change
 * listener to the part of the submit payload it owns, and later validates the views and packs the
 * payload for sending or for a draft. Callers construct it with a payload and an optional draft,
 * then call initRecordView to fill a LinearLayout, and only afterwards call checkSubmitData,
 * getSubmitData or getSubmitRecordDraft. Listeners write into mNewRecordSubmit, into
 * ContentTextField objects held in the content list, or into the student, teacher, class, tag and
 * media fields, and getSubmitData copies those into the whole DTO. Draft values flow the other
 * way: a SparseArray keyed by field id hands each view its draft entry.
 */
package com.altavio.modules.view.common.newrecord.utils

import android.util.SparseArray
import android.widget.LinearLayout
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.cache.NewRecordTemplateCache
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.network.param.AbilitySubmit
import com.altavio.modules.network.param.NewRecordSubmit
import com.altavio.modules.pojo.Tag
import com.altavio.modules.pojo.draftbox.RecordDraft
import com.altavio.modules.pojo.media.Media
import com.altavio.modules.pojo.newrecord.NewRecordTemplate
import com.altavio.modules.pojo.newrecord.NewRecordWholeDTO
import com.altavio.modules.pojo.newrecord.cache.RecordAddDraftsCache
import com.altavio.modules.pojo.org.OrgClass
import com.altavio.modules.pojo.org.User
import com.altavio.modules.service.UserService
import com.altavio.modules.view.common.newrecord.view.AbilityItemView
import com.altavio.modules.view.common.newrecord.view.ChildrenSelectorView
import com.altavio.modules.view.common.newrecord.view.DateTimeView
import com.altavio.modules.view.common.newrecord.view.HappendTimeView
import com.altavio.modules.view.common.newrecord.view.LessonSelectorView
import com.altavio.modules.view.common.newrecord.view.LocationSelectorView
import com.altavio.modules.view.common.newrecord.view.MediaView
import com.altavio.modules.view.common.newrecord.view.MultiInputView
import com.altavio.modules.view.common.newrecord.view.PeopleStudentSelectorView
import com.altavio.modules.view.common.newrecord.view.PeopleTeacherSelectorView
import com.altavio.modules.view.common.newrecord.view.RecordVisibleParentView
import com.altavio.modules.view.common.newrecord.view.RecordVisibleTeacherView
import com.altavio.modules.view.common.newrecord.view.SelectMultipleView
import com.altavio.modules.view.common.newrecord.view.SelectSingleView
import com.altavio.modules.view.common.newrecord.view.StudentSelectorView
import com.altavio.modules.view.common.newrecord.view.TagSelectorView
import com.altavio.modules.view.common.newrecord.view.TeacherSelectorView
import com.altavio.modules.view.common.newrecord.view.common.BaseRecordView
import com.altavio.utils.LetuUtils
import com.altavio.utils.StringUtils

/**
 * Both constructor arguments are stored and changed in place: getSubmitData returns the same
 * NewRecordWholeDTO it was given, and getSubmitRecordDraft returns the same draft object.
 */
class RecordAddHelper(newRecordWholeDTO: NewRecordWholeDTO = NewRecordWholeDTO(), newRecordDraft: RecordDraft? = null) {

    private var mNewRecordWholeDTO: NewRecordWholeDTO = newRecordWholeDTO
    /**
     * Null when the form is not opened from a draft. Then no draft fields are preloaded,
     * draft_box_id is submitted as null and getSubmitRecordDraft returns null.
     */
    private var mNewRecordDraft: RecordDraft? = newRecordDraft
    /**
     * Holds the DTO's own submit object, so the init block and every listener change that object
     * rather than a copy.
     */
    var mNewRecordSubmit: NewRecordSubmit = newRecordWholeDTO.newRecordSubmit
    /**
     * Zero until initRecordView stores the template id. The input cache lookups, the template
     * lookup in getSubmitData and the submitted template_id all use it.
     */
    var mTemplateRecordTypeId: Int = 0

    /**
     * Draft fields keyed by their field id. After initRecordView it holds one entry per template
     * field, plus any other entries the draft carried.
     */
    private val mNewRecordDraftFieldMap = SparseArray<RecordDraft.DraftField>()

    /**
     * The children and student listeners both replace this list, so the later report from either
     * one wins. getSubmitData merges it with mTeachersSubmit into users.
     */
    var mStudentsSubmit = ArrayList<NewRecordSubmit.NewRecordUser>()
    var mTeachersSubmit = ArrayList<NewRecordSubmit.NewRecordUser>()
    var mClassesSubmit = ArrayList<Int>() // 班级id
    /**
     * Starts as the DTO's tags and is swapped for the list the tag view reports.
     */
    var mTags: ArrayList<Tag> = newRecordWholeDTO.tags
    /**
     * Starts with the DTO's media list and original flag. The upload view's listener replaces the
     * whole object.
     */
    var mMedias = MediaView.MediaData()
    /**
     * Every select-multiple view shares this field, so it holds only the selection from whichever
     * of them reported last.
     */
    var mSelectMultiple = ArrayList<String>()

    init {
        // Replaces a null content list or file list with an empty one. The content list must be
        // non-null for the ArrayList casts in mAllContentFields and initRecordView.
        mNewRecordSubmit.content_fields = newRecordWholeDTO.newRecordSubmit.content_fields?:ArrayList<NewRecordSubmit.ContentTextField>()
        mNewRecordSubmit.files = newRecordWholeDTO.newRecordSubmit.files?:ArrayList<NewRecordSubmit.NewRecordFile>()
        mMedias.isOriginal = newRecordWholeDTO.mediaIsOriginal
        mMedias.mediaList = newRecordWholeDTO.mediaList
        // Runs after the draft reference is set, so existing draft values are in the map before
        // initRecordView asks for them.
        initDraftFieldMap()
    }

    /**
     * Declared after the init block, so its initializer runs after init has put a non-null list in
     * place. It keeps that list even after getSubmitData assigns a filtered copy to
     * content_fields.
     */
    private val mAllContentFields = mNewRecordSubmit.content_fields as ArrayList<NewRecordSubmit.ContentTextField>

    private fun initDraftFieldMap() {
        mNewRecordDraft?.let {
            it.obj_fields?.let {
                for (draftField in it) {
                    // A duplicate obj_field_id overwrites the earlier entry, so the map keeps the
                    // last one in the draft list.
                    mNewRecordDraftFieldMap.put(draftField.obj_field_id, draftField)
                }
            }
        }
    }

    /**
     * Walks the template fields in order and adds one view per known type to recordLayout in that
     * same order, hooking each view's listener to the part of the submit payload that type owns.
     * Types that hold free text append a new ContentTextField to content_fields and keep a
     * reference to it, so later changes edit the object already in the list.
     */
    fun initRecordView(templateRecordTypeId: Int, mTemplateFields: ArrayList<NewRecordTemplate.TemplateFiled>?, recordLayout: LinearLayout) {
        // The layout's context must be a BaseHeadActivity. Only a null context makes the method
        // return, before any view is built or the template id is stored.
        val activity = recordLayout.context as BaseHeadActivity? ?: return
        mTemplateRecordTypeId = templateRecordTypeId
        // A null field list leaves the layout empty but still records the template id.
        mTemplateFields?.let {
            for (filed in mTemplateFields) {
                // Runs before the type switch, so every field, including one of an unknown type,
                // has a draft entry. Each fillContentFromDraft call below therefore receives a
                // non-null entry.
                addDraftField(filed)
                when (filed.type) {
                    //时间区间
                    "happened-time" -> {
                        val view = HappendTimeView(activity)
                        // The listener is attached before createRecordView and
                        // fillContentFromDraft, so any data change reported while those calls
                        // build or restore the view reaches the payload.
                        view.setRecordListener(object : BaseRecordView.DataChangeListener<HappendTimeView.HappendTimeData> {
                            override fun onDataChanged(t: HappendTimeView.HappendTimeData) {
                                mNewRecordSubmit.happened_at_origin = t.happened_at_origin
                                mNewRecordSubmit.happened_at = t.happened_at
                            }
                        }).createRecordView(filed)
                        view.fillContentFromDraft(mNewRecordDraftFieldMap[filed.id])
                        recordLayout.addView(view)
                    }
                    "select-multiple" -> {
                        //多选
                        val field = NewRecordSubmit.ContentTextField()
                        // The field takes the template id and name now. Its content stays empty
                        // until the view reports a selection, and an empty field is dropped from
                        // the submitted list.
                        field.template_field_id = filed.id
                        field.title = filed.name
                        (mNewRecordSubmit.content_fields as ArrayList<NewRecordSubmit.ContentTextField>).add(field)

                        val view = SelectMultipleView(activity)
                        view.setRecordListener(object : BaseRecordView.DataChangeListener<List<String>> {

                            override fun onDataChanged(t: List<String>) {
                                this@RecordAddHelper.mSelectMultiple = t as ArrayList<String>
                                // Joins the selection with commas; for example, ["Art", "Music"]
                                // becomes "Art,Music".
                                field.content = StringUtils.join(mSelectMultiple.toTypedArray(), ",")
                            }

                        }).createRecordView(filed)
                        view.fillContentFromDraft(mNewRecordDraftFieldMap[filed.id])
                        recordLayout.addView(view)
                    }
                    //课程
                    "select-lesson" -> {
                        val view = LessonSelectorView(activity)
                        view.setRecordListener(object : BaseRecordView.DataChangeListener<Int> {
                            override fun onDataChanged(t: Int) {
                                mNewRecordSubmit.lesson_id = t
                            }
                        }).createRecordView(filed)
                        view.fillContentFromDraft(mNewRecordDraftFieldMap[filed.id])
                        // The view is started only after the draft has been applied. The lesson,
                        // children, knowledge, student, teacher, people selector and location
                        // views all follow this fill-then-start order.
                        view.startActivity()
                        recordLayout.addView(view)
                    }
                    //选择孩子
                    "select-children" -> {
                        val view = ChildrenSelectorView(activity)
                        view.setRecordListener(object : BaseRecordView.DataChangeListener<List<Int>> {
                            override fun onDataChanged(t: List<Int>) {
                                // Clears the list first, so it mirrors the latest report. For
                                // example, ids [3, 7] give two users with role student and user
                                // ids 3 and 7, and an empty report leaves the list empty.
                                mStudentsSubmit.clear()
                                t.forEach { id ->
                                    mStudentsSubmit.add(NewRecordSubmit.NewRecordUser().apply {
                                        role = "student"
                                        user_id = id
                                    })
                                }
                            }
                        }).createRecordView(filed)
                        view.fillContentFromDraft(mNewRecordDraftFieldMap[filed.id])
                        view.startActivity()
                        recordLayout.addView(view)
                    }
                    //单选
                    "select-single" -> {
                        // With null type data no default is written, and the field starts with
                        // empty content.
                        val typeData = filed.type_data as NewRecordTemplate.SelectSingleAttribute?
                        val field = NewRecordSubmit.ContentTextField()
                        field.template_field_id = filed.id
                        field.title = filed.name
                        // The template default is written in advance, so a single select the user
                        // never touches still submits defaultChoice.
                        if (typeData != null) {
                            field.content = typeData.defaultChoice
                        }

                        (mNewRecordSubmit.content_fields as ArrayList<NewRecordSubmit.ContentTextField>).add(field)
                        val view = SelectSingleView(activity)
                        view.setRecordListener(object : BaseRecordView.DataChangeListener<String> {
                            override fun onDataChanged(t: String) {
                                field.content = t
                            }
                        }).createRecordView(filed)
                        view.fillContentFromDraft(mNewRecordDraftFieldMap[filed.id])
                        recordLayout.addView(view)
                    }
                    //能力项选择
                    "select-knowledge" -> {
                        val view = AbilityItemView(activity)
                        view.setRecordListener(object : BaseRecordView.DataChangeListener<List<AbilitySubmit>> {
                            override fun onDataChanged(t: List<AbilitySubmit>) {
                                mNewRecordSubmit.knowledge_tree_nodes = t
                            }
                        }).createRecordView(filed)
                        view.fillContentFromDraft(mNewRecordDraftFieldMap[filed.id])
                        view.startActivity()
                        recordLayout.addView(view)
                    }
                    //标签
                    "tag" -> {
                        val view = TagSelectorView(activity)
                        view.setRecordListener(object : BaseRecordView.DataChangeListener<List<Tag>> {
                            override fun onDataChanged(t: List<Tag>) {
                                mTags = t as ArrayList<Tag>
                            }
                        }).createRecordView(filed)
                        // Unlike the other selectors, the tag view is started before its draft
                        // entry is applied.
                        view.startActivity()
                        view.fillContentFromDraft(mNewRecordDraftFieldMap[filed.id])
                        recordLayout.addView(view)
                    }
                    //学生
                    "select-student" -> {
                        val view = StudentSelectorView(activity)
                        view.setRecordListener(object : BaseRecordView.DataChangeListener<List<*>> {
                            override fun onDataChanged(t: List<*>) {
                                // An empty report changes nothing here, so the previous students
                                // or classes stay in place.
                                if (t.isNotEmpty()) {
                                    // Only the first element decides whether the report is a user
                                    // list or a class list.
                                    if (t[0] is User) {
                                        // Picking users drops any class ids, so this view sends
                                        // the record either to chosen students or to classes, not
                                        // both.
                                        mStudentsSubmit.clear()
                                        mClassesSubmit.clear()
                                        t.forEach {
                                            val u = it as User
                                            val user = NewRecordSubmit.NewRecordUser()
                                            user.role = "student"
                                            user.user_id = u.id
                                            mStudentsSubmit.add(user)
                                        }
                                    } else if (t[0] is OrgClass) {
                                        // Picking classes clears individual students and replaces
                                        // the class id list. For example, two classes with ids 4
                                        // and 9 give class ids [4, 9].
                                        mStudentsSubmit.clear()
                                        mClassesSubmit = (t as ArrayList<OrgClass>).map { it.id } as ArrayList<Int>
                                    }
                                }
                            }
                        }).createRecordView(filed)
                        view.fillContentFromDraft(mNewRecordDraftFieldMap[filed.id])
                        view.startActivity()
                        recordLayout.addView(view)
                    }
                    //老师
                    "select-teacher" -> {
                        val view = TeacherSelectorView(activity)
                        view.setRecordListener(object : BaseRecordView.DataChangeListener<List<Int>> {
                            override fun onDataChanged(t: List<Int>) {
                                // Teachers get role teacher and stay apart from students until
                                // getSubmitData appends them after the students.
                                mTeachersSubmit.clear()
                                t.forEach { id ->
                                    mTeachersSubmit.add(NewRecordSubmit.NewRecordUser().apply {
                                        role = "teacher"
                                        user_id = id
                                    })
                                }
                            }
                        }).createRecordView(filed)
                        view.fillContentFromDraft(mNewRecordDraftFieldMap[filed.id])
                        view.startActivity()
                        recordLayout.addView(view)
                    }
                    //上传文件
                    "upload-file" -> {
                        val view = MediaView(activity)
                        view.setRecordListener(object : BaseRecordView.DataChangeListener<MediaView.MediaData> {
                            override fun onDataChanged(t: MediaView.MediaData) {
                                // Replacing the whole object keeps the list and the original flag
                                // in step. getMedias and getSubmitData read whatever object was
                                // stored last.
                                mMedias = t
                            }
                        }).createRecordView(filed)
                        view.fillContentFromDraft(mNewRecordDraftFieldMap[filed.id])
                        recordLayout.addView(view)
                    }
                    //班级可见
                    "limit-of-access" -> {
                        // With null type data no view is created for this field, and
                        // limit_of_access keeps whatever value the payload already had.
                        val typeData = filed.type_data as NewRecordTemplate.TeacherVisibilityAttribute?
                        if (typeData != null) {
                            val view = RecordVisibleTeacherView(activity, typeData)
                            // The template default is set before the view exists, so an untouched
                            // view still submits it. A later report overwrites access and class
                            // ids together.
                            mNewRecordSubmit.limit_of_access = typeData.default
                            view.setRecordListener(object : BaseRecordView.DataChangeListener<RecordVisibleTeacherView.VisibleData> {
                                override fun onDataChanged(t: RecordVisibleTeacherView.VisibleData) {
                                    mNewRecordSubmit.limit_of_access = t.access
                                    mNewRecordSubmit.visible_class_ids = t.classIds
                                }
                            }).createRecordView(filed)
                            view.fillContentFromDraft(mNewRecordDraftFieldMap[filed.id])
                            recordLayout.addView(view)
                        }
                    }
                    //选择学生
                    "select-people-student" -> {
                        val field = NewRecordSubmit.ContentTextField()
                        field.template_field_id = filed.id
                        field.title = filed.name
                        (mNewRecordSubmit.content_fields as ArrayList<NewRecordSubmit.ContentTextField>).add(field)

                        val view = PeopleStudentSelectorView(activity)
                        view.setRecordListener(object : BaseRecordView.DataChangeListener<List<*>> {
                            override fun onDataChanged(t: List<*>) {
                                if (t.isNotEmpty()) {
                                    if (t[0] is User) {
                                        // The names of the selected users or classes are joined
                                        // with commas into the field's text, rather than sent as
                                        // ids.
                                        field.content = User.usersToString(t as MutableList<User>, ",")
                                    } else if (t[0] is OrgClass) {
                                        field.content = OrgClass.classesToString(t as MutableList<OrgClass>, ",")
                                    }
                                } else {
                                    // An empty selection clears the text, so the field is filtered
                                    // out at submit time.
                                    field.content = ""
                                }
                            }
                        }).createRecordView(filed)
                        view.fillContentFromDraft(mNewRecordDraftFieldMap[filed.id])
                        view.startActivity()
                        recordLayout.addView(view)
                    }
                    //时间,时分
                    "date", "datetime" -> {
                        val field = NewRecordSubmit.ContentTextField()
                        field.template_field_id = filed.id
                        field.title = filed.name
                        (mNewRecordSubmit.content_fields as ArrayList<NewRecordSubmit.ContentTextField>).add(field)

                        val view = DateTimeView(activity)
                        view.setRecordListener(object : BaseRecordView.DataChangeListener<DateTimeView.DateTimeData> {
                            override fun onDataChanged(t: DateTimeView.DateTimeData) {
                                // The view can rename the field as well as set its value, so the
                                // submitted title comes from the latest report rather than from
                                // the template.
                                field.title = t.date_title
                                field.content = t.date
                            }
                        }).createRecordView(filed)
                        view.fillContentFromDraft(mNewRecordDraftFieldMap[filed.id])
                        recordLayout.addView(view)
                    }
                    //输入
                    "input-multiple-no-title", "input-multiple" -> {
                        var cache: RecordAddDraftsCache? = null
                        // Only parent builds restore the text cached for this template. Other
                        // builds start the input from an empty string.
                        if (LetuUtils.isCurrentBuildRoleParent()) {
                            cache = RecordAddDraftsCache.getRecordAddDraftsCache(mTemplateRecordTypeId)
                        }
                        val field = NewRecordSubmit.ContentTextField()
                        field.template_field_id = filed.id
                        field.title = filed.name
                        (mNewRecordSubmit.content_fields as ArrayList<NewRecordSubmit.ContentTextField>).add(field)
                        // The cached text is looked up by field id. With no cache or no entry, the
                        // view starts with an empty string.
                        val view = MultiInputView(recordLayout.context, cache?.textMap?.get(filed.id) ?: "")
                        view.setRecordListener(object : BaseRecordView.DataChangeListener<String> {
                            override fun onDataChanged(t: String) {
                                field.content = t
                                // Every change is written back to the cache for this template
                                // whenever the lookup returns one, whatever the build role.
                                RecordAddDraftsCache.getRecordAddDraftsCache(mTemplateRecordTypeId)?.updateText(filed.id, t)
                            }
                        }).createRecordView(filed)
                        view.fillContentFromDraft(mNewRecordDraftFieldMap[filed.id])
                        recordLayout.addView(view)
                    }
                    //选择老师
                    "select-people-teacher" -> {
                        val field = NewRecordSubmit.ContentTextField()
                        field.template_field_id = filed.id
                        field.title = filed.name
                        (mNewRecordSubmit.content_fields as ArrayList<NewRecordSubmit.ContentTextField>).add(field)

                        val view = PeopleTeacherSelectorView(activity)
                        view.setRecordListener(object : BaseRecordView.DataChangeListener<List<Int>> {
                            override fun onDataChanged(t: List<Int>) {
                                if (!t.isEmpty()) {
                                    // The ids are resolved to users through the org cache, and
                                    // those users are joined with commas into the field's text.
                                    field.content = User.usersToString(OrgCache.THIS.getUserCacheByIdList(t), ",")
                                } else {
                                    field.content = ""
                                }
                            }
                        }).createRecordView(filed)
                        view.fillContentFromDraft(mNewRecordDraftFieldMap[filed.id])
                        view.startActivity()
                        recordLayout.addView(view)
                    }
                    //位置选择
                    "location" -> {
                        val view = LocationSelectorView(activity)
                        view.setRecordListener(object : BaseRecordView.DataChangeListener<Int> {
                            override fun onDataChanged(t: Int) {
                                mNewRecordSubmit.geo_id = t
                            }
                        }).createRecordView(filed)
                        view.fillContentFromDraft(mNewRecordDraftFieldMap[filed.id])
                        view.startActivity()
                        recordLayout.addView(view)
                    }
                    //家长可见
                    "parent-visibility" -> {
                        // Unlike limit-of-access, this view is created even when type data is
                        // null. In that case only the visibility and comment defaults are skipped.
                        val typeData = filed.type_data as NewRecordTemplate.ParentVisibilityAttribute?
                        val view = RecordVisibleParentView(activity)
                        if(typeData!= null) {
                            mNewRecordSubmit.parent_visible = typeData.visibilityDefault
                            mNewRecordSubmit.parent_comment = typeData.commentDefault
                        }
                        view.setRecordListener(object : BaseRecordView.DataChangeListener<RecordVisibleParentView.VisibleData> {
                            override fun onDataChanged(t: RecordVisibleParentView.VisibleData) {
                                mNewRecordSubmit.parent_visible = t.visibility
                                mNewRecordSubmit.parent_comment = t.comment
                            }
                        }).createRecordView(filed)
                        view.fillContentFromDraft(mNewRecordDraftFieldMap[filed.id])
                        recordLayout.addView(view)
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Keeps an existing draft entry for the field id, or else creates an empty one from the
     * field's id and type. Putting back an existing entry leaves the map unchanged.
     */
    private fun addDraftField(filed: NewRecordTemplate.TemplateFiled) {
        var field = mNewRecordDraftFieldMap[filed.id]
        if (field == null) {
            field = RecordDraft.DraftField(filed.id, filed.type)
        }
        mNewRecordDraftFieldMap.put(filed.id, field)
    }

    /**
     * Checks the views from top to bottom and stops at the first failure, marking that view and
     * showing its message as a toast. Every child of the layout must be a BaseRecordView, because
     * each child is cast without a check. Returns false for a null context.
     */
    fun checkSubmitData(recordLayout: LinearLayout): Boolean {
        val activity = recordLayout.context as BaseHeadActivity? ?: return false
        for (i in 0 until recordLayout.childCount) {
            val child = recordLayout.getChildAt(i) as BaseRecordView<*>
            // A view with a visible asterisk counts as required. An optional empty view passes.
            if (child.isAsteriskVisible() && !child.hasData()) {
                child.requestError(child.errorMessage())
                activity.showToast(child.errorMessage())
                return false
            }
            if (child.isInputView()){
                // Input views must report their data as a String for this cast.
                val data = child.getData() as String
                // The limit is 5000 characters: a 5000-character entry passes, and a
                // 5001-character entry fails with a toast.
                if (data.length>5000){
                    activity.showToast(activity.getString(R.string.hint_words_maximum))
                    return false
                }
            }
        }
        return true
    }

    /**
     * Removes entries whose content is null or empty, changing the list in place. A null list is
     * ignored.
     */
    private fun filterSubmitData(contentFiles: ArrayList<NewRecordSubmit.ContentTextField>?) {
        contentFiles?.let {
            // Removal goes through the iterator, so the list can shrink while it is being walked.
            val iterator = contentFiles.iterator()
            while (iterator.hasNext()) {
                if (iterator.next().content.isNullOrEmpty()) {
                    iterator.remove()
                }
            }
        }
    }

    /**
     * Returns true as soon as one view that takes input has data. An empty layout, or one with no
     * filled input, returns false. Unlike checkSubmitData, it never shows an error.
     */
    fun checkSubmitDataForParent(recordLayout: LinearLayout): Boolean {
        var flag = false
        for (i in 0 until recordLayout.childCount) {
            val child = recordLayout.getChildAt(i) as BaseRecordView<*>
            if (child.requestInput() && child.hasData()) {
                flag = true
                break
            }
        }
        return flag
    }

    /**
     * Returns true at the first modified view. An empty layout returns false.
     */
    fun checkHasModified(recordLayout: LinearLayout): Boolean {
        for (i in 0 until recordLayout.childCount) {
            val child = recordLayout.getChildAt(i) as BaseRecordView<*>
            if (child.hasModified()) {
                return true
            }
        }
        return false
    }

    /**
     * Returns null when validation fails. Otherwise it fills the payload and returns the DTO
     * passed to the constructor, so repeated calls update and return one object.
     */
    fun getSubmitData(recordLayout: LinearLayout): NewRecordWholeDTO? {
        if (!checkSubmitData(recordLayout)) {//校验不通过（存在即必须的为填写的数据）
            return null
        }
        // Filtering works on a copy of all content fields, so a field that is empty now is
        // still submitted on a later call once its view's listener fills its content.
        val contentFields = ArrayList(mAllContentFields)
        filterSubmitData(contentFields)
        mNewRecordSubmit.content_fields = contentFields
        // Students come first, then teachers; for example, two students and one teacher give a
        // users list of three.
        val students = ArrayList<NewRecordSubmit.NewRecordUser>()
        students.addAll(mStudentsSubmit)
        students.addAll(mTeachersSubmit)
        // The template may be missing from the cache, in which case category and allow_top are
        // submitted as null.
        val template = NewRecordTemplateCache.getTemplateById(mTemplateRecordTypeId)
        mNewRecordSubmit.users = students
        // class_ids receives the helper's current list object, not a copy.
        mNewRecordSubmit.class_ids = mClassesSubmit
        mNewRecordSubmit.school_id = UserService.THIS.currentSchoolId
        mNewRecordSubmit.category = template?.record_category
        mNewRecordSubmit.allow_top = template?.allow_top
        // parent_like is always sent as true, whatever the form holds.
        mNewRecordSubmit.parent_like = true
        mNewRecordSubmit.template_id = mTemplateRecordTypeId
        // Null when the form has no draft.
        mNewRecordSubmit.draft_box_id = mNewRecordDraft?.id
        mNewRecordWholeDTO.newRecordSubmit = mNewRecordSubmit
        mNewRecordWholeDTO.templateRecordTypeId = mTemplateRecordTypeId
        mNewRecordWholeDTO.mediaList = mMedias.mediaList
        mNewRecordWholeDTO.mediaIsOriginal = mMedias.isOriginal
        mNewRecordWholeDTO.tags = mTags
        return mNewRecordWholeDTO
    }

    /**
     * Returns the values in the SparseArray's index order, which keeps keys ascending, so the
     * fields come out sorted by field id. An empty map gives the empty range 0..-1 and an empty
     * list.
     */
    fun getAllDraftField(): java.util.ArrayList<RecordDraft.DraftField> {
        val fields = java.util.ArrayList<RecordDraft.DraftField>()
        for (i in 0..mNewRecordDraftFieldMap.size() - 1) {
            fields.add(mNewRecordDraftFieldMap.valueAt(i))
        }
        return fields
    }
    /**
     * Stores every draft entry in the draft and returns it. With no draft, nothing is stored and
     * null is returned.
     */
    fun getSubmitRecordDraft(): RecordDraft? {
        mNewRecordDraft?.let {
            it.obj_fields = getAllDraftField()
        }
        return mNewRecordDraft
    }

    /**
     * Reads mMedias at call time, so it reflects the last upload view report, or the DTO's list if
     * no report came.
     */
    fun getMedias(): java.util.ArrayList<Media> = mMedias.mediaList
}
