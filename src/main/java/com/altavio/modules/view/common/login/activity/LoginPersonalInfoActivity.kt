/*
 * Lets a newly registered user complete a name, gender and optional avatar before continuing into
 * the app. The form lives in an AccountFragment that writes into the shared AccountDataControl
 * state, which this activity clears on entry and exit and reads when the toolbar's next item is
 * tapped. Saving uploads a changed avatar through RxQiniu, then patches the user through
 * UserService, refreshes OrgCache and routes by build role. EventBus subscriptions close the page
 * when registration finishes or a school teacher's join or demo request succeeds.
 */
package com.altavio.modules.view.common.login.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar

import com.blankj.utilcode.utils.ProcessUtils
import com.melsadex.santu.R
import com.altavio.base.BaseHeadActivity
import com.altavio.common.EventMessage
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.cache.UserCache
import com.altavio.modules.event.SchoolTeacherSendApplyDemoSuccessEvent
import com.altavio.modules.event.SchoolTeacherSendJoinSchoolApplicationSuccessEvent
import com.altavio.modules.network.DataCallback
import com.altavio.modules.network.param.UserPatchParam
import com.altavio.modules.pojo.org.User
import com.altavio.modules.service.UserService
import com.altavio.modules.view.common.account.AccountDataControl
import com.altavio.modules.view.common.account.fragment.AccountFragment
import com.altavio.modules.view.parent.register.activity.RegisterChildInfoActivity
import com.altavio.modules.view.teacher.school.activity.SchoolEmptyActivity
import com.altavio.utils.LetuUtils
import com.altavio.utils.RxQiniu
import com.altavio.utils.StringUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Response

/**
 * @description 刚刚注册未完善信息的用户可以使用这一页面来做个人信息完善和跳转
 */
class LoginPersonalInfoActivity : BaseHeadActivity() {
    companion object {
        fun openLoginPersonalInfoActivity(context: Context) {
            context.startActivity(Intent(context, LoginPersonalInfoActivity::class.java))
        }
    }

    /**
     * Title and layout are resolved from com.altavio.R, while the fragment container id comes from
     * the imported R.
     */
    override fun getHeadTitle(): Int = com.altavio.R.string.login_personal_info_title

    override fun getLayout(): Int = com.altavio.R.layout.login_personal_info_layout

    /**
     * Only an EventMessage whose action is "register.page.finish.self" closes the page; all other
     * actions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRegisterFinish(eventMessage: EventMessage<Any>) {
        if ("register.page.finish.self" == eventMessage.action) {
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendJoinSchoolApplicationSuccess(event: SchoolTeacherSendJoinSchoolApplicationSuccessEvent) {
        startActivity(Intent(this, SchoolEmptyActivity::class.java))
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendApplyDemoSuccess(event: SchoolTeacherSendApplyDemoSuccessEvent) {
        startActivity(Intent(this, SchoolEmptyActivity::class.java))
        finish()
    }

    /**
     * EventBus throws if an object registers twice, so any earlier registration is dropped before
     * registering again.
     */
    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        EventBus.getDefault().register(this)
        // AccountFragment.getInstance(true, true) supplies the form; commitAllowingStateLoss lets
        // the add go through even after state has been saved.
        supportFragmentManager.beginTransaction()
                .add(R.id.container, AccountFragment.getInstance(true, true))
                .commitAllowingStateLoss()
        // Resets the shared form state so values from an earlier session do not leak into this
        // one.
        AccountDataControl.clear()
        // Removing the navigation icon leaves the back button as the only way out.
        getToolbar().navigationIcon = null
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The single "next" item is always shown in the toolbar; onOptionsItemSelected handles it.
        menu?.add(getString(com.altavio.R.string.login_personal_info_next))?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Leaving this page without finishing the profile ends the app: background processes are
     * killed and System.exit(0) runs even if that throws.
     */
    override fun onBackPressed() {
        finish()
        try {
            ProcessUtils.killAllBackgroundProcesses(this)
        } catch (e: Exception) {
            // do nothing
        } finally {
            System.exit(0)
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        AccountDataControl.clear()
        super.onDestroy()
    }

    /**
     * Any selected item triggers a save; a fast repeat click is swallowed and returns false.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (LetuUtils.isFastClick()) {
            return false
        }
        patchUser(AccountDataControl.toUserPatch())
        return super.onOptionsItemSelected(item)
    }

    /**
     * Validates the form, resolves the avatar id, then patches the profile; on error it only
     * dismisses the dialog and shows a toast.
     */
    private fun patchUser(userPatchParam: UserPatchParam) {
        if (StringUtils.isEmpty(userPatchParam.name)) {
            LetuUtils.showAlert(this, getString(com.altavio.R.string.login_personal_info_input_name))
            return
        }
        // A gender of "unknown" counts as unset, the same as an empty one.
        if (StringUtils.isEmpty(userPatchParam.gender) || "unknown" == userPatchParam.gender) {
            LetuUtils.showAlert(this, getString(com.altavio.R.string.login_personal_info_input_gender))
            return
        }
        // Without a cached profile there is no user id to patch, so the save stops before any
        // dialog is shown.
        val myProfile = OrgCache.THIS.getMyProfile() ?: return
        showLoadingDialog()
        val observable: Observable<String>
        if (AccountDataControl.isAvatarChanged()) {
            val list = ArrayList<String>()
            list.add(AccountDataControl.avatarFilePath)
            // Uploads the single picked file under "avatar"; an empty upload result throws,
            // sending an error to the subscriber instead of a patch.
            observable = RxQiniu.THIS.uploadFile("avatar", list, false)
                    .compose(bindToLifecycle())
                    .map { if (it.isEmpty()) throw IllegalAccessException() else it[0].media_id }
        } else {
            // An unchanged avatar reuses the profile's current avatar_id, so the patch never
            // clears it.
            observable = Observable.just(myProfile.avatar_id)
        }
        // The avatar id is written into the patch only after the upload finishes, so the patch
        // always carries the final id.
        observable.flatMap {
            userPatchParam.avatar_id = it
            UserService.THIS.patchUserInfo(myProfile.id, userPatchParam)
        }.subscribeOn(Schedulers.io()).compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DataCallback<User>() {
                    override fun successful(user: User, response: Response<*>) {
                        OrgCache.THIS.updateUserCache(arrayListOf(user))
                        EventBus.getDefault().post(EventMessage<Any>("user_profile_update"))
                        dismissDialog()
                        // Parents are sent on to enter child details; teachers go to
                        // SchoolEmptyActivity with finish_on_back false; this page stays open in
                        // both cases.
                        if (LetuUtils.isCurrentBuildRoleParent()) {
                            jumpToParentMain()
                        } else if (LetuUtils.isCurrentBuildRoleTeacher()) {
                            val intent = Intent(this@LoginPersonalInfoActivity, SchoolEmptyActivity::class.java)
                            intent.putExtra("finish_on_back", false)
                            startActivity(intent)
                        }
                    }

                    override fun failed(message: String, call: Call<User>) {
                        dismissDialog()
                        showToast(message)
                    }
                })
    }

    private fun jumpToParentMain() {
        // The role is stored as "PARENT" before the child registration page opens.
        UserCache.THIS.setCurrentRole("PARENT")
        val intent = Intent(this, RegisterChildInfoActivity::class.java)
        startActivity(intent)
    }
}
