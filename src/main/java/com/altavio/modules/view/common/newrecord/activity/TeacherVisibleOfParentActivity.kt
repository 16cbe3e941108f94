/*
 * Lets the user set whether a record is visible to parents and whether parents may comment, then
 * returns the two flags. onCreateView takes the ParentVisibilityAttribute and the flags from the
 * intent or from saved state, and when an attribute is present it wires the two switches through
 * initSwitch. Switch taps update mParentVisible and mCommentVisible, which onSaveInstanceState
 * keeps across recreation. Choosing the menu item sends a VisibleParentEvent through RxRecordUtils
 * under mSubscribeId and closes the screen.
 */
package com.altavio.modules.view.common.newrecord.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.event.record.VisibleParentEvent
import com.altavio.modules.pojo.newrecord.NewRecordTemplate
import com.altavio.modules.view.common.newrecord.utils.RxRecordUtils
import com.altavio.utils.LetuUtils

class TeacherVisibleOfParentActivity : BaseHeadActivity() {

    private var mSubscribeId: Int = 0
    var mParentVisible : Boolean = false
    var mCommentVisible : Boolean = false
    /**
     * Its forcible flags decide whether each switch can be toggled; when it is null, no switch is
     * set up.
     */
    var mParentVisibleAttr : NewRecordTemplate.ParentVisibilityAttribute? = null

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.add(R.string.complete)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(LetuUtils.isFastClick()) return true

        val event = VisibleParentEvent()

        // Without an attribute, the event is sent with VisibleParentEvent's own field values.
        if (mParentVisibleAttr != null) {
            event.visibility = mParentVisible
            event.comment = mCommentVisible
        }

        RxRecordUtils.getInstance<VisibleParentEvent>().onNext(mSubscribeId, event)
        finish()

        return true
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        toolBar?.setNavigationIcon(R.mipmap.icon_back_green_new)
        toolBar?.setTitleTextColor(ContextCompat.getColor(this, R.color.black))

        mSubscribeId = intent.getIntExtra("subscribe_id", 0)
        mParentVisibleAttr = intent.getSerializableExtra("parent_visible_attr") as NewRecordTemplate.ParentVisibilityAttribute
        // These flags come from saved state when recreated, otherwise from the intent. They
        // default to false.
        mParentVisible = savedInstanceState?.getBoolean("parent_visible") ?: intent.getBooleanExtra("parent_visible", false)
        mCommentVisible = savedInstanceState?.getBoolean("comment_visible") ?: intent.getBooleanExtra("comment_visible", false)

        // The saved attribute is used only if the intent yielded none.
        if(savedInstanceState != null && mParentVisibleAttr == null){
            mParentVisibleAttr = savedInstanceState.getSerializable("parent_visible_attr") as NewRecordTemplate.ParentVisibilityAttribute?
        }

        // With no attribute, the switches keep their layout defaults and stay unwired.
        if(mParentVisibleAttr == null) return

        initSwitch()
    }

    private fun initSwitch(){
        // Turning parent visibility off also clears the comment switch and flag and hides the
        // comment row, so comment can only be true while parent visibility is.
        findViewById<SwitchCompat>(R.id.parentVisible).setOnClickListener({
            if(findViewById<SwitchCompat>(R.id.parentVisible).isChecked){
                mParentVisible = true
                findViewById<LinearLayout>(R.id.parentCommentLayout).visibility = View.VISIBLE
            } else {
                findViewById<SwitchCompat>(R.id.parentComment).isChecked = false
                mParentVisible = false
                mCommentVisible = false
                findViewById<LinearLayout>(R.id.parentCommentLayout).visibility = View.GONE
            }
        })
        findViewById<SwitchCompat>(R.id.parentComment).setOnClickListener({
            mCommentVisible = findViewById<SwitchCompat>(R.id.parentComment).isChecked
        })

        // Restores the flags after the listeners are attached; setting isChecked in code does not
        // fire these click listeners, so the flags are not rewritten.
        findViewById<SwitchCompat>(R.id.parentVisible).isChecked = mParentVisible
        findViewById<LinearLayout>(R.id.parentCommentLayout).visibility = if(mParentVisible) View.VISIBLE else View.GONE
        findViewById<SwitchCompat>(R.id.parentComment).isChecked = mCommentVisible
        // A forcible flag of true locks that switch: for example, visibilityForcible = true makes
        // parentVisible unclickable, so it keeps its restored value.
        findViewById<SwitchCompat>(R.id.parentVisible).isClickable = !(mParentVisibleAttr?.visibilityForcible ?: true)
        findViewById<SwitchCompat>(R.id.parentComment).isClickable = !(mParentVisibleAttr?.commentForcible ?: true)
    }

    override fun getHeadTitle(): Int {
        return R.string.title_select_visible_permission
    }

    override fun getLayout(): Int {
        return R.layout.teacher_visibility_activity_layout
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable("parent_visible_attr", mParentVisibleAttr)
        outState.putBoolean("parent_visible", mParentVisible)
        outState.putBoolean("comment_visible", mCommentVisible)
        super.onSaveInstanceState(outState)
    }

    companion object {
        /**
         * Only the attribute is set; subscribe_id and the two flags default to 0 and false unless
         * callers add them.
         */
        fun getIntent(context: Context, parentVisible: NewRecordTemplate.ParentVisibilityAttribute): Intent{
            val intent = Intent(context, TeacherVisibleOfParentActivity::class.java)
            intent.putExtra("parent_visible_attr", parentVisible)
            return intent
        }
    }
}
