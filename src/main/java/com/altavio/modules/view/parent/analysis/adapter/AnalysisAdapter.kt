/*
 * Binds analysis records into list rows that show a name, a formatted time and a school name, and
 * turns a tap on a row into one of three listener callbacks. School names come from the Analysis
 * passed to setSource. Callbacks go to the listener passed to setListener. Both are read when a
 * row is bound or tapped, so they should be set before rows appear.
 */
package com.altavio.modules.view.parent.analysis.adapter

import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavio.R
import com.altavio.modules.pojo.analysis.Analysis
import com.altavio.modules.pojo.analysis.AnalysisRecord
import com.altavio.utils.DateTimeUtils
import com.altavio.utils.LetuUtils
import com.altavio.utils.StringUtils

class AnalysisAdapter(
  data: MutableList<AnalysisRecord>?
):BaseMultiItemQuickAdapter<AnalysisRecord, BaseViewHolder>(data) {

  /**
   * This is read on each bind, so rows already bound keep their old school text until they are
   * rebound.
   */
  var mAnalysis: Analysis? = null

  var mListener: OnAnalysisItemListener? = null

  fun setSource(analysis: Analysis) {
    mAnalysis = analysis
  }

  fun setListener(listener: OnAnalysisItemListener) {
    this.mListener = listener
  }

  init {
    // Only type 1 gets a layout, and convert fills in only rows of that type.
    addItemType(1, R.layout.analysis_adapter_layout)
  }

  override fun convert(helper: BaseViewHolder, item: AnalysisRecord) {
    if (item.itemType == 1) {
      handleAnalysisData(helper, item)
    }
  }

  private fun handleAnalysisData(baseViewHolder: BaseViewHolder, item: AnalysisRecord) {
    val title = baseViewHolder.getView<TextView>(R.id.title)
    val content = baseViewHolder.getView<TextView>(R.id.content)
    val container = baseViewHolder.getView<LinearLayout>(R.id.itemContainer)
    title.text = item.name
    val timeStr = DateTimeUtils.formatUTCToyyyyMMddSlash(item.created_at)
    // With no school data, the text is the time followed by a bare "·". A school_id with no match
    // gives the same result, because its name falls back to an empty string.
    if (mAnalysis?.schools == null) {
      content.text = "$timeStr·"
    } else {
      val school = mAnalysis?.schools?.get(item.school_id)
      content.text = "$timeStr·${school?.name ?: ""}"
    }
    // A non-empty file_id takes priority. Otherwise the first assessment result decides: the label
    // trial_lesson opens the lesson by obj_id, and any other label opens the report by id, or 0 if
    // id is null. An empty result list also opens the report. A null list or a null first entry
    // fires nothing.
    container.setOnClickListener {
      if (LetuUtils.isFastClick())
        return@setOnClickListener
      if (StringUtils.isNotEmpty(item.file_id)) {
        mListener?.onFileReportPreview(baseViewHolder.layoutPosition, item)
      } else {
        if (item.assessment_results?.isNotEmpty() == true) {
          val record = item.assessment_results?.get(0)
          if (record != null) {
            when(record.obj_label) {
              "trial_lesson" -> {
                mListener?.onTrialLessonPreview(baseViewHolder.layoutPosition, item.name ?: "", record.obj_id ?: "")
              }
              else -> {
                mListener?.onReportPreview(baseViewHolder.layoutPosition, item.name ?: "", item.id ?: 0)
              }
            }
          }
        } else if (item.assessment_results?.isEmpty() == true) {
          mListener?.onReportPreview(baseViewHolder.layoutPosition, item.name ?: "", item.id ?: 0)
        }
      }
    }
  }

  interface OnAnalysisItemListener {
    fun onTrialLessonPreview(position: Int, title: String, lessonId: String)
    fun onReportPreview(position: Int, title: String, reportId: Int)
    fun onFileReportPreview(position: Int, analysisRecord: AnalysisRecord)
  }
}
