/*
 * Shows one kith's details for a given child and lets the user switch that kith between guardian
 * and kith, edit the relation name or permissions, or remove the relation. Both ids come from the
 * launching intent. The presenter loads the data and calls back through the IMineKithInfoView
 * methods to fill views and to show or hide them. Confirmation dialogs turn the user's choice into
 * presenter calls. Any UserRelationUpdateEvent on the EventBus reloads the page with the same ids.
 */
package com.altavio.modules.view.parent.mine.activity

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.cache.UserRelationsCache
import com.altavio.modules.event.UserRelationUpdateEvent
import com.altavio.modules.pojo.org.User
import com.altavio.modules.view.parent.mine.presenter.MineKithInfoPresenter
import com.altavio.modules.view.parent.mine.ui.IMineKithInfoView
import com.altavio.utils.dialog.EtuDialog

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MineKithInfoActivity : BaseHeadActivity(), IMineKithInfoView {

    private lateinit var presenter: MineKithInfoPresenter

    private var kithId = 0
    private var childId = 0

    /**
     * Runs on the main thread, so the presenter's callbacks may touch views directly. It reloads
     * with the ids stored in onCreateView, which also registers this subscriber and sets
     * presenter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRelationUpdate(event : UserRelationUpdateEvent) {
        presenter.initData(kithId, childId)
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        // The isRegistered check stops a repeated onCreateView from registering twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        // Missing extras fall back to 0 for both ids.
        kithId = intent.getIntExtra("kith_id", 0)
        childId = intent.getIntExtra("child_id", 0)
        // The presenter must exist before initData and before any event arrives, because
        // onRelationUpdate uses it unguarded.
        presenter = MineKithInfoPresenter(this)
        presenter.initData(kithId, childId)

        // isCreater is true when the child is not in OrgCache, or when this kith created the child
        // and the kith is not the current user. Example: created_by 7, kithId 7 and my id 3 gives
        // true; if my id is also 7 it gives false.
        val cachedChild = OrgCache.THIS.getUserCacheById(this.childId)
        var isCreater = cachedChild == null || (cachedChild.created_by == kithId
                && kithId != OrgCache.THIS.getMyProfile().id)
        // 家长不允许修改 直属家长 的 关系和权限
        if (isCreater) {
            // Hides the third child view of the relation-name row and the permission row. With
            // isCreater true, the row click handlers below also return early, so neither editing
            // screen can be opened.
            findViewById<LinearLayout>(R.id.mineKithInfoLlRelationName).getChildAt(2).visibility = View.GONE
            findViewById<LinearLayout>(R.id.mineKithInfoLlModuleLayout).getChildAt(2).visibility = View.GONE
        }
        // Both buttons open the same dialog, and the change it makes depends on the cached
        // guardian state, not on which button was tapped.
        findViewById<TextView>(R.id.mineKithInfoTvAsGuardian).setOnClickListener { showConfirmUpdateRelationDialog() }
        findViewById<TextView>(R.id.mineKithInfoTvAsKith).setOnClickListener { showConfirmUpdateRelationDialog() }
        findViewById<LinearLayout>(R.id.mineKithInfoLlRelationName).setOnClickListener {
            if (isCreater) return@setOnClickListener
            // Passes the same two extras this activity read, so the next screen works on the same
            // kith and child.
            startActivity(Intent(this, MineKithRelationTypeActivity::class.java).apply {
                putExtra("child_id", childId)
                putExtra("kith_id", kithId)
            })
        }
        findViewById<LinearLayout>(R.id.mineKithInfoLlModuleLayout).setOnClickListener {
            if (isCreater) return@setOnClickListener
            startActivity(Intent(this, MineKithPermissionActivity::class.java).apply {
                putExtra("child_id", childId)
                putExtra("kith_id", kithId)
            })
        }
        findViewById<TextView>(R.id.mineKithInfoTvDeleteRelation).setOnClickListener { showConfirmDeleteRelationDialog() }
    }

    /**
     *  解除关系 Dialog
     */
    private fun showConfirmDeleteRelationDialog() {
        val builder = EtuDialog.Builder(this)
        builder.title(R.string.hint_friendly)
        val string = getString(R.string.hint_confirm_delete_relation)
        builder.content(string)
        builder.positiveText(R.string.confirm)
        builder.onPositive(object : EtuDialog.EtuDialogButtonClickListener {
            override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                presenter.deleteRelation(kithId, childId)
                dialog.dismiss()
            }
        })
        builder.negativeText(R.string.cancel)
        builder.show()
    }

    /**
     *  更改关系身份 Dialog
     */
    private fun showConfirmUpdateRelationDialog() {
        // Read once when the dialog is built, so confirming applies the change chosen from the
        // state at that moment: a guardian becomes a kith, and anything else becomes a guardian.
        val isGuardian = UserRelationsCache.THIS.isChildGuardian(childId, kithId)
        val string = if (isGuardian)
            getString(R.string.hint_confirm_update_as_kith)
        else getString(R.string.hint_confirm_update_as_guardian)
        val builder = EtuDialog.Builder(this)
        builder.title(R.string.hint_friendly)
        builder.content(string)
        builder.positiveText(R.string.confirm)
        builder.onPositive(object : EtuDialog.EtuDialogButtonClickListener {
            override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                if (isGuardian)
                    presenter.updateUserRelationAsKith(kithId, childId)
                else
                    presenter.updateUserRelationAsGuardian(kithId, childId)
                dialog.dismiss()
            }
        })
        builder.negativeText(R.string.cancel)
        builder.show()
    }

    /**
     * Only the as-guardian button's text changes; the as-kith button keeps its layout text.
     */
    override fun notifyHandleButton(text: String) {
        findViewById<TextView>(R.id.mineKithInfoTvAsGuardian).text = text
    }

    override fun notifyKithInfo(kith: User, relationName: String) {
        kith.displayUserAvatar(findViewById<ImageView>(R.id.mineKithInfoIvAvatar))
        // The heading is the name followed by the relation in parentheses, in the form
        // "name(relation)".
        findViewById<TextView>(R.id.mineKithInfoTvName).text = (kith.name + "(" + relationName + ")")
        findViewById<TextView>(R.id.mineKithInfoTvRelationName).text = relationName
        // The label comes from UserRelationsCache at call time, not from kith, so it follows the
        // cache as it stands after the presenter's reload.
        findViewById<TextView>(R.id.mineKithInfoTvKith).text = if (UserRelationsCache.THIS.isChildGuardian(childId, kithId)) getString(R.string.hint_guardian) else
            getString(R.string.hint_kith)
    }

    override fun notifyChildInfo(child: User) {
    }

    override fun getHeadTitle() = R.string.title_detail

    override fun getLayout() = R.layout.mine_kith_info_layout

    override fun setDeleteRelationVisible(visible: Boolean) {
        // GONE also removes the view from layout, so the rows below move up.
        findViewById<TextView>(R.id.mineKithInfoTvDeleteRelation).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setHandleAsKithButtonVisible(visible: Boolean) {
        findViewById<TextView>(R.id.mineKithInfoTvAsKith).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setHandleAsGuardianButtonVisible(visible: Boolean) {
        findViewById<TextView>(R.id.mineKithInfoTvAsGuardian).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun finishPage() {
        // Called by the presenter to close this screen.
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The item always shows in the toolbar and opens MineInviteDescriptActivity with false.
        // Returning true marks the tap as handled.
        menu.add(R.string.hint_kith_permission_description).setOnMenuItemClickListener {
            MineInviteDescriptActivity.start(this, false)
            true
        }.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }
}
