/*
 * Drives a screen that creates a new class when it has no class id, or shows an existing one and
 * lets the class creator rename it, change its logo or transfer it. start passes the id in the
 * intent, and onCreateView reads it and builds the presenter. initUI then loads the class from
 * OrgCache, sets mCanEdit and rebuilds the options menu, so only editors get the confirm action.
 * Confirm sends the name, the old logo and any newly cropped image path to the presenter. The
 * IKlassManagerView callbacks createComplete and quitSuccess finish the flow. The activity is
 * registered with EventBus from onCreateView until onDestroy.
 */
package com.altavio.modules.view.teacher.klass.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.common.EventMessage
import com.altavio.constant.C
import com.altavio.modules.cache.ClassUserCache
import com.altavio.modules.cache.GuideCache
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.pojo.org.OrgClass
import com.altavio.modules.view.common.selector.activity.MediaImageSelectWithCropActivity
import com.altavio.modules.view.teacher.klass.presenter.KlassManagerPresenter
import com.altavio.modules.view.teacher.klass.ui.IKlassManagerView
import com.altavio.utils.DensityUtil
import com.altavio.utils.GlideHelper
import com.altavio.utils.LetuUtils
import com.altavio.utils.dialog.EtuDialog
import com.altavio.utils.guide.GuideController

