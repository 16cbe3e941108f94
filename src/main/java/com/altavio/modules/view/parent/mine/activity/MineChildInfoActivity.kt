/*
 * Shows one child's profile, guardians and relatives, and lets the user edit the child, open the
 * relation lists, or remove the child or the user's relation to it. The child id comes from the
 * intent, and every load goes through MineChildInfoPresenter. The presenter answers through the
 * IMineChildInfoView callbacks notifyChildInfo, notifyGuardians, notifyKith, the dialog methods
 * and finishPage. EventBus events for a user-cache refresh or a relation change reload the same
 * child. The dialog field holds the last built confirmation dialog so that onDestroy can dismiss
 * it.
 */
package com.altavio.modules.view.parent.mine.activity

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.common.EventMessage
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.event.UserRelationUpdateEvent
import com.altavio.modules.pojo.org.User
import com.altavio.modules.service.UserService
import com.altavio.modules.view.parent.mine.presenter.MineChildInfoPresenter
import com.altavio.modules.view.parent.mine.ui.IMineChildInfoView
import com.altavio.utils.DateTimeUtils
import com.altavio.utils.DensityUtil
import com.altavio.utils.GlideHelper
import com.altavio.utils.LetuUtils
import com.altavio.utils.StringUtils
import com.altavio.utils.UrlUtils
import com.altavio.utils.dialog.EtuDialog
import com.altavio.utils.statistic.statisticCountEvent

