package com.altavio.modules.view.parent.analysis.decorate

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan

import androidx.core.content.ContextCompat

import com.altavio.MainApplication
import com.altavio.R
import com.altavio.utils.DensityUtil

/**
 * A span that draws the text with a translucent bar along its bottom.
 */
class ReadRecordTextSpan: ReplacementSpan() {

  private val bgColor = ContextCompat.getColor(MainApplication.getInstance(), R.color.baseColor)
  private val textColor = ContextCompat.getColor(MainApplication.getInstance(), R.color.baseColor)
  private val textSize = DensityUtil.dip2px(MainApplication.getInstance(), 24f)

  override fun getSize(paint: Paint?, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
    // Width and line metrics are measured at the same text size that draw uses.
    val measurePaint = Paint(paint!!)
    measurePaint.textSize = this.textSize.toFloat()
    if (fm != null) {
      val metrics = measurePaint.fontMetricsInt
      fm.ascent = metrics.ascent
      fm.descent = metrics.descent
      fm.top = metrics.top
      fm.bottom = metrics.bottom
      fm.leading = metrics.leading
    }
    return Math.round(measurePaint.measureText(text, start, end))
  }

  override fun draw(canvas: Canvas?, text: CharSequence?, start: Int, end: Int,
                    x: Float, top: Int, y: Int, bottom: Int, paint: Paint?) {
    paint?.let {
      // Restores full opacity first, because the bar below leaves this paint at alpha 0x4D.
      paint.alpha = 0xFF
      paint.color = textColor
      paint.textSize = this.textSize.toFloat()
      canvas?.drawText(text, start, end, x, y.toFloat(), paint)

      // Translucent bar at the bottom of the line, slightly wider than the text
      val rect = RectF(x - DensityUtil.dip2px(MainApplication.getInstance(), 2f), bottom.toFloat()
          - DensityUtil.dip2px(MainApplication.getInstance(), 6f), x + paint.measureText(text, start, end)
          + DensityUtil.dip2px(MainApplication.getInstance(), 2f), bottom.toFloat())
      // Colour is set before alpha because setting the colour also replaces its alpha; 0x4D is
      // 77/255, about 30% opacity.
      paint.color = bgColor
      paint.alpha = 0x4D
      canvas?.drawRect(rect, paint)
    }
  }
}
