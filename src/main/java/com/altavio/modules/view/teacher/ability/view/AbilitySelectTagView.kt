/*
 * Inflates a tag layout into a frame and gives setters for its text view's text, color, background
 * and line limit, and for an image's visibility. Clicks on the text are passed to mListener along
 * with this view. Integer ids are stored through View's tag.
 */
package com.altavio.modules.view.teacher.ability.view

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.altavio.R
import com.altavio.utils.DensityUtil

/**
 * 显示标签
 */
class AbilitySelectTagView(context: Context) : FrameLayout(context) {

    init {
        addView(View.inflate(context, R.layout.ability_select_tag_view_layout, null))

        // mListener is read at click time, so it can be set after construction; while it is null,
        // clicks are ignored.
        findViewById<TextView>(R.id.tagView).setOnClickListener {
            if (mListener != null) {
                mListener!!.onClick(this)
            }
        }


        // The context must be an Activity, because it is cast to one here to read the screen
        // metrics.
        val dm = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(dm)
        val tagView = findViewById<TextView>(R.id.tagView)
        // Caps the text at the screen width minus 50 dp converted to pixels, so long tags wrap or
        // clip instead of growing past the screen.
        tagView.maxWidth = dm.widthPixels - DensityUtil.dip2px(context, 50f)
    }

    interface OnClickListener {
        fun onClick(tagView: AbilitySelectTagView)
    }

    var mListener: OnClickListener? = null

    fun setTag(str: String, uniqueId: Int) {
        findViewById<TextView>(R.id.tagView).text = str
        // With an Int argument this resolves to View.setTag(Object), not the String overload, so
        // getTag later returns the boxed id.
        setTag(uniqueId)

    }

    fun setTag(str: String) {
        findViewById<TextView>(R.id.tagView).text = str
    }

    fun setTagColor(colorInt: Int) {
        findViewById<TextView>(R.id.tagView).setTextColor(colorInt)
    }

    fun setTagBackground(backgroundInt: Int) {
        findViewById<TextView>(R.id.tagView).setBackgroundResource(backgroundInt)

    }

    /**
     * Same storage as the two-argument setTag, without changing the text.
     */
    fun setUniqueId(uniqueId: Int) {
        setTag(uniqueId)
    }

    /**
     * 获取tag view
     */
    fun getTagView(): TextView {
        return findViewById<TextView>(R.id.tagView)
    }

    fun showImg(visible: Boolean) {
        findViewById<ImageView>(R.id.imgView).visibility = if (visible) View.VISIBLE else View.GONE
    }


    fun setMaxLine(line: Int) {
        findViewById<TextView>(R.id.tagView).setMaxLines(line)
    }
}
