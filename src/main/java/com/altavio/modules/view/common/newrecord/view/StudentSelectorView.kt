/*
 * Provides a record form field for picking either students or classes, showing the pick as a
 * single name or a count badge. A tap opens the participant selection screen and, before that,
 * subscribes to an Rx channel keyed by this field's viewId, through which the chosen list comes
 * back on the main thread. Each result replaces the held users or classes, refreshes the label,
 * notifies mDataChangeListener and writes the role and ids into the draft attribute.
 * fillContentFromDraft restores a saved pick by looking the stored ids up in ClassCache or
 * OrgCache. The selection type is read back after each result and handed to the selector the next
 * time it opens.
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
import com.altavio.modules.pojo.draftbox.RecordDraft
import com.altavio.modules.pojo.newrecord.NewRecordTemplate
import com.altavio.modules.pojo.org.OrgClass
import com.altavio.modules.pojo.org.User
import com.altavio.modules.view.common.newrecord.view.common.BaseRecordView
import com.altavio.modules.view.teacher.user.activity.TeacherSelectParticipantsNewActivity
import com.altavio.modules.view.common.newrecord.utils.RxRecordUtils
import com.altavio.utils.LetuUtils
import com.altavio.utils.participants.ParticipantsDataControl
import com.altavio.utils.statistic.statisticCountEvent
import com.altavio.views.MaterialBadgeTextView

import io.reactivex.android.schedulers.AndroidSchedulers

class StudentSelectorView(context: Context) : BaseRecordView<List<*>>(context) {

    /**
     * Hint text that changeUI shows when the selection count is zero.
     */
    val default: String = context.getString(R.string.hint_please_select)
    private var mUsers = ArrayList<User>()
    private var mClasses = ArrayList<OrgClass>()
    /**
     * Starts at 0, is passed to the selector intent and is refreshed from ParticipantsDataControl
     * after each result.
     */
    private var mSelectedType: Int = 0

    init {

        // Inflated without a parent, then added as this view's child.
        val view = LayoutInflater.from(context).inflate(R.layout.record_view_normal_view_layout, null)
        addView(view)
    }

    override fun showAsterisk(show: Boolean): BaseRecordView<List<*>> {
        val asterisk = findViewById<TextView>(R.id.asterisk)
        // INVISIBLE keeps the asterisk's space in the layout, and isAsteriskVisible reads this
        // same visibility back.
        asterisk.visibility = if (show) View.VISIBLE else View.INVISIBLE
        return this
    }

    override fun isAsteriskVisible(): Boolean {
        val asterisk = findViewById<TextView>(R.id.asterisk)
        return asterisk.visibility == View.VISIBLE
    }

    override fun hasData(): Boolean {
        return mUsers.isNotEmpty() || mClasses.isNotEmpty()
    }

    /**
     * The error stays on the title until changeUI receives a non-zero count.
     */
    override fun requestError(error: String) {
        findViewById<TextView>(R.id.itemTitle).requestFocus()
        findViewById<TextView>(R.id.itemTitle).error = error
    }

    fun setTitle(text: String): StudentSelectorView {
        findViewById<TextView>(R.id.itemTitle).text = text
        return this
    }
    fun setText(text: String): StudentSelectorView {
        findViewById<TextView>(R.id.itemText).text = text
        return this
    }

    /**
     * Returns the backing list itself, so changes made by a caller alter this view's selection.
     */
    fun getUsers(): ArrayList<User> {
        return mUsers
    }

    fun getClasses(): ArrayList<OrgClass> {
        return mClasses
    }

    /**
     * Clears the classes, so after this call only users are held; setClasses does the reverse.
     */
    fun setUsers(users: List<User>): StudentSelectorView {
        mUsers.clear()
        mUsers.addAll(users)
        mClasses.clear()
        return this
    }

    fun setClasses(classes: List<OrgClass>): StudentSelectorView {
        mClasses.clear()
        mClasses.addAll(classes)
        mUsers.clear()
        return this
    }

    /**
     * Classes win if present, then users; with neither a new empty list is returned.
     */
    override fun getData(): List<*> {
        return if (mClasses.isNotEmpty()) mClasses
        else if (mUsers.isNotEmpty()) mUsers
        else ArrayList<Any>()
    }

    override fun createRecordView(templateField: NewRecordTemplate.TemplateFiled) {
        templateField.apply {
            setTitle(this.name)
            viewId = this.id
            showAsterisk(required)
            setOnClickListener {

                statisticCountEvent(this@StudentSelectorView, "selectStudentPage_view", "source", "createStory")

                // A limit of "single" passes true as the first intent argument; any other value,
                // or type_data of another type, passes false.
                val attribute = (type_data as? NewRecordTemplate.SelectUserAttribute)?.limit
                val intent = when(attribute){
                    "single" -> TeacherSelectParticipantsNewActivity.getIntent(context, true, true, mUsers, mClasses, mSelectedType, viewId)
                    else -> {
                        TeacherSelectParticipantsNewActivity.getIntent(context, false, true, mUsers, mClasses, mSelectedType, viewId)
                    }
                }

                // The subscription is set up before startActivity so the list published under
                // viewId reaches it, and observeOn moves it to the main thread because it touches
                // views.
                RxRecordUtils.getInstance<List<*>>().add(viewId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {

                            isModified = true

                            // An empty result is ignored and the previous selection stays.
                            if(it.isNotEmpty()){
                                val any = it[0]
                                // The type of the first element decides whether the whole list is
                                // treated as users or as classes.
                                when(any){

                                    is User ->{
                                        changeUI(it.size, any.childName)
                                        setUsers(it as MutableList<User>)
                                        mDataChangeListener?.onDataChanged(it)

                                        (draftField?.data as RecordDraft.SelectStudentAttribute?)?.let { draftData ->
                                            draftData.role = "student"
                                            // The draft keeps only ids, and role tells
                                            // fillContentFromDraft which cache to read them from.
                                            draftData.user_ids = (it as List<User>).mapTo(ArrayList()) { user -> user.id }
                                        }
                                        // Stored so that the next opening of the selector starts
                                        // in the same selection type.
                                        mSelectedType = ParticipantsDataControl.currentSelectType.toString().toInt()
                                    }

                                    is OrgClass ->{
                                        changeUI(it.size, any.name)
                                        setClasses(it as MutableList<OrgClass>)
                                        mDataChangeListener?.onDataChanged(it)
                                        (draftField?.data as RecordDraft.SelectStudentAttribute?)?.let { draftData ->
                                            draftData.role = "class"
                                            draftData.class_ids = (it as List<OrgClass>).mapTo(ArrayList()) { orgClass -> orgClass.id }
                                        }
                                        mSelectedType = ParticipantsDataControl.currentSelectType.toString().toInt()
                                    }
                                }
                            }
                        }

                context.startActivity(intent)

            }
        }
    }

    override fun fillContentFromDraft(draftField: RecordDraft.DraftField) {
        val data = draftField.data as RecordDraft.SelectStudentAttribute?
        if(data == null){
            draftField.data = RecordDraft.SelectStudentAttribute()
            initDraftField(draftField)
            return
        }

        // The saved role picks which cache resolves the stored ids.
        when(data.role){
            "class" ->{
                // Replaces the list object with the classes found in ClassCache for the saved ids.
                mClasses = ClassCache.getClassesByIdList(data.class_ids) as ArrayList<OrgClass>
                // If no class is found, the label and listener are left untouched.
                if(LetuUtils.isNotEmptyForList(mClasses)){
                    changeUI(mClasses.size, mClasses[0].name)
                    mDataChangeListener?.onDataChanged(mClasses)
                }
                initDraftField(draftField)
            }

            "student" ->{
                // Replaces the list object with the users found in OrgCache for the saved ids.
                mUsers = OrgCache.THIS.getUserCacheByIdList(data.user_ids) as ArrayList<User>
                if(LetuUtils.isNotEmptyForList(mUsers)){
                    changeUI(mUsers.size, mUsers[0].childName)
                    mDataChangeListener?.onDataChanged(mUsers)
                }
                initDraftField(draftField)
            }
        }
    }

    // One selection shows its name, several show a count badge, none shows the hint
    private fun changeUI(count: Int, text: String){
        // With a count of 3 the text is blanked and the badge shows 3; with 0 the else branch also
        // runs, showing a badge of 0.
        if(count == 1){
            findViewById<TextView>(R.id.itemText).text = text
            findViewById<MaterialBadgeTextView>(R.id.itemCountText).visibility = View.GONE
        } else{
            findViewById<TextView>(R.id.itemText).text = ""
            findViewById<MaterialBadgeTextView>(R.id.itemCountText).visibility = View.VISIBLE
            findViewById<MaterialBadgeTextView>(R.id.itemCountText).setBadgeCount(count)
            findViewById<MaterialBadgeTextView>(R.id.itemCountText).setBackgroundColor(Color.parseColor("#f4f6f5"))
        }

        // Runs after the branch above: a zero count puts the hint back into the blanked text, and
        // any other count clears the error set by requestError.
        if(count == 0){
            findViewById<TextView>(R.id.itemText).text = default
        } else{
            findViewById<TextView>(R.id.itemTitle).error = null
        }
    }
}
