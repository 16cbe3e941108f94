/*
 * Shows a record form field for picking a lesson and exposes the chosen lesson id as its data.
 * startActivity installs a click handler that listens on RxRecordUtils under this view's viewId
 * and then opens TeacherLessonSelectActivity with that id. Each (id, name) pair received there
 * updates the label and the stored id. Drafts are restored through the same
 * changeUI-then-submitData pair, and submitData mirrors both values into the draft attribute.
 */
package com.altavio.modules.view.common.newrecord.view

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View

import com.altavio.R
import com.altavio.modules.pojo.draftbox.RecordDraft
import com.altavio.modules.pojo.newrecord.NewRecordTemplate
import com.altavio.modules.view.common.newrecord.activity.TeacherLessonSelectActivity
import com.altavio.modules.view.common.newrecord.utils.RxRecordUtils
import com.altavio.modules.view.common.newrecord.view.common.BaseRecordView
import com.altavio.utils.LetuUtils
import com.altavio.utils.statistic.statisticCountEvent

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.record_view_normal_view_layout.view.*

class LessonSelectorView : BaseRecordView<Int> {

    // Holds the selected lesson id, which is what getData returns; it stays 0 until a lesson is
    // picked or restored from a draft.
    private var mLessonId = 0

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.record_view_normal_view_layout, null).run {
            addView(this)
        }
    }

    override fun showAsterisk(show: Boolean): BaseRecordView<Int> {
        asterisk.visibility = (if (show) View.VISIBLE else View.INVISIBLE)
        return this
    }

    override fun isAsteriskVisible(): Boolean {
        return asterisk.visibility == View.VISIBLE
    }

    override fun hasData(): Boolean {
        return itemText.text.isNotEmpty()
    }

    override fun requestError(error: String) {
        itemTitle.requestFocus()
        itemTitle.error = error
    }

    fun setTitle(text: String): LessonSelectorView {
        itemTitle.text = text
        return this
    }

    fun setText(text: String): LessonSelectorView {
        itemText.text = text
        return this
    }

    override fun getData(): Int {
        return mLessonId
    }

    override fun createRecordView(templateField: NewRecordTemplate.TemplateFiled) {
        setTitle(templateField.name)
        setText("")
        viewId = templateField.id
        showAsterisk(templateField.required)
    }

    // With no stored data, a fresh attribute is attached so that submitData can record into it;
    // otherwise the saved name and id are shown and submitted again.
    override fun fillContentFromDraft(draftField: RecordDraft.DraftField) {
        val attribute = draftField.data as RecordDraft.SelectLessonAttribute?
        if (attribute == null) {
            draftField.data = RecordDraft.SelectLessonAttribute()
        } else {
            changeUI(attribute.lesson_name)
            submitData(attribute.lesson_id)
        }
        super.initDraftField(draftField)
    }

    override fun startActivity() {
        setOnClickListener {
            // Taps that LetuUtils.isFastClick flags are dropped, so a quick double tap does not
            // subscribe and launch twice.
            if (LetuUtils.isFastClick()) return@setOnClickListener
            statisticCountEvent(this@LessonSelectorView, "selectLessonPage_view")
            // The subscription is made before the activity starts and is keyed by viewId, which
            // the activity receives as subscribe_id. Results are handled on the main thread
            // because they touch views.
            RxRecordUtils.getInstance<Pair<Int, String>>().add(viewId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { pair ->
                        modified = true
                        // changeUI runs first because submitData copies the shown text into the
                        // draft's lesson_name.
                        changeUI(pair.second)
                        submitData(pair.first)
                    }
            val intent = Intent(context, TeacherLessonSelectActivity::class.java)
            intent.putExtra("subscribe_id", viewId)
            context.startActivity(intent)
        }
    }

    internal fun changeUI(lessonName: String) {
        itemText.text = lessonName
        if (itemText.text.isNotEmpty()) itemTitle.error = null
    }

    // Notifies the listener with the id and, when a draft is attached, stores the id and the
    // current display text in it.
    internal fun submitData(lessonId: Int) {
        mLessonId = lessonId
        this.mDataChangeListener?.onDataChanged(mLessonId)

        val field = draftField?.data as RecordDraft.SelectLessonAttribute?
        field?.run {
            this.lesson_id = lessonId
            this.lesson_name = itemText.text.toString()
        }
    }
}
