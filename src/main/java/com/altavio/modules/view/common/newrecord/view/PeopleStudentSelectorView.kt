/*
 * Shows a form field where the user picks either students or classes, and keeps that choice as one
 * of two lists. createRecordView sets the title and required marker and wires a click that opens
 * TeacherSelectParticipantsNewActivity. Before the activity starts, the view subscribes to
 * RxRecordUtils under its viewId. When the picker sends back a list on the main thread, the view
 * updates its label, its lists, the listener and the draft attribute. fillContentFromDraft
 * rebuilds the same state from the cached users or classes whose ids the draft saved.
 */
package com.altavio.modules.view.common.newrecord.view

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.altavio.R
import com.altavio.modules.cache.ClassCache
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.pojo.draftbox.RecordDraft.DraftField
import com.altavio.modules.pojo.draftbox.RecordDraft.SelectStudentAttribute
import com.altavio.modules.pojo.newrecord.NewRecordTemplate
import com.altavio.modules.pojo.org.OrgClass
import com.altavio.modules.pojo.org.User
import com.altavio.modules.view.common.newrecord.utils.RxRecordUtils
import com.altavio.modules.view.common.newrecord.view.common.BaseRecordView
import com.altavio.modules.view.teacher.user.activity.TeacherSelectParticipantsNewActivity
import com.altavio.utils.LetuUtils
import com.altavio.utils.participants.ParticipantsDataControl
import com.altavio.utils.statistic.statisticCountEvent
import com.altavio.views.MaterialBadgeTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

/**
 * 人/学生选择器
 */
class PeopleStudentSelectorView : BaseRecordView<List<*>> {

    /**
     * Hint text that changeUI puts back into itemText when the count is zero.
     */
    val default: String

    /**
     * Every findViewById call in this class depends on the layout inflated here.
     */
    constructor(context: Context) : super(context) {
        default = context.getString(R.string.hint_please_select)
        addView(LayoutInflater.from(context).inflate(R.layout.record_view_normal_view_layout, null))
    }
    /**
     * setUsers and setClasses each clear the other list, so after either call only one kind of
     * selection is held.
     */
    internal var mUsers: ArrayList<User> = ArrayList()
    internal var mClasses: ArrayList<OrgClass> = ArrayList()
    /**
     * Sent to the picker on each click, then replaced by ParticipantsDataControl.currentSelectType
     * after every non-empty result.
     */
    var mSelectedType: Int = 0

    override fun showAsterisk(show: Boolean): BaseRecordView<List<*>> {
        val view = findViewById<TextView>(R.id.asterisk)
        if (show) {
            view.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the asterisk's space, so the row layout does not
            // shift when the field stops being required.
            view.visibility = View.INVISIBLE
        }
        return this
    }

    override fun isAsteriskVisible(): Boolean {
        val view = findViewById<TextView>(R.id.asterisk)
        return view.visibility == View.VISIBLE
    }

    /**
     * True when either list holds at least one entry, whichever kind was picked.
     */
    override fun hasData(): Boolean {
        return mUsers.size > 0 || mClasses.size > 0
    }

    /**
     * The title gets focus first, then shows the error message.
     */
    override fun requestError(error: String) {
        findViewById<TextView>(R.id.itemTitle).requestFocus()
        val view = findViewById<TextView>(R.id.itemTitle)
        view.setError(error)
    }

    fun setTitle(text: String): PeopleStudentSelectorView {
        val view = findViewById<TextView>(R.id.itemTitle)
        view.setText(text)
        return this
    }

    fun setText(text: String): PeopleStudentSelectorView {
        val view = findViewById<TextView>(R.id.itemText)
        view.setText(text)
        return this
    }

    fun setUsers(users: List<User>): PeopleStudentSelectorView {
        mUsers.clear()
        mUsers.addAll(users)
        mClasses.clear()
        return this
    }

    fun setClasses(classes: List<OrgClass>): PeopleStudentSelectorView {
        mClasses.clear()
        mClasses.addAll(classes)
        mUsers.clear()
        return this
    }

    /**
     * Returns the live list, so changes made by the caller affect this view's state.
     */
    fun getUsers(): ArrayList<User> {
        return mUsers
    }

    fun getClasses(): ArrayList<OrgClass> {
        return mClasses
    }

    /**
     * Classes win if both lists are filled; with no selection a new empty list is returned, never
     * null.
     */
    override fun getData(): List<*> {
        if (mClasses.isNotEmpty()) return mClasses
        if (mUsers.isNotEmpty()) return mUsers
        return ArrayList<Any>()
    }

