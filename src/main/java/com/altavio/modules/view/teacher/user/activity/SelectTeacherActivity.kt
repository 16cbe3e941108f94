/*
 * Lets the user pick teachers either by role or one by one, showing one of two selection fragments
 * in the content container and switching between them from a drop-down popup. The launch intent
 * supplies the preselected ids and the list to start on. Those ids go to the matching fragment,
 * and the other fragment starts empty. mCurrentData holds the active list and is read by the popup
 * adapter to mark the current entry. The menu's complete action returns the selected ids and the
 * active type id as the activity result.
 */
package com.altavio.modules.view.teacher.user.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.base.BaseLoadDataSupportFragment
import com.altavio.modules.view.teacher.user.decorate.RecyclerPopupWindow
import com.altavio.modules.view.teacher.user.fragment.SelectTeacherByRoleFragment
import com.altavio.modules.view.teacher.user.fragment.SelectTeacherFragment
import com.altavio.utils.DensityUtil
import com.altavio.utils.dialog.EtuDialog

import java.util.ArrayList
import java.util.LinkedHashMap

class SelectTeacherActivity : BaseHeadActivity() {
    companion object {
        /**
         * Builds the launch intent. type should be 0 (by role) or 1 (teachers), matching the
         * TypeData ids, because init looks it up among them.
         */
        fun getIntent(activity: Activity, selectedTeacherIds: ArrayList<Int>, type: Int): Intent {
            val intent = Intent(activity, SelectTeacherActivity::class.java)
            intent.putExtra("selected_ids", selectedTeacherIds)
            intent.putExtra("type", type)
            return intent
        }
    }


    override fun getHeadTitle(): Int {
        return R.string.title_teacher

    }

    private lateinit var mRoleFragment: SelectTeacherByRoleFragment
    private lateinit var mTeacherFragment: SelectTeacherFragment

