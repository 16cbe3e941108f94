/*
 * Wraps an optional Android View in a chainable builder: callers attach a view and set a visible
 * flag, then apply visibility or a click listener, and each call returns the same object. Every
 * apply step throws IllegalStateException when no view is attached, so targetView must be called
 * first.
 */
package com.altavio.base.ui

import android.view.View

import com.altavio.utils.LetuUtils

import java.io.Serializable

open class BaseUI : Serializable {

    /**
     * Transient, so the View is left out when the object is serialized and is null after
     * deserialization until attached again.
     */
    @Transient
    var targetView: View? = null
    var visible: Boolean = false

    open fun targetView(view: View?): BaseUI {
        targetView = view
        return this
    }

    open fun setUIVisible(): BaseUI {
        targetView?.apply { this@apply.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        } ?: throw IllegalStateException(" BaseUI:target view is null ")
        return this
    }

    open fun setUIGone(): BaseUI {
        targetView?.apply { this@apply.visibility = if (visible) View.VISIBLE else View.GONE
        } ?: throw IllegalStateException(" BaseUI:target view is null ")
        return this
    }

    open fun visible(show: Boolean?): BaseUI {
        visible = show ?: false
        return this
    }

    open fun onClick(listener: View.OnClickListener): BaseUI {
        targetView?.apply {
            targetView?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // While LetuUtils.isFastClick() is true the click is dropped; otherwise the
                    // listener receives targetView rather than v.
                    if (LetuUtils.isFastClick()) return
                    listener.onClick(targetView)
                }

            })
        } ?: throw IllegalStateException(" BaseUI:target view is null ")
        return this
    }


}