    /**
     * viewId is set from the template here and used both as the picker's key and for the
     * RxRecordUtils subscription.
     */
    override fun createRecordView(templateField: NewRecordTemplate.TemplateFiled) {
        setTitle(templateField.name)
        viewId = templateField.id
        showAsterisk(templateField.required)
        setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                statisticCountEvent(this@PeopleStudentSelectorView,"selectStudentPage_view","source","createStory")
                // A limit of "single" passes true as the first picker flag; "multiple", any other
                // value and a null or non-SelectUserAttribute type_data all pass false.
                val s =(templateField.type_data as? NewRecordTemplate.SelectUserAttribute)?.limit

                val intent =
                        when(s){
                            "single" ->{
                                 TeacherSelectParticipantsNewActivity.getIntent(context, true, true, mUsers, mClasses, mSelectedType, viewId)
                            }
                            "multiple" ->{
                                TeacherSelectParticipantsNewActivity.getIntent(context, false, true, mUsers, mClasses, mSelectedType, viewId)
                            }
                            else ->{
                                TeacherSelectParticipantsNewActivity.getIntent(context, false, true, mUsers, mClasses, mSelectedType, viewId)
                            }
                        }
                // The subscription is set up before startActivity, so a result the picker sends
                // for this viewId has a receiver.
                RxRecordUtils.getInstance<List<*>>().add(viewId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Consumer<List<*>> {
                            override fun accept(it: List<*>) {
                                modified = true
                                // The type of the first element picks the branch; an empty list
                                // only sets modified and leaves the UI, lists and draft unchanged.
                                if (it.isNotEmpty() && it[0] is User) {
                                    changeUI(it.size, (it[0] as User).childName)
                                    setUsers(it as MutableList<User>)
                                    if (mDataChangeListener != null) {
                                        mDataChangeListener!!.onDataChanged(it)
                                    }
                                    //设置草稿
                                    val selectStudentAttribute = (draftField?.data as SelectStudentAttribute?)
                                    selectStudentAttribute?.role = "student"
                                    // Only user_ids is written; class_ids is left as it was, and
                                    // role tells which id list applies.
                                    selectStudentAttribute?.user_ids = it.map { it.id } as ArrayList<Int>
                                    mSelectedType = ParticipantsDataControl.currentSelectType.toString().toInt()

                                } else if (it.isNotEmpty() && it[0] is OrgClass) {
                                    changeUI(it.size, (it[0] as OrgClass).name)
                                    setClasses(it as MutableList<OrgClass>)
                                    if (mDataChangeListener != null) {
                                        mDataChangeListener!!.onDataChanged(it)
                                    }
                                    //设置草稿
                                    val selectStudentAttribute = (draftField?.data as SelectStudentAttribute?)
                                    selectStudentAttribute?.role = "class"
                                    selectStudentAttribute?.class_ids = it.map { it.id } as ArrayList<Int>
                                    mSelectedType = ParticipantsDataControl.currentSelectType.toString().toInt()
                                }
                            }
                        })

                // Started with the view's context; the result comes back through the subscription
                // above, not through onActivityResult.
                context.startActivity(intent)
            }
        })
    }

    /**
     * A draft with null data gets a new empty SelectStudentAttribute and returns without restoring
     * anything. A role other than "student" or "class" restores nothing and does not call
     * initDraftField.
     */
    override fun fillContentFromDraft(draftField: DraftField) {
        val selectStudentAttribute =  draftField.data as SelectStudentAttribute? ?: let {
            draftField.data = SelectStudentAttribute()
            initDraftField(draftField)
            return
        }
        when(selectStudentAttribute.role){
            "student"->{
                // Replaces the list object instead of going through setUsers, so mClasses is not
                // cleared here.
                mUsers = OrgCache.THIS.getUserCacheByIdList(selectStudentAttribute.user_ids) as ArrayList<User>
                //恢复已选学生
                val notEmpty = LetuUtils.isNotEmptyForList(mUsers)
                // If none of the saved ids are found, the label and listener stay unchanged, but
                // the draft field is still attached.
                if (notEmpty) {
                    changeUI(mUsers.size, mUsers[0].childName)
                    mDataChangeListener?.onDataChanged(mUsers)
                }
                initDraftField(draftField)
            }
            "class"->{
                mClasses =  ClassCache.getClassesByIdList(selectStudentAttribute.class_ids) as ArrayList<OrgClass>
                //恢复已选班级
                val notEmpty = LetuUtils.isNotEmptyForList(mClasses)
                if (notEmpty) {
                    changeUI(mClasses.size, mClasses[0].name)
                    mDataChangeListener?.onDataChanged(mClasses)
                }
                initDraftField(draftField)
            }
        }
    }

    /**
     * For one item, its name is shown and the badge hidden; for any other count, the text is
     * cleared and the badge shows the count. For example, 3 picked students give empty text and a
     * badge reading 3.
     */
    private fun changeUI(count: Int, text: String?) {
        if (count == 1) {
            val view = findViewById<TextView>(R.id.itemText)
            view.setText(text)
            val itemCountText = findViewById<MaterialBadgeTextView>(R.id.itemCountText)

            itemCountText.visibility = View.GONE
        } else {
            val view = findViewById<TextView>(R.id.itemText)
            view.setText("")
            val itemCountText = findViewById<MaterialBadgeTextView>(R.id.itemCountText)

            itemCountText.setVisibility(View.VISIBLE)
            findViewById<MaterialBadgeTextView>(R.id.itemCountText).setBadgeCount(count)
            findViewById<MaterialBadgeTextView>(R.id.itemCountText).setBackgroundColor(Color.parseColor("#f4f6f5"))
        }

        // At zero the hint replaces the cleared text; the badge stays visible because zero falls
        // in the else branch above. Any non-zero count clears an earlier required-field error on
        // the title.
        if (count == 0) {
            val view = findViewById<TextView>(R.id.itemText)
            view.setText(default)
        } else {
            val view = findViewById<TextView>(R.id.itemTitle)
            view.setError(null)
        }
    }

}