    lateinit var mAllTypes: ArrayList<TypeData>
    lateinit var mCurrentData: TypeData
    lateinit var mPopupWindow: RecyclerPopupWindow

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        init()
        listener()
    }

    override fun getLayout(): Int {
        return R.layout.select_teacher_activity_layout
    }

    private fun init() {
        val ids = intent.getIntegerArrayListExtra("selected_ids")
        val type = intent.getIntExtra("type", 0)
        // The ids 0 and 1 equal the list positions, so mAllTypes[id] and listData[id] refer to the
        // same choice.
        mAllTypes = object : ArrayList<TypeData>() {
            init {
                add(TypeData(0, getString(R.string.hint_all_roles)))
                add(TypeData(1, getString(R.string.hint_all_teachers)))
            }
        }

        // Picks the entry whose id equals type, so type 1 maps through indexOf to index 1. A type
        // other than 0 or 1 gives index -1, and the list access throws.
        mCurrentData = mAllTypes[mAllTypes.map { it.id }.indexOf(type)]
        findViewById<TextView>(R.id.selectorTypeText).text = mCurrentData.name
        // The preselected ids go only to the fragment for the starting type. The other fragment
        // gets an empty list, so it starts with nothing chosen.
        when (type) {
            0 -> {
                mRoleFragment = SelectTeacherByRoleFragment.getInstance(ids)
                mTeacherFragment = SelectTeacherFragment.getInstance(ArrayList())
            }
            1 -> {
                mRoleFragment = SelectTeacherByRoleFragment.getInstance(ArrayList())
                mTeacherFragment = SelectTeacherFragment.getInstance(ids)
            }
        }

        // After recreation the container may already hold a fragment. That fragment is kept, and
        // mCurrentData is reset from its class, so the label follows what is on screen rather than
        // the intent's type.
        val restored = supportFragmentManager.findFragmentById(com.melsadex.santu.R.id.content)
        when (restored) {
            is SelectTeacherByRoleFragment -> {
                mRoleFragment = restored
                mCurrentData = mAllTypes[0]
            }
            is SelectTeacherFragment -> {
                mTeacherFragment = restored
                mCurrentData = mAllTypes[1]
            }
        }
        // Set again because the restore step above may have changed mCurrentData after the first
        // assignment.
        findViewById<TextView>(R.id.selectorTypeText).text = mCurrentData.name

        val listData = object : LinkedHashMap<Int, BaseLoadDataSupportFragment>() {
            init {
                put(0, mRoleFragment)
                put(1, mTeacherFragment)
            }
        }
        val transaction = supportFragmentManager.beginTransaction()
        // A fragment is added only when none was restored, so a recreated activity does not put a
        // second fragment into the container.
        if (restored == null) {
            transaction.add(com.melsadex.santu.R.id.content, listData[mCurrentData.id]!!)
            transaction.commitAllowingStateLoss()
        }
    }

    private fun listener() {
        // Each click builds a new adapter and popup, so the marked entry always reflects the
        // current mCurrentData.
        findViewById<LinearLayout>(R.id.selectorTypeLayout).setOnClickListener({
            val adapter = PopupWindowAdapter(mAllTypes)
            mPopupWindow = RecyclerPopupWindow(this, adapter)
            // The popup drops 20dp below the selector bar. The arrow points up while it is open
            // and turns back down in the dismiss listener.
            mPopupWindow.showAsDropDown(findViewById<LinearLayout>(R.id.selectorTypeLayout), 0, DensityUtil.dip2px(this, 20f))
            findViewById<ImageView>(R.id.selectorTypeImg).setImageResource(R.mipmap.icon_arrow_gray_up)
            // Tapping the list already shown only closes the popup. Any other entry goes through
            // showClearSelectDialog.
            adapter.setOnItemClickListener { adapter, view, position ->
                val data = adapter.getItem(position) as TypeData?
                if (null != data && data.id != mCurrentData.id) showClearSelectDialog(data) else mPopupWindow.dismiss()
            }
            mPopupWindow.setOnDismissListener { findViewById<ImageView>(R.id.selectorTypeImg).setImageResource(R.mipmap.icon_arrow_gray_down) }
        })
    }

    inner class PopupWindowAdapter(data: MutableList<TypeData>) : BaseMultiItemQuickAdapter<TypeData, BaseViewHolder>(data) {

        init {
            addItemType(0, R.layout.select_teacher_popup_window_item_layout)
        }

        override fun convert(helper: BaseViewHolder, item: TypeData) {
            helper.setText(R.id.typeText, item.name)
            // The active list is drawn in green with its check image visible. Every other row is
            // grey with the check hidden.
            if (item.id == mCurrentData.id) {
                helper.setTextColor(R.id.typeText, Color.parseColor("#53a833"))
                helper.setVisible(R.id.confirmImg, true)
            } else {
                helper.setTextColor(R.id.typeText, Color.parseColor("#384134"))
                helper.setVisible(R.id.confirmImg, false)
            }
        }
    }

    internal fun showClearSelectDialog(data: TypeData) {
        // If neither fragment has a selection, the switch happens at once. Otherwise a dialog asks
        // first, and cancelling leaves both the fragment and the selections unchanged.
        if (mTeacherFragment.hasSelected() || mRoleFragment.hasSelected()) {
            EtuDialog.Builder(this)
                    .content(getString(R.string.dialog_change_list_and_clear_choosed))
                    .cancelable(false)
                    .positiveText(getString(R.string.ok))
                    .onPositive {
                        dialog, button, contentView ->
                        if (mRoleFragment.hasSelected()) {
                            mRoleFragment.clearAll()
                        } else {
                            mTeacherFragment.clearAll()
                        }
                        switchFragment(data)
                        dialog.dismiss()
                    }
                    .negativeText(getString(R.string.cancel))
                    .show()
            return
        }
        switchFragment(data)
    }

    private fun switchFragment(data: TypeData) {
        // replace swaps whatever is in the container for the chosen fragment. mPopupWindow is
        // assigned only by the selector click, so this method relies on the popup having been
        // opened first.
        val transaction = supportFragmentManager.beginTransaction()
        when (data.id) {
            0 -> {
                transaction.replace(com.melsadex.santu.R.id.content, mRoleFragment)
                transaction.commitAllowingStateLoss()
            }
            1 -> {
                transaction.replace(com.melsadex.santu.R.id.content, mTeacherFragment)
                transaction.commitAllowingStateLoss()
            }
        }
        findViewById<TextView>(R.id.selectorTypeText).text = data.name
        mCurrentData = data
        mPopupWindow.dismiss()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add("complete").setIcon(R.mipmap.icon_finish).setOnMenuItemClickListener(object : MenuItem.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                val intent = Intent()
                // The ids come from the role fragment when it has any selection, and otherwise
                // from the teacher fragment. The type extra is the id of the list currently shown.
                intent.putExtra("selected_ids", if (mRoleFragment.hasSelected()) mRoleFragment.getSelectedRoleIds() else mTeacherFragment.getSelectedTeacherIds())
                intent.putExtra("type", mCurrentData.id)
                setResult(Activity.RESULT_OK, intent)
                finish()
                return true
            }
        }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Every item reports view type 0, which matches the single layout registered in
     * PopupWindowAdapter.
     */
    class TypeData(var id: Int, var name: String) : MultiItemEntity {
        override fun getItemType(): Int {
            return 0
        }
    }
}
