/*
 * Builds the teacher settings screen and wires each row to its action. Outside the Google channel
 * it starts an upgrade check and keeps an update badge in step with the upgrade SDK's cached info,
 * both on entry and through a listener that onDestroy clears. The English-name switch sends the
 * new value to the server and writes it to ConfigCache only on success; in either outcome the
 * switch is reset from the cache. The account row opens the account screen, and the semester row
 * appears only when the school has the matching module.
 */
package com.altavio.modules.view.teacher.mine.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.Toolbar

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.cache.ConfigCache
import com.altavio.modules.cache.SchoolCache
import com.altavio.modules.network.DataCallback
import com.altavio.modules.pojo.org.User
import com.altavio.modules.service.UserService
import com.altavio.modules.view.common.account.activity.AccountActivity
import com.altavio.modules.view.teacher.semester.SemesterSettingActivity
import com.altavio.utils.LetuUtils
import com.altavio.utils.statistic.statisticCountEvent
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.beta.upgrade.UpgradeListener

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.mine_teacher_setting_activity.*

import retrofit2.Call
import retrofit2.Response

class MineTeacherSettingActivity: BaseHeadActivity() {

    override fun getLayout(): Int = R.layout.mine_teacher_setting_activity
    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        // On the Google channel the update row and its divider are hidden, and no upgrade check is
        // started or listener registered.
        if (LetuUtils.isGoogleChannel(this)) {
            mineTeacherSettingLlUpdate?.visibility = View.GONE
            updateButtonLine?.visibility = View.GONE
        }
        else {
            // initUpgrade starts an automatic check; the badge below shows whatever upgrade info
            // is already cached, and the listener corrects it once the check completes.
            initUpgrade()
            val upgradeInfo = Beta.getUpgradeInfo()
            mineTeacherSettingViewHasUpdate?.visibility = if (upgradeInfo == null) View.GONE else View.VISIBLE
            updateButtonLine?.visibility = View.VISIBLE
            // With no upgrade info, a tap only shows a toast with the installed versionName;
            // otherwise it starts a manual check, whose first argument is true.
            mineTeacherSettingLlUpdate.setOnClickListener {
                if (Beta.getUpgradeInfo() == null) {
                    val packageInfo = packageManager.getPackageInfo(packageName, 0)
                    showToast(getString(R.string.hint_is_the_last_version, packageInfo.versionName))
                } else {
                    Beta.checkUpgrade(true,false)
                }
            }
        }

        mineTeacherSettingLlAccount.setOnClickListener {
            statisticCountEvent(this, "accountinfo_click", "position", "Me")
            AccountActivity.start(this)
        }

        // 优先显示英文名
        val showEnName = ConfigCache.THIS.userConfig.priority_display_en_name
        mineTeacherSettingScShowEnName.isChecked = showEnName
        mineTeacherSettingScShowEnName.setOnClickListener {

            // The switch has already toggled by the time the click fires, so isChecked is the
            // newly requested value; it deliberately shadows the initial value read above.
            @Suppress("NAME_SHADOWING") val showEnName = mineTeacherSettingScShowEnName.isChecked
            statisticCountEvent(this, "studentENname_click")
            UserService.THIS
                    .updateUserConfig(showEnName)
                    .compose(bindToLifecycle())
                    .subscribe(object: DataCallback<User>() {
                        override fun onSubscribe(disposable: Disposable) {
                            showLoadingDialog()
                        }

                        // The cache is written only here, and the switch is then re-read from the
                        // cache so the UI matches the stored value.
                        override fun successful(user: User?, response: Response<*>?) {
                            dismissDialog()
                            val userConfig = ConfigCache.THIS.userConfig
                            userConfig.priority_display_en_name = showEnName
                            if (showEnName) {
                                statisticCountEvent(this@MineTeacherSettingActivity, "studentENname_click", "source", "On")
                            }
                            else {
                                statisticCountEvent(this@MineTeacherSettingActivity, "studentENname_click", "source", "Off")
                            }
                            ConfigCache.THIS.saveUserConfig(userConfig)
                            mineTeacherSettingScShowEnName.isChecked = ConfigCache.THIS.userConfig.priority_display_en_name
                        }

                        // The cache is left unchanged on failure, so reading it back undoes the
                        // user's toggle.
                        override fun failed(message: String?, call: Call<User>?) {
                            dismissDialog()
                            showToast(message)
                            mineTeacherSettingScShowEnName.isChecked = ConfigCache.THIS.userConfig.priority_display_en_name
                        }
                    })
        }
        //显示学期设置
        if(SchoolCache.hasSchoolModule("view-and-operate-set-semester-holiday")){
            // The semester row and its divider are shown only when the school has this module;
            // otherwise both are hidden.
            mineTeacherSettingLlSemester.visibility = View.VISIBLE
            semesterLine.visibility = View.VISIBLE
            mineTeacherSettingLlSemester.setOnClickListener {
                statisticCountEvent(this, "semesterSetting_click")
                startActivity(Intent(this, SemesterSettingActivity::class.java))
            }
        }else{
            mineTeacherSettingLlSemester.visibility = View.GONE
            semesterLine.visibility = View.GONE
        }
    }

    /**
     * Sets the SDK's global upgrade listener, which holds this activity's views, so onDestroy must
     * clear it.
     */
    fun initUpgrade() {
        //每次进入自动检查
        Beta.checkUpgrade(false, false)
        //UpgradeInfo 升级信息   Integer errorCode 升级检查错误码, 0成功  isChecked是否手动检查  silence是否提示弹窗,false弹出
        Beta.upgradeListener = UpgradeListener { ret, info, isChecked, silence ->
            val upgradeInfo = Beta.getUpgradeInfo()
            mineTeacherSettingViewHasUpdate?.visibility = if (upgradeInfo == null) View.GONE else View.VISIBLE
        }
    }

    override fun getHeadTitle(): Int = R.string.setting

    override fun onDestroy() {
        // Clearing the global listener before destruction stops later upgrade callbacks from
        // reaching this activity's views.
        Beta.upgradeListener = null
        super.onDestroy()
    }
}