import kotlinx.android.synthetic.main.class_manager_activity_layout.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class KlassManageActivity : BaseHeadActivity(),IKlassManagerView {
    var mGuideController: GuideController? = null
    /**
     * Zero means create mode; any other value names an existing class in OrgCache.
     */
    var mClassId: Int = 0
    /**
     * Makes the guide open on the first window-focus gain only.
     */
    var mIsFirstHasFocus = true
    var mIsOpenGuide = false
    /**
     * Action view of the confirm menu item, used as an anchor for the guide; it stays null if the
     * menu was never built while mCanEdit was true.
     */
    var mPlusMenu : View? = null
    lateinit var mPresenter : KlassManagerPresenter
    /**
     * Logo value the class already has, empty when it has none; it is sent with create and edit
     * requests.
     */
    var mClassLogo :String = ""
    /**
     * Path of the cropped image from the selector; empty means no new logo was picked, which
     * showExitDialog treats as unchanged.
     */
    var mLogoFilePath : String = ""
    /**
     * Starts true so create mode (id 0) is editable; initUI overwrites it for existing classes.
     */
    var mCanEdit = true
    /**
     * Baseline name for change detection; it stays empty in create mode, so any typed name counts
     * as an edit.
     */
    var mClassName = ""
    companion object {
        fun start(context: Context, classId: Int) {
            val intent = Intent(context, KlassManageActivity::class.java)
            intent.putExtra("class_id", classId)
            context.startActivity(intent)
        }
    }

    /**
     * Only the "class.creator.changed" action is handled; other actions on EventMessage<String>
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun classCreatorChanged(event: EventMessage<String>) {
        when (event.action) {
            "class.creator.changed" -> {
                showClassTransfer(false)
                showClssQuit(true)
                finish()
            }
        }
    }

    private fun showClassTransfer(isShow: Boolean){
        classTransfer.visibility = if(isShow) View.VISIBLE else View.GONE
    }

    private fun showClssQuit(isShow: Boolean){
        classQuit.visibility = if(isShow) View.VISIBLE else View.GONE
    }
    

    override fun getHeadTitle(): Int {
        //班级管理
            return R.string.title_class_manage
    }

    /**
     * Hides the keyboard before the exit dialog, so the dialog is not shown behind the soft input.
     */
    override fun getNavigationClick(): View.OnClickListener? {
        return View.OnClickListener {
            hideKeyboard()
            showExitDialog()
        }
    }

    override fun getLayout(): Int {
        return R.layout.class_manager_activity_layout
    }
    /**
     * initUI calls invalidateOptionsMenu after setting mCanEdit, so the menu is rebuilt and leaves
     * out the confirm item for non-creators.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (mCanEdit) {
            menuInflater.inflate(R.menu.confirm, menu)
            mPlusMenu = MenuItemCompat.getActionView(menu?.findItem(R.id.action_confirm))
            mPlusMenu?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    jumpToActivity()
                }
            })
        }

        return super.onCreateOptionsMenu(menu)
    }

    private fun jumpToActivity() {
        // Drops taps that come too close together, so a double tap cannot send two create or edit
        // requests.
        if (LetuUtils.isFastClick()) return
        val s = className.text.toString().trim()
        if (s.isEmpty()) {
            showToast(getString(R.string.toast_please_input_class_name))
        } else {
            hideKeyboard()
            // Id 0 creates a new class; otherwise the existing class is patched with the same name
            // and logo arguments.
            if (mClassId == 0) {
                mPresenter.postCreateClass(s, this.mClassLogo, mLogoFilePath)
            } else {
                //修改
                mPresenter.patchEditClass(mClassId, s, this.mClassLogo, mLogoFilePath)
            }
        }
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolbar: Toolbar?) {
        // EventBus rejects a second registration of the same subscriber, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        toolbar?.setNavigationIcon(R.mipmap.icon_back_green_new)
        toolbar?.setTitleTextColor(ContextCompat.getColor(this, R.color.black))
        mIsOpenGuide = GuideCache.getIsOpenTeacherAppGuide()

        mPresenter = KlassManagerPresenter(this)

        mClassId = intent.getIntExtra("class_id", 0)


        // The saved id is used only when the intent gave none, e.g. when the activity is recreated
        // after it was saved by onSaveInstanceState.
        if(savedInstanceState != null && mClassId == 0) {
            mClassId = savedInstanceState.getInt("class_id")
        }

        // initUI must run first, because it sets mCanEdit and the transfer and quit listeners; the
        // name and avatar listeners are attached afterwards in every mode.
        initUI()
        nameChange()
        selectAvatar()
    }

    /**
     * Runs on every focus gain; showGuide limits the guide to one attempt.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            showGuide()
        }
    }

    private fun showGuide() {
        if (mIsOpenGuide) {
            if (mIsFirstHasFocus) {
                // Without the confirm view the guide is skipped, and the flag below is still
                // cleared, so it is not retried on later focus gains; the guide's action runs
                // jumpToActivity.
                if (mPlusMenu != null) {
                    mGuideController = GuideController().openCreateClassGuide(this, classAvatarLayout, classEditLayout, mPlusMenu!!,className, { jumpToActivity() })
                }
                mIsFirstHasFocus = false
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Editors get the keyboard on every resume; otherwise the window asks for soft input to
        // stay hidden.
        if(mCanEdit) {
            showKeyBoard()
        }else {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("class_id", mClassId)
        super.onSaveInstanceState(outState)
    }
    
    private fun initUI(){
        // In create mode, or when the cache has no class for the id, every default stays:
        // editable, no baseline name and no transfer or quit listeners.
        if(mClassId != 0) {
            val orgClass = OrgCache.THIS.getClassById(mClassId)
            val profile = OrgCache.THIS.getMyProfile()
            if (orgClass != null) {
                mClassName = orgClass.name
                className.setText(orgClass.name)
                className.setSelection(orgClass.name.length)
                orgClass.displayLogo(classAvatar)
                // A null logo becomes empty so mClassLogo stays non-null.
                mClassLogo = orgClass.logo ?: ""
                val userId = orgClass.created_by

                // only the creator of the class may edit or transfer it
                if (profile != null && userId == profile.id) {
                    mCanEdit = true
                    showClassTransfer(true)
                    showClssQuit(false)
                } else {
                    mCanEdit = false
                    showClassTransfer(false)
                    showClssQuit(true)
                }

                // Applies mCanEdit to the views, then forces the menu to be rebuilt with the new
                // value.
                editEnabled()
                invalidateOptionsMenu()

                transferClick(orgClass)
                quitClick()
            }
        }
    }

    private fun showKeyBoard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //得到InputMethodManager的实例
        imm.showSoftInput(className, InputMethodManager.SHOW_FORCED)

    }

    private fun editEnabled() {
        if (mCanEdit) {
            avatarEdit.visibility = View.VISIBLE
            className.isEnabled = true
            classAvatar.isEnabled = true
        }else{
            avatarEdit.visibility = View.GONE
            className.isEnabled = false
            classAvatar.isEnabled = false
        }
    }

    private fun nameChange() {
        className.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (LetuUtils.isFastClick()) {
                    return
                }
            }
        })
    }

    private fun selectAvatar() {
        classAvatar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                hideKeyboard()

                // Asks for a 100 dp square crop, converted to pixels for this screen's density.
                val intent = MediaImageSelectWithCropActivity.createIntent(
                        this@KlassManageActivity,
                        DensityUtil.dip2px(this@KlassManageActivity, 100f), DensityUtil.dip2px(this@KlassManageActivity, 100f))
                // The chosen file comes back through onActivityResult.
                startActivityForResult(intent, C.RequestCode.MEDIA_CROP_IMAGE, null)
            }
        })
    }

    private fun transferClick(orgClass: OrgClass) {
        classTransfer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (LetuUtils.isFastClick()) {
                    return
                }

                // With exactly one teacher id a toast is shown; any other count, including zero,
                // opens the transfer screen.
                if (orgClass.teacherUserIds.size != 1) {
                    KlassTransferActivity.start(this@KlassManageActivity, mClassId)
                } else {
                    showToast(getString(R.string.no_other_teachers_in_class))
                }
            }
        })

    }

    private fun quitClick() {
        classQuit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (LetuUtils.isFastClick()) {
                    return
                }

                showQuitDialog()
            }
        })
    }

    /**
     * Confirming calls putQuitClass, and the outcome arrives through quitSuccess; cancel only
     * closes the dialog.
     */
    private fun showQuitDialog() {
        val builder = EtuDialog.Builder(this@KlassManageActivity).apply {
            content(R.string.are_you_sure_to_quit_the_class)
            positiveText(R.string.ok)
            negativeText(R.string.cancel)
            onNegative(object : EtuDialog.EtuDialogButtonClickListener {
                override fun onClick(dialog: AlertDialog, view: View, contentView: View) {
                    dialog.dismiss()
                }

            })
            onPositive(object : EtuDialog.EtuDialogButtonClickListener {
                override fun onClick(dialog: AlertDialog, view: View, contentView: View) {
                    mPresenter.putQuitClass(mClassId)
                    dialog.dismiss()


                }

            })
        }
        builder.show()
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        // The keyboard is hidden before the window goes away.
        hideKeyboard()
        super.onDestroy()
    }

    /**
     * Posts a refresh, then opens the info screen for the new class only in create mode; an edit
     * just finishes.
     */
    override fun createComplete(orgClass: OrgClass) {
        EventBus.getDefault().post(EventMessage<Int>("class.create.refresh"))

        if(mClassId == 0) {
            KlassInfoActivity.start(this,orgClass.id)
        }
        finish()
    }

    /**
     * Removes the current user's membership entries in the cached class from ClassUserCache and
     * posts a refresh for each entry found, then opens the class list; a cache miss skips the
     * cleanup but still opens the list.
     */
    override fun quitSuccess(classId: Int) {
        val cls = OrgCache.THIS.getClassById(classId)
        if (cls!= null){
            val profile = OrgCache.THIS.getMyProfile()
            val classUsers = cls.members
            if (classUsers != null){
                for (classUser in classUsers){
                    val userId = classUser.user
                    if (profile != null && userId == profile.id){
                        // Wraps the single member in an array so it can be spread into the list
                        // deleteClassUsers takes.
                        val classUsers1 = Array<OrgClass.ClassUser>(1){ classUser }
                        ClassUserCache.deleteClassUsers(arrayListOf(*classUsers1))
                        EventBus.getDefault().post(EventMessage<Int>("class.quit.refresh"))
                    }
                }
            }
        }

        startActivity(Intent(this,KlassManageListActivity::class.java))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the result code is checked; a missing "result_file_path" extra gives an empty path,
        // which counts as no new logo.
        if(resultCode == Activity.RESULT_OK ) {
             mLogoFilePath = data?.getStringExtra("result_file_path")?:""
            GlideHelper.displayAvatar(this,mLogoFilePath,classAvatar,false)
        }


        super.onActivityResult(requestCode, resultCode, data)
    }
    /**
     * Uses the name field's window token, so it needs the layout to exist.
     */
    fun  hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(className.getWindowToken(), 0)//强制隐藏键盘
    }

    /**
     * While the guide setting is on, back presses are consumed and do nothing; otherwise the exit
     * dialog decides, and super is never called.
     */
    override fun onBackPressed() {
        if(mIsOpenGuide) {
        }else {
            showExitDialog()
        }
    }

    private fun showExitDialog() {
        // The name is compared without trimming, e.g. baseline "A" and text "A " count as a
        // change; with "A" kept and no crop the screen closes at once.
        if(mClassName == className.text.toString() && mLogoFilePath.length <= 0) {
            finish()
        }else {
            val builder = EtuDialog.Builder(this@KlassManageActivity).apply {
                content(R.string.dialog_will_lose_edited_content)
                positiveText(R.string.ok)
                negativeText(R.string.cancel)
                onNegative(object : EtuDialog.EtuDialogButtonClickListener {
                    override fun onClick(dialog: AlertDialog, view: View, contentView: View) {
                        dialog.dismiss()
                    }

                })
                onPositive(object : EtuDialog.EtuDialogButtonClickListener {
                    override fun onClick(dialog: AlertDialog, view: View, contentView: View) {
                        // Finishes first; the dialog is dismissed while the activity is already
                        // finishing.
                        this@KlassManageActivity.finish()
                        dialog.dismiss()


                    }

                })
            }
            builder.show()
        }
    }


}
