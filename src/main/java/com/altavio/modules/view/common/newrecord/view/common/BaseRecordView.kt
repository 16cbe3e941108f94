/*
 * Base for record-form widgets, each a FrameLayout that produces a value of type T. Builder-style
 * setters return the view itself, so template id, view id and listener can be chained. Subclasses
 * supply data access, asterisk and error display, and may override draft and input hooks, which by
 * default do nothing or return false. A modified flag and an optional draft field are held here
 * for subclasses to read.
 */
package com.altavio.modules.view.common.newrecord.view.common

import android.content.Context
import android.widget.FrameLayout
import com.altavio.R
import com.altavio.modules.pojo.draftbox.RecordDraft
import com.altavio.modules.pojo.newrecord.NewRecordTemplate

abstract class BaseRecordView<T>(context: Context) : FrameLayout(context) {


    /** 模板 View ID */
    var mViewId = 0

    /** 记录所属的模板 ID */
    var mRecordTemplateId = 0


    /** 监听 View 数据变化 ｜ 是否填充 | 是否获取焦点 */
    var mDataChangeListener: DataChangeListener<T>? = null

    /** 是否用过草稿箱 */
    var isUsedDraft = false

    /** 草稿箱对应字段  */
    private var mDraftField: RecordDraft.DraftField? = null

    /** 草稿箱文本是否修改 */
    @JvmField protected var modified = false

    fun setViewId(mViewId: Int): BaseRecordView<T> {
        this.mViewId = mViewId
        return this
    }

    fun setRecordTemplateId(mRecordTemplateId: Int): BaseRecordView<T> {
        this.mRecordTemplateId = mRecordTemplateId
        return this
    }

    fun setModified(modified: Boolean) {
        this.modified = modified
    }

    fun hasModified(): Boolean {
        return modified
    }

    /**
     * This is a third route to the same modified flag. Its setter is renamed for the JVM because
     * the default name would clash with setModified(Boolean).
     */
    var isModified: Boolean
        get() = modified
        @JvmName("setIsModified") set(value) { modified = value }

    interface DataChangeListener<T> {
        fun onDataChanged(data: T)
    }

    /**
     * The default message comes from the hint_please_input_data resource, and subclasses may
     * override it.
     */
    open fun errorMessage(): String {
        return context.getString(R.string.hint_please_input_data)
    }

    fun setRecordListener(dataChangeListener: DataChangeListener<T>): BaseRecordView<T> {
        this.mDataChangeListener = dataChangeListener
        return this
    }

    /**
     * This only stores the draft field; fillContentFromDraft is a separate hook and is not called
     * here.
     */
    fun initDraftField(draftField: RecordDraft.DraftField?) {
        mDraftField = draftField
    }

    val draftField: RecordDraft.DraftField?
        get() = mDraftField

    open fun createRecordView(templateField: NewRecordTemplate.TemplateFiled) {

    }

    /**
     * 由子类去实现填充逻辑
     */
    open fun fillContentFromDraft(draftField: RecordDraft.DraftField) {

    }

    open fun isInputView(): Boolean {
        return false
    }

    open fun startActivity() {

    }

    open fun requestInput(): Boolean {
        return false
    }

    /**
     * Property access to mViewId, sharing its storage with setViewId.
     */
    var viewId: Int
        get() = mViewId
        set(value) { mViewId = value }

    fun getRecordTemplateId(): Int {
        return mRecordTemplateId
    }

    /**
     * 获取该小组件View的数据
     */
    abstract fun getData(): T?

    /**
     * 获取该小组件View是否有数据
     */
    abstract fun hasData(): Boolean

    abstract fun showAsterisk(`is`: Boolean): BaseRecordView<T>

    abstract fun isAsteriskVisible(): Boolean

    abstract fun requestError(errorMessage: String)
}