import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.android.synthetic.main.mine_child_info_layout.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MineChildInfoActivity : BaseHeadActivity(), IMineChildInfoView {
    /**
     * Id of the child shown. It is set from the "child_id" extra in onCreateView and is 0 when the
     * extra is missing.
     */
    var childId = 0
    lateinit var presenter: MineChildInfoPresenter
    var dialog: AlertDialog? = null

    /**
     * Reloads only for the "cache.user.refresh" action. Any other EventMessage action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChildInfoUpdate(event: EventMessage<*>) {
        when (event.action) {
            "cache.user.refresh" -> {
                presenter.loadData(childId)
            }
        }
    }

    /**
     * Any relation change reloads this child, whichever child the event concerns.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserRelationUpdate(event: UserRelationUpdateEvent) {
        presenter.loadData(childId)
    }

    override fun getHeadTitle(): Int {
        return R.string.title_child_info
    }

    override fun getLayout(): Int {
        return R.layout.mine_child_info_layout
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        // Must run before the presenter load and the click listeners, because both read childId.
        childId = intent.getIntExtra("child_id", 0)
        presenter = MineChildInfoPresenter(this)
        presenter.loadData(childId)
        // Besides the presenter load, asks UserService to refresh the cached user for this child,
        // which the menu later reads through OrgCache.
        UserService.THIS.updateUserCacheByIds(listOf(childId))
        val toolbar = toolbar
        toolbar.overflowIcon = ContextCompat.getDrawable(this, R.mipmap.icon_three_point_white) //更新toolbar menu图标

        mineChildInfoLlGuardian.setOnClickListener {
            statisticCountEvent("guardian_click")
            // Opens the relation list with the flags (true, false). The relatives row below passes
            // the mirror pair (false, true).
            val intent = MineChildRelationsActivity.getIntent(this, childId, true, false)
            startActivity(intent)
        }

        mineChildInfoLlKith.setOnClickListener {
            statisticCountEvent("relative_click")
            val intent = MineChildRelationsActivity.getIntent(this, childId, false, true)
            startActivity(intent)
        }

        mineChildInfoLlUpdate.setOnClickListener {
            statisticCountEvent("editinfo_click")
            val intent = Intent(this, MineChildEditActivity::class.java)
            // The edit screen takes the same "child_id" extra key this activity reads.
            intent.putExtra("child_id", childId)
            startActivity(intent)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        val profile = OrgCache.THIS.myProfile
        // The menu is built from cached data when the options menu is created. Only one of the two
        // items is added.
        val user = OrgCache.THIS.getUserCacheById(childId)
        if (user.created_by == profile.id) {
            //孩子由当前用户创建,显示"移除孩子"的选项
            createDeleteChildMenuItem(menu)
        } else {
            //否则显示"解除关系"
            createCancelChildRelationMenuItem(menu)
        }
        return super.onCreateOptionsMenu(menu)
    }

    private fun createDeleteChildMenuItem(menu: Menu) {
        // Removing is offered only to the user who created the child. Confirming starts the
        // two-step delete flow in showDeleteChildDialog.
        menu.add(getString(R.string.menu_remove_child))
                .setOnMenuItemClickListener { item ->
                    statisticCountEvent("removechild_click")
                    // Returning true in the listener marks the click as handled.
                    item.collapseActionView()
                    showDeleteChildDialog()
                    true
                }.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
    }

    private fun createCancelChildRelationMenuItem(menu: Menu) {
        menu.add(getString(R.string.hint_terminate_relatisonship))
                .setOnMenuItemClickListener { item ->
                    item.collapseActionView()
                    showCancelRelationsDialog()
                    true
                }.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
    }

    /**
     * Fills the header from the loaded user. An empty avatar_id or banner falls back to local
     * default images instead of a network load.
     */
    override fun notifyChildInfo(user: User) {
        mineChildInfoTvName.text = user.childName
        if (StringUtils.isEmpty(user.avatar_id)) {
            mineChildInfoIvAvatar.setImageResource(LetuUtils.getDefaultChildAvatar(user))
        } else {
            user.displayUserAvatar(mineChildInfoIvAvatar)
        }

        // 500 / 320 = 1.5625, so the banner frame keeps the default image's aspect ratio for any
        // width.
        mineChildInfoFlBanner.setRatio(1.5625f) //bg_parent_index_head.png 500*320

        if (StringUtils.isEmpty(user.banner)) {//设置默认头背景
            mineChildInfoIvBanner.setImageResource(R.mipmap.bg_parent_index_head)
        } else {
            GlideHelper.displayWithUrl(this, UrlUtils.getUrl(user.banner), mineChildInfoIvBanner)
        }

        mineChildInfoTvKithTitle.text = getString(R.string.hint_childs_family_or_friend, user.childName)
        mineChildInfoTvGuardianTitle.text = getString(R.string.hint_childs_guardian, user.childName)

        // The birthday is parsed from yyyyMMdd and reformatted with the localized pattern. With an
        // empty birthday the text view is left unchanged.
        if (StringUtils.isNotEmpty(user.birthday)) {
            val dateFormat = SimpleDateFormat(getString(R.string.date_format_child_birthday), Locale.getDefault())
            mineChildInfoTvBirthday.text = getString(R.string.hint_child_brithday, dateFormat.format(DateTimeUtils.parseYyyyMMddToDate(user.birthday)))
        }
    }

    /**
     * Draws at most 2 guardian avatars, each 32dp wide and overlapping by 8dp. The same list is
     * passed to both setters before the redraw.
     */
    override fun notifyGuardians(relationUsers: ArrayList<User>) {
        mineChildInfoIvGuardianAvatar.setImageWidth(DensityUtil.dip2px(this, 32f))
        mineChildInfoIvGuardianAvatar.setMaxImageCount(2)
        mineChildInfoIvGuardianAvatar.setOverlayWidth(DensityUtil.dip2px(this, 8f))
        mineChildInfoIvGuardianAvatar.setRelationUserList(relationUsers)
        mineChildInfoIvGuardianAvatar.setUserList(relationUsers)
        mineChildInfoIvGuardianAvatar.invalidate()
    }

    /**
     * Uses the same avatar-strip settings as the guardians row, filled with the relatives list.
     */
    override fun notifyKith(kithUsers: ArrayList<User>) {
        mineChildInfoIvKithAvatar.setImageWidth(DensityUtil.dip2px(this, 32f))
        mineChildInfoIvKithAvatar.setMaxImageCount(2)
        mineChildInfoIvKithAvatar.setOverlayWidth(DensityUtil.dip2px(this, 8f))
        mineChildInfoIvKithAvatar.setRelationUserList(kithUsers)
        mineChildInfoIvKithAvatar.setUserList(kithUsers)
        mineChildInfoIvKithAvatar.invalidate()
    }

    /**
     * First delete confirmation. Confirming does not delete yet; it asks the presenter to check
     * whether the child is linked to a school.
     */
    override fun showDeleteChildDialog() {

        val dialogBuilder = EtuDialog.Builder(this)
        dialogBuilder.title(R.string.hint_friendly)
        dialogBuilder.content(getString(R.string.hint_remove_kid))
        dialogBuilder.positiveText(getString(R.string.hint_remove_child_confirm))
        dialogBuilder.onPositive(object : EtuDialog.EtuDialogButtonClickListener {
            override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                dialog.dismiss()
                presenter.checkChildHasSchool(childId)
            }
        })
        dialogBuilder.negativeText(R.string.cancel)
        dialogBuilder.onNegative(object : EtuDialog.EtuDialogButtonClickListener {
            override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                dialog.dismiss()
            }
        })
        // This dialog is shown through the builder and is not stored in the dialog field, so
        // onDestroy does not reach it.
        dialogBuilder.show()
    }

    /**
     * Confirmation for ending the current user's relation to the child. The confirm button hands
     * childId to the presenter.
     */
    override fun showCancelRelationsDialog() {
        val dialogBuilder = EtuDialog.Builder(this)
        dialogBuilder.title(R.string.hint_friendly)
        dialogBuilder.content(getString(R.string.hint_realeasing_the_relationship))
        dialogBuilder.positiveText(R.string.confirm)
        dialogBuilder.onPositive(object : EtuDialog.EtuDialogButtonClickListener {
            override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                presenter.cancelChildRelation(childId)
            }
        })
        dialogBuilder.negativeText(R.string.cancel)
        dialogBuilder.onNegative(object : EtuDialog.EtuDialogButtonClickListener {
            override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                dialog.dismiss()
            }
        })
        // Stored in the dialog field so onDestroy can dismiss it if it is still showing.
        dialog = dialogBuilder.build()
        dialog!!.show()
    }

    /**
     * Second confirmation, used when deleting a child that has a school. Only its confirm button
     * calls presenter.deleteChild.
     */
    override fun showHasSchoolDialog() {
        val dialogBuilder = EtuDialog.Builder(this)
        dialogBuilder.title(R.string.hint_friendly)
        dialogBuilder.content(getString(R.string.hint_child_delete_has_school))
        dialogBuilder.positiveText(getString(R.string.hint_sure_to_delete))
        dialogBuilder.onPositive(object : EtuDialog.EtuDialogButtonClickListener {
            override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                dialog.dismiss()
                presenter.deleteChild(childId)
            }
        })
        dialogBuilder.negativeText(getString(R.string.hint_think_again))
        dialogBuilder.onNegative(object : EtuDialog.EtuDialogButtonClickListener {
            override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                dialog.dismiss()
            }
        })
        // Replaces any earlier reference in the dialog field with this dialog.
        dialog = dialogBuilder.build()
        dialog!!.show()
    }

    /**
     * Lets the presenter close the screen, for example after the child or the relation has been
     * removed.
     */
    override fun finishPage() {
        finish()
    }

    override fun onDestroy() {
        // Dismisses a still-showing dialog before the activity is destroyed. Otherwise Android
        // reports the dialog's window as leaked.
        dialog?.let {
            if (it.isShowing) {
                it.dismiss()
                dialog = null
            }
        }
        super.onDestroy()

    }
}
