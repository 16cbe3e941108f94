/*
 * A button that shows a centred add icon over its own background and rotates it 135 degrees when
 * opened and back to 0 when closed. Each click calls open() or close() depending on the isOpened
 * flag. Both methods start a 300 ms overshoot rotation, notify the optional OnFloatOpenListener
 * and update the flag. Callers can also call them directly and read the state with isOpened().
 */
package com.altavio.views

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.altavio.R

class FloatAddButton(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), View.OnClickListener {
    /**
     * Records which of open() or close() ran last. It does not follow the animation's progress.
     */
    private var isOpened: Boolean = false
    private val imageDrawable: Drawable?
    private val imageView: ImageView

    private val collapseAnimator: ObjectAnimator
    private val expandAnimator: ObjectAnimator
    private val mExpandAnimation: AnimatorSet
    private val mCollapseAnimation: AnimatorSet
    private val interpolator: OvershootInterpolator

    var onFloatOpenListener: OnFloatOpenListener? = null

    init {
        imageDrawable = ContextCompat.getDrawable(context, R.mipmap.icon_add_new)

        imageView = ImageView(context)

        // Both animators have explicit start and end values, so each run starts from 0 or 135
        // degrees, whatever the icon's current angle.
        collapseAnimator = ObjectAnimator.ofFloat(imageView, "rotation", EXPANDED_PLUS_ROTATION, COLLAPSED_PLUS_ROTATION)
        expandAnimator = ObjectAnimator.ofFloat(imageView, "rotation", COLLAPSED_PLUS_ROTATION, EXPANDED_PLUS_ROTATION)
        mExpandAnimation = AnimatorSet().setDuration(ANIMATION_DURATION.toLong())
        mCollapseAnimation = AnimatorSet().setDuration(ANIMATION_DURATION.toLong())
        interpolator = OvershootInterpolator()

        background = ContextCompat.getDrawable(context, R.drawable.shape_teacher_main_add)

        imageView.setImageDrawable(imageDrawable)
        // A colour of 0 is fully transparent, so the button's own background shows behind the
        // icon.
        imageView.setBackgroundColor(0)
        imageView.scaleType = ImageView.ScaleType.CENTER
        this.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setOnClickListener(this)
    }

    override fun onClick(v: View) {
        if (isOpened) {
            close()
        } else {
            open()
        }
    }

    fun open() {
        expandAnimator.interpolator = interpolator
        mExpandAnimation.play(expandAnimator)

        // The listener is told as soon as the animation starts, not when it ends, and isOpened()
        // still returns false inside onOpen().
        mExpandAnimation.start()
        if (onFloatOpenListener != null) {
            onFloatOpenListener!!.onOpen()
        }

        isOpened = true
    }

    fun close() {
        collapseAnimator.interpolator = interpolator
        mCollapseAnimation.play(collapseAnimator)

        mCollapseAnimation.start()
        // Here too the listener runs before the flag changes, so isOpened() still returns true
        // inside onClose().
        if (onFloatOpenListener != null) {
            onFloatOpenListener!!.onClose()
        }

        isOpened = false
    }

    fun isOpened(): Boolean {
        return isOpened
    }

    interface OnFloatOpenListener {
        fun onOpen()

        fun onClose()
    }

    companion object {
        private val COLLAPSED_PLUS_ROTATION = 0f
        /**
         * 90 + 45 = 135 degrees between the collapsed and expanded angles.
         */
        private val EXPANDED_PLUS_ROTATION = 90f + 45f
        private val ANIMATION_DURATION = 300
    }

}
