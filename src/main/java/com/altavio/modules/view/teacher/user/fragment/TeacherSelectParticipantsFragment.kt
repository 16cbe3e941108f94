/*
 * A teacher picks participants, either students or classes, by switching between four child list
 * fragments with a popup type selector. When the view is created, the arguments and the shared
 * ParticipantsDataControl state decide which types are offered and which child list is shown
 * first. Picking a different type while something is selected opens a confirm dialog. Confirming
 * clears that selection, posts an EventBus message, rebinds the control's mode and replaces the
 * child list. ParticipantsDataControl is the shared state: the chosen type is written back to it
 * on confirm or when a StudentEvent or OrgClassEvent arrives, and the next instance restores it.
 */
package com.altavio.modules.view.teacher.user.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.altavio.R
import com.altavio.base.BaseLoadDataSupportFragment
import com.altavio.base.BaseSupportFragment
import com.altavio.common.EventMessage
import com.altavio.modules.event.record.OrgClassEvent
import com.altavio.modules.event.record.StudentEvent
import com.altavio.modules.pojo.org.OrgClass
import com.altavio.modules.pojo.org.User
import com.altavio.modules.view.teacher.user.decorate.RecyclerPopupWindow
import com.altavio.utils.DensityUtil
import com.altavio.utils.dialog.EtuDialog
import com.altavio.utils.participants.ParticipantsDataControl
import com.altavio.utils.statistic.statisticCountEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 历史选择
 *
 * 如果是历史选择的话，进入页面的时候默认选中最后选择的列表，如果是选择列表切换了，需要显示提示框，并且清空以前选中的数据
 */
class TeacherSelectParticipantsFragment : BaseSupportFragment() {
    /**
     * Taken from ParticipantsDataControl's current student list in initData.
     */
    private var mChosenUsers: List<User>? = null
    /**
     * Taken from ParticipantsDataControl's current class list in initData.
     */
    private var mChosenClasses: List<OrgClass>? = null

    private var mModelSingle = false//是否是单选模式
    private var mShowTagView = false//是否用tags控件显示已选中的对象

    /**
     * These four are assigned only in initFragment, which runs from onViewCreated, so
     * clearSelectAll and asyncData must not be called before the view exists.
     */
    private lateinit var mMineStudentSelectFragment: TeacherStudentSelectFragment
    private lateinit var mMineClassSelectFragment: TeacherClassSelectFragment
    private lateinit var mAllStudentSelectFragment: TeacherStudentSelectFragment
    private lateinit var mAllClassSelectFragment: TeacherClassSelectFragment

    /**
     * Set in initData from the stored type and changed only by switchFragment, after the new child
     * has been committed.
     */
    internal lateinit var mCurrentData: TypeData//当前选中的标签
    internal lateinit var mAllTypes: ArrayList<TypeData>//所有标签集合
    /**
     * A new popup is built on each selector click, and switchFragment dismisses it, so it must
     * only be reached from the popup's item click.
     */
    internal lateinit var mPopupWindow: RecyclerPopupWindow

    override fun getLayout(): Int {
        return R.layout.teacher_select_participants_fragment_layout
    }

    /**
     * The isRegistered guard avoids registering twice if the view is created again, which EventBus
     * rejects. initData must run here, before onViewCreated reads mCurrentData.
     */
    override fun onCreateView(container: View?, savedInstanceState: Bundle?) {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        initData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initFragment()

        val selectorTypeText = requireView().findViewById<TextView>(R.id.selectorTypeText)
        selectorTypeText.text = mCurrentData.name
        listener()
    }

