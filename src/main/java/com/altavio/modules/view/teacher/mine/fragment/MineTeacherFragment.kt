/*
 * Builds the teacher's "mine" tab: a header for the current school, then entries for profile,
 * settings, feedback mail, help, about page and an optional school QR code. Each entry starts
 * another activity or an intent, most of them after logging a count event. Tapping the school
 * header opens a chooser: the school's creator can only switch schools, and anyone else can also
 * quit. Quitting asks for confirmation, calls the school service under the fragment's lifecycle,
 * and on success hands the app over to the parent role. The help badge is refreshed on every
 * resume.
 */
package com.altavio.modules.view.teacher.mine.fragment

import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar

import com.afollestad.materialdialogs.MaterialDialog
import com.altavio.R
import com.altavio.base.BaseSupportFragment
import com.altavio.modules.cache.HelpPageCache
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.cache.SchoolCache
import com.altavio.modules.cache.UserCache
import com.altavio.modules.network.DataCallbackWithError
import com.altavio.modules.network.error.Error
import com.altavio.modules.network.error.QuitSchoolError
import com.altavio.modules.service.SchoolService
import com.altavio.modules.service.UserService
import com.altavio.modules.view.common.url.EtuWebsiteActivity
import com.altavio.modules.view.teacher.klass.activity.KlassInviteQrActivity
import com.altavio.modules.view.teacher.mine.activity.MineTeacherSettingActivity
import com.altavio.modules.view.teacher.mine.activity.MineTeacherWebHelpActivity
import com.altavio.modules.view.teacher.school.activity.SwitchSchoolActivity
import com.altavio.modules.view.teacher.user.activity.TeacherInfoActivity
import com.altavio.utils.DensityUtil
import com.altavio.utils.GlideHelper
import com.altavio.utils.LetuUtils
import com.altavio.utils.dialog.EtuDialog
import com.altavio.utils.statistic.statisticCountEvent
import com.altavio.views.MaterialBadgeTextView
import com.altavio.views.SquareImageView

import io.reactivex.disposables.Disposable

import retrofit2.Call
import retrofit2.Response

/**
 * The layout comes from getLayout, and all view lookups go through requireView, so they are only
 * valid between onViewCreated and view destruction.
 */
class MineTeacherFragment : BaseSupportFragment() {

    override fun getLayout(): Int = R.layout.mine_teacher_layout

    override fun onCreateView(container: android.view.View?, savedInstanceState: android.os.Bundle?) {}

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        // The cast assumes the toolbar's parent is a LinearLayout; any other parent throws
        // ClassCastException here.
        val lp = requireView().findViewById<Toolbar>(R.id.toolbar).layoutParams as LinearLayout.LayoutParams
        // A top margin equal to the status bar height keeps the toolbar out from under the status
        // bar.
        lp.topMargin = DensityUtil.getStatusBarHeight(activity)

        requireView().findViewById<Toolbar>(R.id.toolbar)?.setTitle(R.string.teacher_index_tab_more)

        // With no cached school detail, the header keeps whatever logo and name the layout
        // provides.
        val school = OrgCache.THIS.getCurrentSchoolDetail()
        if (school != null) {
            // The logo corners are 12dp, converted to pixels for this screen, with the default
            // logo as the placeholder.
            GlideHelper.displayWithRoundCornerShape(activity, school.logo, DensityUtil.dip2px(activity, 12f), R.mipmap.default_school_logo, requireView().findViewById<SquareImageView>(R.id.mineTeacherIvSchoolAvatar))
            requireView().findViewById<TextView>(R.id.mineTeacherTvSchoolName).text = school.name
        }

