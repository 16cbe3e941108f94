/*
 * Shows which permissions an invited guardian receives and lets the user start the guardian
 * invite. onCreateView fills the permission texts, then builds the table from them, then wires the
 * invite button, so the list must be filled before initView reads it. Each permission adds one row
 * across three vertical LinearLayouts: its text, a check mark, and then either a configurable
 * label or an uncheck mark. Every cell has the same height and margin, which keeps the columns
 * lined up. A click on the invite button sends the user to the QR page or the child chooser, then
 * closes this screen.
 */
package com.altavio.modules.view.parent.mine.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.cache.UserCache
import com.altavio.modules.cache.UserRelationsCache
import com.altavio.modules.pojo.org.User
import com.altavio.modules.view.parent.user.activity.ChildrenChooseMultiActivity
import com.altavio.utils.DensityUtil

import me.grantland.widget.AutofitTextView

class MineInviteDescriptActivity: BaseHeadActivity() {
    /**
     * Read from the launch intent in initView and passed on to the child chooser. It is false when
     * the two-argument start was used.
     */
    private var openFromActionButton = false

    /**
     * Permission texts in display order; one table row is built for each entry.
     */
    private var mPermissions = ArrayList<String>()

    companion object {
        // Leaves open_from_action_button unset, so initView reads it as false.
        fun start(context: Context, showButton: Boolean) {
            val intent = Intent(context, MineInviteDescriptActivity::class.java)
            intent.putExtra("show_button", showButton)
            context.startActivity(intent)
        }

        fun start(context: Context, showButton: Boolean, openFromActionButton: Boolean) {
            val intent = Intent(context, MineInviteDescriptActivity::class.java)
            intent.putExtra("show_button", showButton)
            intent.putExtra("open_from_action_button", openFromActionButton)
            context.startActivity(intent)
        }
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        initPermissionList()
        initView()
        onInvite()
    }

    private fun initPermissionList() {
        mPermissions.add(getString(R.string.hint_permission_add_story))
        mPermissions.add(getString(R.string.hint_permission_view_teacher_content))
        mPermissions.add(getString(R.string.hint_permission_view_comment_teacher_story))
        mPermissions.add(getString(R.string.hint_permission_transfer_child))
        mPermissions.add(getString(R.string.hint_invite_normal_friend))
        mPermissions.add(getString(R.string.hint_edit_children_info))
        mPermissions.add(getString(R.string.hint_upload_reading_story))
        mPermissions.add(getString(R.string.hint_receive_class_invitation))
        mPermissions.add(getString(R.string.hint_school_application))
    }

    private fun initView() {
        // Decides whether the invite button is visible. onInvite still sets its click listener,
        // but a GONE view receives no taps.
        val showButton = intent.getBooleanExtra("show_button", false)
        openFromActionButton = intent.getBooleanExtra("open_from_action_button", false)
        findViewById<TextView>(R.id.inviteGuardian).visibility = if (showButton) View.VISIBLE else View.GONE
        mPermissions.forEach { text ->
            val textView = AutofitTextView(this)
            textView.text = text
            textView.textSize = 14f
            textView.maxLines = 1
            // Every cell in all three columns gets a 24dp height and a 30dp bottom margin, so the
            // columns stay row-aligned. Changing the sizes in one column alone would misalign the
            // rows.
            var param = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(this, 24f))
            param.setMargins(0, 0, 0, DensityUtil.dip2px(this, 30f))
            param.gravity = Gravity.CENTER_VERTICAL
            textView.layoutParams = param
            findViewById<LinearLayout>(R.id.permissionLayout).addView(textView)

            val imageView1 = ImageView(this)
            param = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(this, 24f))
            param.setMargins(0, 0, 0, DensityUtil.dip2px(this, 30f))
            param.gravity = Gravity.CENTER
            imageView1.layoutParams = param
            imageView1.setImageResource(R.mipmap.icon_check_mark)
            findViewById<LinearLayout>(R.id.gradienLayout).addView(imageView1)

            // The first four permissions get a configurable label in the friend column, and the
            // other five get an uncheck mark. Matching is by resolved text, so this check must
            // stay in step with the entries in initPermissionList.
            if(text == getString(R.string.hint_permission_add_story) || text == getString(R.string.hint_permission_view_teacher_content)
                    || text == getString(R.string.hint_permission_view_comment_teacher_story) || text == getString(R.string.hint_permission_transfer_child)){
                val textView2 = TextView(this)
                textView2.text = getString(R.string.hint_counld_config)
                textView2.setTextColor(ContextCompat.getColor(this, R.color.baseColor))
                textView2.background = ContextCompat.getDrawable(this, R.drawable.shape_white_green_corner_button_bg)
                textView2.textSize = 10f
                // Reuses the LayoutParams object of the check-mark cell, so this cell gets the
                // same 24dp height, 30dp margin and centered gravity.
                textView2.layoutParams = param
                textView2.gravity = Gravity.CENTER
                textView2.setPadding(DensityUtil.dip2px(this, 6f), 0, DensityUtil.dip2px(this, 6f), 0)
                findViewById<LinearLayout>(R.id.friendLayout).addView(textView2)
            } else {
                val imageView2 = ImageView(this)
                imageView2.setImageResource(R.mipmap.icon_uncheck_mark)
                imageView2.layoutParams = param
                findViewById<LinearLayout>(R.id.friendLayout).addView(imageView2)
            }
        }
    }

    private fun onInvite() {
        findViewById<TextView>(R.id.inviteGuardian).setOnClickListener {
            // Records the guardian invite in the user cache before navigating away.
            UserCache.THIS.setFirstInviteGuardian(1)
            val myChildren = UserRelationsCache.THIS.getMyChildren()
            // With exactly one child, the chooser is skipped and that child's id goes straight to
            // the QR page as a one-element list. Zero or several children go to the chooser with
            // the full list.
            if (myChildren.size == 1) {
                gotoInviteQrPage(ArrayList(myChildren.map { it.id }))
            } else {
                gotoChooseChildrenPage(ArrayList(myChildren))
            }
            // Closes this screen after starting the next one, so it is no longer on the back
            // stack.
            finish()
        }
    }

    /**
     * The QR page reads child_ids as an ArrayList<Int> and uses is_guardian to pick its title and
     * statistics event names.
     */
    private fun gotoInviteQrPage(childrenIds: ArrayList<Int>) {
        val intent = Intent(this, MineInviteQrActivity::class.java)
        intent.putExtra("child_ids", childrenIds)
        intent.putExtra("is_guardian", true)
        startActivity(intent)
    }

    private fun gotoChooseChildrenPage(children: ArrayList<User>) {
        val intent = Intent(this, ChildrenChooseMultiActivity::class.java)
        // Wraps the children in a one-entry HashMap so the list travels as a single serializable
        // extra under data.
        intent.putExtra("data", hashMapOf("" to children))
        intent.putExtra("open_from_action_button", openFromActionButton)
        startActivity(intent)
    }

    override fun getHeadTitle() = R.string.title_permission_info

    override fun getLayout() = R.layout.invite_descript_activity_layout
}