    private fun initData() {
        // Missing arguments fall back to multi-select with no tag view.
        mModelSingle = arguments?.getBoolean("model_single", false) ?: false
        mShowTagView = arguments?.getBoolean("show_tag_view", false) ?: false

        // Single mode offers only the two student lists. Multi mode adds the two class lists,
        // giving ids 0 to 3.
        if (mModelSingle) {
            ParticipantsDataControl.bind(ParticipantsDataControl.TEACHER_FEED_SELECT_MINE_PARTICIPANTS_SINGLE)
            mAllTypes = object : ArrayList<TypeData>() {
                init {
                    add(TypeData(TypeData.MINE_STUDENTS, getString(R.string.hint_my_students)))
                    add(TypeData(TypeData.ALL_STUDENTS, getString(R.string.hint_all_students)))
                }
            }
        } else {
            ParticipantsDataControl.bind(ParticipantsDataControl.TEACHER_FEED_SELECT_MINE_PARTICIPANTS)
            mAllTypes = object : ArrayList<TypeData>() {
                init {
                    add(TypeData(TypeData.MINE_STUDENTS, getString(R.string.hint_my_students)))
                    add(TypeData(TypeData.MINE_CLASSES, getString(R.string.hint_my_classes)))
                    add(TypeData(TypeData.ALL_STUDENTS, getString(R.string.hint_all_students)))
                    add(TypeData(TypeData.ALL_CLASSES, getString(R.string.hint_all_classes)))
                }
            }
        }

        // The ids are collected so the stored type id can be mapped to a position in mAllTypes.
        val indices = ArrayList<Int>()
        for (data in mAllTypes) {
            indices.add(data.id)
        }

        // For example, in single mode the ids are [0, 2], so a stored type of 2 gives index 1, the
        // all-students entry. The stored type must be one of the offered ids, or indexOf returns
        // -1 and the lookup throws.
        mCurrentData = mAllTypes[indices.indexOf(ParticipantsDataControl.currentSelectType)]

        ParticipantsDataControl.showTagView(mShowTagView)

        mChosenUsers = ParticipantsDataControl.currentSelectStudentList
        mChosenClasses = ParticipantsDataControl.currentSelectClassList
    }

    /**
     * All four children are created up front so that later switches can reuse them, but only the
     * one for the current type is added here.
     */
    private fun initFragment() {
        mMineStudentSelectFragment = TeacherStudentSelectFragment.newInstance()
        mMineClassSelectFragment = TeacherClassSelectFragment.newInstance()
        mAllStudentSelectFragment = TeacherStudentSelectFragment.newInstance()
        mAllClassSelectFragment = TeacherClassSelectFragment.newInstance()

        // Keyed by type id. For example, mCurrentData.id 2 picks mAllStudentSelectFragment. The !!
        // relies on the id being one of the four constants.
        val fragments = object : LinkedHashMap<Int, BaseLoadDataSupportFragment>() {
            init {
                put(TypeData.MINE_STUDENTS, mMineStudentSelectFragment)
                put(TypeData.MINE_CLASSES, mMineClassSelectFragment)
                put(TypeData.ALL_STUDENTS, mAllStudentSelectFragment)
                put(TypeData.ALL_CLASSES, mAllClassSelectFragment)
            }
        }
        val fragmentTransaction = childFragmentManager.beginTransaction()
        fragmentTransaction.add(com.melsadex.santu.R.id.content, fragments[mCurrentData.id]!!)
        fragmentTransaction.commitAllowingStateLoss()
    }

    /**
     * Each click builds a fresh adapter and popup, shown 20dp below the selector row. The arrow
     * points up while the popup is open and turns back down on dismiss.
     */
    private fun listener() {
        val viewById = requireView().findViewById<LinearLayout>(R.id.selectorTypeLayout)
        viewById.setOnClickListener {
            val activity = activity
            if (activity != null) {
                val adapter = PopupWindowAdapter(mAllTypes)
                mPopupWindow = RecyclerPopupWindow(activity, adapter)
                mPopupWindow.showAsDropDown(requireView().findViewById(R.id.selectorTypeLayout), 0, DensityUtil.dip2px(activity, 20f))
                val selectorTypeImg: ImageView = requireView().findViewById(R.id.selectorTypeImg)
                selectorTypeImg.setImageResource(R.mipmap.icon_arrow_gray_up)
                // Choosing a different type goes through showClearSelectDialog, which does not
                // dismiss the popup itself. Choosing the current type, or a null item, just closes
                // the popup.
                adapter.setOnItemClickListener { clickedAdapter, _, position ->
                    val data = clickedAdapter.getItem(position) as TypeData?
                    if (data != null && data.id != mCurrentData.id) {
                        showClearSelectDialog(data)
                        return@setOnItemClickListener
                    }
                    mPopupWindow.dismiss()
                }
                mPopupWindow.setOnDismissListener { selectorTypeImg.setImageResource(R.mipmap.icon_arrow_gray_down) }
            }
        }
    }

