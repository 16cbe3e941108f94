/*
 * Lays out book covers with their names, each inflated from a shared item layout, with its cover
 * loaded as a rounded-corner thumbnail. Callers pass the list to bind and then call show, which
 * adds one child per book. The spacing depends on the number of books, and an empty list, a null
 * list or any size other than one to three adds nothing.
 */
package com.altavio.modules.view.parent.analysis.decorate

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.altavio.R
import com.altavio.modules.pojo.analysis.ReadBookReportData.BookData
import com.altavio.utils.DensityUtil
import com.altavio.utils.GlideHelper
import com.altavio.utils.UrlUtils

class ReadReportBookView : LinearLayout {

  constructor(context: Context): super(context) {}
  constructor(context: Context, attrs: AttributeSet): super(context, attrs) {}
  constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr) {}

  private var mData: ArrayList<BookData>? = null

  fun bind(data: ArrayList<BookData>?): ReadReportBookView {
    mData = data
    return this@ReadReportBookView
  }

  fun show() {
    // One book keeps its own width, centered, in a vertical layout. Two books split the width in
    // halves inside 54dp side padding and 16dp top padding. Three books split it in thirds.
    when(mData?.size) {
      1 -> {
        mData?.forEach {
          val view = initView(it)
          view.second.apply {
            width = LinearLayout.LayoutParams.WRAP_CONTENT
            gravity = Gravity.CENTER
          }.also { p ->
            addView(view.first, p)
          }
        }
        orientation = VERTICAL
      }
      2 -> {
        setPadding(DensityUtil.dip2px(context, 54f), DensityUtil.dip2px(context, 16f),
            DensityUtil.dip2px(context, 54f), 0)
        mData?.forEach {
          val view = initView(it)
          view.second.apply {
            weight = 1f
          }.also { p ->
            addView(view.first, p)
          }
        }
      }
      3 -> {
        mData?.forEach {
          val view = initView(it)
          view.second.apply {
            weight = 1f
          }.also { p ->
            addView(view.first, p)
          }
        }
      }
    }
  }

  private fun initView(book: BookData): Pair<View, LayoutParams> {
    // The view is inflated with no parent, so addView uses the params returned alongside it.
    val bookView = LayoutInflater.from(context).inflate(R.layout.read_book_adapter_item_layout, null, false)
    // A width of 0 lets the weight set the width in the two-book and three-book cases. The
    // one-book case sets no weight, so it replaces the width with WRAP_CONTENT.
    val bookLp = LayoutParams(0, LayoutParams.WRAP_CONTENT)
    val bookName = bookView.findViewById<TextView>(R.id.bookName)
    val bookCover = bookView.findViewById<ImageView>(R.id.bookCover)
    bookName.text = book.name
    GlideHelper.displayWithRoundCornerShape(context, UrlUtils.getThumbnailUrl(book.cover_id,
        540), DensityUtil.dip2px(context, 4f), bookCover)
    return Pair(bookView, bookLp)
  }
}