        requireView().findViewById<LinearLayout>(R.id.mineTeacherLlAccount).setOnClickListener {
            handleSchool()
        }
        requireView().findViewById<TextView>(R.id.mineTeacherTvProfile).setOnClickListener {
            statisticCountEvent("myhomepage_click")
            activity?.let {
                // The profile page is opened for the signed-in teacher's own profile id from
                // OrgCache.
                startActivity(TeacherInfoActivity.getIntent(it, OrgCache.THIS.myProfile.id))
            }
        }
        // setting
        requireView().findViewById<TextView>(R.id.mineTeacherTvSetting).setOnClickListener {
            statisticCountEvent("settings_click")
            val intent = Intent(activity, MineTeacherSettingActivity::class.java)
            startActivity(intent)
        }
        // feedback
        requireView().findViewById<TextView>(R.id.mineTeacherTvFeedBack).setOnClickListener {
            statisticCountEvent("feedback_click")
            val uri = Uri.parse("mailto:support@feedback.example")
            // The package info is read only when both an activity and a package manager exist, so
            // it can stay null.
            var packageInfo: PackageInfo? = null
            val pm = activity?.packageManager
            if (activity != null && pm != null) {
                packageInfo = pm.getPackageInfo(activity?.packageName, 0)
            }
            val intent = Intent(Intent.ACTION_SENDTO, uri)
            // The body is a template for the user to fill in: a problem line, device model,
            // Android release and the app's version name. If the package info could not be read,
            // Kotlin's string template writes the word null where the version belongs.
            intent.putExtra(Intent.EXTRA_TEXT, "问题描述:\n\n手机型号:${Build.MODEL}\n系统型号:Android ${Build.VERSION.RELEASE}\n版本:老师版 v${if (packageInfo != null) packageInfo.versionName else null}")
            // The chooser lets the user pick any app that handles the mailto ACTION_SENDTO intent.
            startActivity(Intent.createChooser(intent, ""))
        }
        // school QR code entry is only shown when the school has the module
        if (SchoolCache.hasSchoolModule("view-school-qrcode")) {
            requireView().findViewById<ImageView>(R.id.mineTeacherIvSchoolQR).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.mineTeacherIvSchoolQR).visibility = View.GONE
        }
        requireView().findViewById<ImageView>(R.id.mineTeacherIvSchoolQR).setOnClickListener {
            activity?.let {
                // The QR page is started for the current school id, with the invitation type for
                // staff.
                KlassInviteQrActivity.startWithSchool(it, UserCache.THIS.currentSchoolId, "school_invitation_staff")
            }
        }
        requireView().findViewById<TextView>(R.id.mineTeacherTvHelp).setOnClickListener {
            startActivity(Intent(activity, MineTeacherWebHelpActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.mineTeacherTvAboutRhino).setOnClickListener {
            activity?.let {
                statisticCountEvent("aboutAmRhino_click")
                EtuWebsiteActivity.start(it)
            }
        }
    }

    /**
     * Returns at once if the fragment is detached, because the dialog builder needs a context.
     */
    private fun handleSchool() {
        val context = activity ?: return
        val school = OrgCache.THIS.getCurrentSchoolDetail()
        val builder = MaterialDialog.Builder(context)
        // A teacher who created the school gets only the switch item, so there is no quit choice.
        // When there is no school detail, the safe call gives null and the two-item branch is used
        // unless the profile id is also null.
        if (school?.created_by == OrgCache.THIS.myProfile.id) {
            builder.items(getString(R.string.hint_switch_school))
            builder.itemsCallback(object : MaterialDialog.ListCallback {
                override fun onSelection(dialog: MaterialDialog, itemView: View?, which: Int, text: CharSequence) {
                    dialog.dismiss()
                    val intent = Intent(activity, SwitchSchoolActivity::class.java)
                    startActivity(intent)
                }
            })

        } else {
            builder.items(getString(R.string.hint_switch_school), getString(R.string.hint_button_quit_school))
            builder.itemsCallback(object : MaterialDialog.ListCallback {
                override fun onSelection(dialog: MaterialDialog, itemView: View?, which: Int, text: CharSequence?) {
                    // Item positions follow the order given to items(): 0 is switch and 1 is quit.
                    when (which) {
                        0 -> {
                            statisticCountEvent("schoolphoto_click","source","SwitchSchool")
                            val intent = Intent(activity, SwitchSchoolActivity::class.java)
                            startActivity(intent)
                        }
                        1 -> {
                            statisticCountEvent("schoolphoto_click","source","QuitSchool")
                            quitSchoolDialog()
                        }
                    }
                    // The list dialog is dismissed after either choice; the quit path has already
                    // opened its own confirmation dialog.
                    dialog.dismiss()
                }
            })
        }
        builder.show()
    }

    private fun quitSchoolDialog() {
        activity?.let {
            val builder = EtuDialog.Builder(it)
            val content = getString(R.string.hint_quit_school)
            builder.content(content)
            // The confirming action, labelled ok, is on the negative button and starts the quit.
            // The positive button, labelled cancel, only closes the dialog.
            builder.negativeText(R.string.ok)
            builder.onNegative(object : EtuDialog.EtuDialogButtonClickListener {
                override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                    dialog.dismiss()
                    quitSchool()
                }
            })
            builder.positiveText(R.string.cancel)
            builder.onPositive(object : EtuDialog.EtuDialogButtonClickListener {
                override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                    dialog.dismiss()
                }
            })
            builder.show()
        }
    }

    /**
     * The request uses the school id from UserService, not UserCache. bindToLifecycle ties the
     * subscription to the fragment's lifecycle.
     */
    private fun quitSchool() {
        SchoolService.THIS.quitSchool(UserService.THIS.currentSchoolId)
                .compose(bindToLifecycle())
                .subscribe(object : DataCallbackWithError<Any, QuitSchoolError>() {
                    override fun onSubscribe(d: Disposable) {
                        // A loading dialog shows while the request runs; each callback below
                        // dismisses it before doing anything else.
                        showLoadingDialog()
                    }

                    override fun successful(data: Any?, response: Response<Any>?) {
                        dismissDialog()
                        // The hosting activity is finished before the app is switched to the
                        // PARENT role with -1 as the last argument.
                        activity?.finish()
                        LetuUtils.switchAppRole(activity, "PARENT", -1)
                    }

                    override fun failed(errCode: String?, call: Call<Any>?) {
                        dismissDialog()
                        // Only the error code string is shown, not a translated message.
                        showToast(errCode)
                    }

                    override fun error(httpCode: Int, error: Error<QuitSchoolError>?) {
                        dismissDialog()
                        // Only 400 and 403 give feedback; any other status just closes the loading
                        // dialog.
                        when (httpCode) {
                            400 -> {
                                error?.let {
                                    // The error body is parsed into QuitSchoolError before errors
                                    // and detail are read.
                                    parseErrorContent(it, QuitSchoolError::class.java)
                                    val errors = it.errors
                                    // The return inside the inline let leaves error() itself, so
                                    // an empty or missing error list shows no toast at all.
                                    if (errors == null || errors.isEmpty()) return
                                    val errorMsg: String
                                    // Chinese users see the detail text, and everyone else sees
                                    // the reason of the first entry in the list.
                                    if (LetuUtils.isCurrentLanguageChina()) {
                                        errorMsg = it.detail
                                    } else {
                                        errorMsg = it.errors[0].reason
                                    }
                                    showToast(errorMsg)
                                }
                            }
                            403 -> {
                                showToast(getString(R.string.http_error_message_not_forbidden))
                            }
                        }
                    }
                })
    }

    override fun onResume() {
        super.onResume()
        // Checking in onResume rather than onViewCreated refreshes the badge each time the tab
        // comes back, for example after leaving the help page. Unread help content shows the badge
        // in highlight mode, and otherwise the badge takes no space.
        if (HelpPageCache.showUnread()) {
            requireView().findViewById<MaterialBadgeTextView>(R.id.redCount).setHighLightMode()
            requireView().findViewById<MaterialBadgeTextView>(R.id.redCount).visibility = View.VISIBLE
        } else {
            requireView().findViewById<MaterialBadgeTextView>(R.id.redCount).visibility = View.GONE
        }
    }
}