    /**
     * With nothing selected, the switch happens at once. Otherwise the user must confirm, because
     * the selection is discarded on switching.
     */
    internal fun showClearSelectDialog(data: TypeData) {
        //如果没有选中项就不需要判断标签了
        if (!ParticipantsDataControl.hasSelectClasses() && !ParticipantsDataControl.hasSelectStudents()) {
            switchFragment(data)
            return
        }

        val activity = activity
        if (activity != null) {
            EtuDialog.Builder(activity)
                .content(getString(R.string.dialog_change_list_and_clear_choosed))
                .cancelable(false)
                .positiveText(getString(R.string.ok))
                .onPositive(object : EtuDialog.EtuDialogButtonClickListener {
                    override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                        // If any classes are selected, only the class list is cleared. Otherwise
                        // the student list is cleared. The posted tag tells the matching child
                        // which list to reset.
                        if (ParticipantsDataControl.hasSelectClasses()) {
                            ParticipantsDataControl.currentSelectClassList.clear()
                            EventBus.getDefault().post(EventMessage("participants.clear.choosed", TeacherClassSelectFragment.TYPE_CLASS_PARTICIPANTS))
                        } else {
                            ParticipantsDataControl.currentSelectStudentList.clear()
                            EventBus.getDefault().post(EventMessage("participants.clear.choosed", TeacherStudentSelectFragment.TYPE_STUDENT_PARTICIPANTS))
                        }
                        // The switch happens before the dialog closes. switchFragment also
                        // dismisses the type popup.
                        switchFragment(data)
                        dialog.dismiss()
                    }
                })
                .negativeText(getString(R.string.cancel)).show()
        }
    }

    /**
     * Logs a statistics event, resets the outgoing list, rebinds ParticipantsDataControl to the
     * new type's mode, swaps the child with replace, and then updates the label, mCurrentData and
     * the popup.
     */
    private fun switchFragment(data: TypeData) {
        statisticCountEvent(this, "selectStudent_filter")
        // This must come before mCurrentData changes, so that it resets the select-all state of
        // the list being left.
        clearSelectAll()
        val fragmentTransaction = childFragmentManager.beginTransaction()
        when (data.id) {
            TypeData.MINE_STUDENTS -> {
                if (mModelSingle) {
                    ParticipantsDataControl.bind(ParticipantsDataControl.TEACHER_FEED_SELECT_MINE_PARTICIPANTS_SINGLE)
                } else {
                    ParticipantsDataControl.bind(ParticipantsDataControl.TEACHER_FEED_SELECT_MINE_PARTICIPANTS)
                }
                fragmentTransaction.replace(com.melsadex.santu.R.id.content, mMineStudentSelectFragment)
                fragmentTransaction.commitAllowingStateLoss()
            }
            TypeData.MINE_CLASSES -> {
                // Class lists always bind the multi-select mode, since class types are offered
                // only when mModelSingle is false.
                ParticipantsDataControl.bind(ParticipantsDataControl.TEACHER_FEED_SELECT_MINE_PARTICIPANTS)
                fragmentTransaction.replace(com.melsadex.santu.R.id.content, mMineClassSelectFragment)
                fragmentTransaction.commitAllowingStateLoss()
            }
            TypeData.ALL_STUDENTS -> {
                if (mModelSingle) {
                    ParticipantsDataControl.bind(ParticipantsDataControl.TEACHER_FEED_SELECT_ALL_PARTICIPANTS_SINGLE)
                } else {
                    ParticipantsDataControl.bind(ParticipantsDataControl.TEACHER_FEED_SELECT_ALL_PARTICIPANTS)
                }

                fragmentTransaction.replace(com.melsadex.santu.R.id.content, mAllStudentSelectFragment)
                fragmentTransaction.commitAllowingStateLoss()
            }
            TypeData.ALL_CLASSES -> {
                ParticipantsDataControl.bind(ParticipantsDataControl.TEACHER_FEED_SELECT_ALL_PARTICIPANTS)
                fragmentTransaction.replace(com.melsadex.santu.R.id.content, mAllClassSelectFragment)
                fragmentTransaction.commitAllowingStateLoss()
            }
        }

        val selectorTypeText = requireView().findViewById<TextView>(R.id.selectorTypeText)
        selectorTypeText.text = data.name
        mCurrentData = data
        mPopupWindow.dismiss()
    }

    /**
     * Turns off the select-all state of whichever child matches mCurrentData.
     */
    fun clearSelectAll() {
        when (mCurrentData.id) {
            TypeData.MINE_STUDENTS -> mMineStudentSelectFragment.showSelectAllState(false)
            TypeData.MINE_CLASSES -> mMineClassSelectFragment.showSelectAllState(false)
            TypeData.ALL_STUDENTS -> mAllStudentSelectFragment.showSelectAllState(false)
            TypeData.ALL_CLASSES -> mAllClassSelectFragment.showSelectAllState(false)
        }
    }

    /**
     * Asks the visible child, chosen by mCurrentData, to refresh its view from the shared data.
     */
    fun asyncData() {
        when (mCurrentData.id) {
            TypeData.MINE_STUDENTS -> mMineStudentSelectFragment.notifyView()
            TypeData.MINE_CLASSES -> mMineClassSelectFragment.notifyView()
            TypeData.ALL_STUDENTS -> mAllStudentSelectFragment.notifyView()
            TypeData.ALL_CLASSES -> mAllClassSelectFragment.notifyView()
        }
    }

    /**
     * Stores the type only when the caller confirms, so initData reopens on this type next time.
     */
    fun saveTypeAfterConfirm() {
        ParticipantsDataControl.currentSelectType = mCurrentData.id
    }

    /**
     * Any student selection event also stores the current type, whatever the mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun saveSingleModelTypeOfStudent(event: StudentEvent) {
        ParticipantsDataControl.currentSelectType = mCurrentData.id
    }

    /**
     * Same as above for class selection events.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun saveSingleModelTypeOfClass(event: OrgClassEvent) {
        ParticipantsDataControl.currentSelectType = mCurrentData.id
    }

    /**
     * Unregistering here matches the registration in onCreateView, so events reach this fragment
     * until it is destroyed.
     */
    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * id is one of the constants below, and name is the label shown in the selector and popup.
     * getItemType always returns 0, which matches the single layout registered in
     * PopupWindowAdapter.
     */
    class TypeData(var id: Int, var name: String) : MultiItemEntity {

        override fun getItemType(): Int {
            return 0
        }

        companion object {
            const val MINE_STUDENTS = 0
            const val MINE_CLASSES = 1
            const val ALL_STUDENTS = 2
            const val ALL_CLASSES = 3
        }
    }

    /**
     * It is an inner class so that convert can compare each row with the enclosing fragment's
     * mCurrentData.
     */
    inner class PopupWindowAdapter(data: List<TypeData>) : BaseMultiItemQuickAdapter<TypeData, BaseViewHolder>(data) {

        init {
            addItemType(0, R.layout.teacher_select_participants_popup_window_item_layout)
        }

        override fun convert(helper: BaseViewHolder, item: TypeData) {
            helper.setText(R.id.typeText, item.name)

            // The current type is drawn in green with the check icon visible. Every other row is
            // drawn in the darker color with the check hidden.
            if (item.id == mCurrentData.id) {
                helper.setTextColor(R.id.typeText, Color.parseColor("#53a833"))
                helper.setVisible(R.id.confirmImg, true)
            } else {
                helper.setTextColor(R.id.typeText, Color.parseColor("#384134"))
                helper.setVisible(R.id.confirmImg, false)
            }
        }
    }

    companion object {

        /**
         * Despite its name, it returns a new fragment whose argument keys match the ones initData
         * reads.
         */
        fun getIntent(modeSingle: Boolean, showTagView: Boolean): TeacherSelectParticipantsFragment {
            val fragment = TeacherSelectParticipantsFragment()
            val bundle = Bundle()
            bundle.putBoolean("model_single", modeSingle)
            bundle.putBoolean("show_tag_view", showTagView)
            fragment.arguments = bundle
            return fragment
        }
    }
}
