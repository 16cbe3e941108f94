/*
 * A frame that inflates a layout holding an avatar image and a red count badge. Its setters each
 * return this, so calls such as setImageWidth(w).showAvatar(url) can be chained.
 */
package com.altavio.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import butterknife.ButterKnife

import com.altavio.R
import com.altavio.utils.DensityUtil
import com.altavio.utils.GlideHelper

/**
 * class note:展示用户头像红色数量
 */

class RedCountImageView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    // 默认图片 宽度
    private val DEFAULT_IMAGE_WEDTH = 44F
    // 图片宽度 px
    private var mImageWidth = DensityUtil.dip2px(context, DEFAULT_IMAGE_WEDTH)

    init {
        // The layout is inflated with no parent, so the root's own layout_width and layout_height
        // are not applied, and addView gives it this frame's default params.
        val view = LayoutInflater.from(getContext()).inflate(R.layout.red_count_image_view, null)
        this.addView(view)
        ButterKnife.bind(this, view)
    }

    // 设置image宽度
    fun setImageWidth(imageWidth: Int): RedCountImageView {
        // The width is in pixels and only takes effect on the next showAvatar() call.
        this.mImageWidth = imageWidth
        return this
    }

    // 显示数字红点
    fun showRedCount(): RedCountImageView {
        findViewById<TextView>(R.id.redCount).visibility = View.VISIBLE
        return this
    }

    // 隐藏数字红点
    fun hideRedCount(): RedCountImageView {
        // GONE, unlike INVISIBLE, also frees the badge's space in the layout.
        findViewById<TextView>(R.id.redCount).visibility = View.GONE
        return this
    }

    // 显示头像
    fun showAvatar(avatar: String): RedCountImageView {
        // Before loading, the image is sized to a square of mImageWidth pixels, which is 44dp by
        // default.
        findViewById<ImageView>(R.id.imageView).layoutParams = FrameLayout.LayoutParams(mImageWidth, mImageWidth)
        GlideHelper.displayAvatar(findViewById<ImageView>(R.id.imageView).context, avatar, findViewById<ImageView>(R.id.imageView), true)
        return this
    }
}
