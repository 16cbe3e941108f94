/*
 * Binds each School in the list to a row showing its logo, name, application status and an actions
 * menu. convert fills in the logo and the name, then hands the same row and item to
 * handleSchoolStatus and handleActions to finish it. The actions menu leads to quitSchoolDialog,
 * which asks for confirmation and then calls SchoolService to quit. On success it posts
 * SchoolTeacherQuitSchoolEvent on the default EventBus rather than changing the adapter's data
 * itself. The row's context must be a BaseActivity, because the quit flow uses its loading dialog,
 * toast and lifecycle binding.
 */
package com.altavio.modules.view.teacher.school.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.altavio.R
import com.altavio.base.BaseActivity
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.event.SchoolTeacherQuitSchoolEvent
import com.altavio.modules.network.DataCallback
import com.altavio.modules.pojo.org.School
import com.altavio.modules.service.SchoolService
import com.altavio.modules.service.UserService
import com.altavio.utils.DateTimeUtils
import com.altavio.utils.DensityUtil
import com.altavio.utils.GlideHelper
import com.altavio.utils.LetuUtils
import com.altavio.utils.StringUtils
import com.altavio.utils.dialog.EtuDialog

import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Response

class SchoolMineAdapter(data: ArrayList<School>) : BaseQuickAdapter<School, BaseViewHolder>(data) {

    init {
        // The row layout is assigned here because the constructor passes only the data list to
        // BaseQuickAdapter.
        mLayoutResId = R.layout.school_mine_list_item_layout
    }

    override fun convert(helper: BaseViewHolder, item: School) {
        helper.itemView.apply {
            // Takes the item view's context for the lookups below.
            val context = context
            val schoolMineIvLogo = helper.getView<ImageView>(R.id.schoolMineIvLogo)
            // The corner radius is 12dp, which is 36px on a screen of density 3.0.
            // R.mipmap.default_school_logo is passed as the fallback image.
            GlideHelper.displayWithRoundCornerShape(
                    context, item.logo, DensityUtil.dip2px(context, 12.0f), R.mipmap.default_school_logo, schoolMineIvLogo)

            val schoolMineTvName = helper.getView<TextView>(R.id.schoolMineTvName)
            schoolMineTvName.text = item.name
            // The school whose id matches the user's current school id gets the base colour. Every
            // other row is set back to dark grey, which also clears the highlight when a recycled
            // row is bound to a different school.
            if (item.id == UserService.THIS.currentSchoolId) {
                val color = ContextCompat.getColor(context, R.color.baseColor)
                schoolMineTvName.setTextColor(color)
            } else {
                schoolMineTvName.setTextColor(Color.parseColor("#212121"))
            }
            handleSchoolStatus(helper, item)
            handleActions(helper,item)
        }
    }

    private fun handleActions(helper: BaseViewHolder, item: School) {
        val context = helper.itemView.context

        // The flag passed is true only when the status is empty and the current profile did not
        // create the school. For example, a school with status "pending", or one the user created,
        // yields false.
        helper.setGone(R.id.schoolMineIvActions, !(!StringUtils.isEmpty(item.status) || item.created_by == OrgCache.THIS.getMyProfile().id))
        helper.getView<ImageView>(R.id.schoolMineIvActions).setOnClickListener {
            // The menu has a single entry, so index 0 is the only choice, and it opens the quit
            // confirmation. The menu is dismissed after any selection.
            val builder = MaterialDialog.Builder(context)
            builder.items(context.getString(R.string.hint_button_quit_school))
            builder.itemsCallback { dialog, view, which, text ->
                when (which) {
                    0 -> quitSchoolDialog(context,item)
                }
                dialog.dismiss()
            }
            builder.show()
        }
    }

    fun quitSchoolDialog(context: Context, school: School) {
        // Throws ClassCastException if the row's context is not a BaseActivity.
        val activity = context as BaseActivity
        val builder = EtuDialog.Builder(activity)
        builder.content(context.getString(R.string.hint_quit_school))
        // The negative button carries the OK label and is the one that quits the school. The
        // positive button carries the Cancel label and only closes the dialog.
        builder.negativeText(R.string.ok)
        builder.onNegative { dialog, button, contentView ->
            dialog.dismiss()
            // bindToLifecycle ties the request to the activity, so the subscription ends when the
            // activity's lifecycle ends.
            SchoolService.THIS.quitSchool(school.id).compose(activity.bindToLifecycle())
                    .subscribe(object : DataCallback<Any>() {

                        // The loading dialog opened in onSubscribe is closed on both success and
                        // failure.
                        override fun successful(t: Any?, response: Response<*>?) {
                            activity.dismissDialog()
                            // This adapter does not remove the row here. Its data changes only
                            // where SchoolTeacherQuitSchoolEvent is handled.
                            EventBus.getDefault().post(SchoolTeacherQuitSchoolEvent())
                        }

                        override fun failed(message: String?, call: Call<Any>?) {
                            activity.dismissDialog()
                            activity.showToast(message)
                        }

                        override fun onSubscribe(d: Disposable) {
                            activity.showLoadingDialog()
                        }
                    })
        }
        builder.positiveText(R.string.cancel)
        builder.onPositive { dialog, button, contentView ->
            dialog.dismiss()
        }
        builder.show()
    }

    private fun handleSchoolStatus(helper: BaseViewHolder, item: School) {
        helper.itemView.apply {
            val context = context
            val schoolMineTvDate = helper.getView<TextView>(R.id.schoolMineTvDate)
            val schoolMineIvState = helper.getView<ImageView>(R.id.schoolMineIvState)
            // An empty status hides both the date and the state icon. The lambda passed to apply
            // is inline, so this return leaves handleSchoolStatus entirely.
            if (StringUtils.isEmpty(item.status)) {
                schoolMineTvDate.visibility = View.GONE
                schoolMineIvState.visibility = View.GONE
                return
            }
            schoolMineTvDate.visibility = View.VISIBLE
            schoolMineIvState.visibility = View.VISIBLE

            // Each of the three known statuses picks a Chinese or English badge according to the
            // current language and shows max_created_at as a year-month-day date. Any other status
            // leaves both views visible with whatever icon and text they already held.
            when (item.status) {
                "pending" -> {
                    if (LetuUtils.isCurrentLanguageChina()) {
                        schoolMineIvState.setImageResource(R.mipmap.icon_applying)
                    } else {
                        schoolMineIvState.setImageResource(R.mipmap.icon_applying_en)
                    }
                    schoolMineTvDate.text = DateTimeUtils.formatUTCToyyyyMMdd(
                            item.max_created_at)
                }
                "rejected" -> {
                    if (LetuUtils.isCurrentLanguageChina()) {
                        schoolMineIvState.setImageResource(R.mipmap.icon_disapproved)
                    } else {
                        schoolMineIvState.setImageResource(R.mipmap.icon_disapproved_en)
                    }
                    schoolMineTvDate.text = DateTimeUtils.formatUTCToyyyyMMdd(
                            item.max_created_at)
                }
                "expired" -> {
                    if (LetuUtils.isCurrentLanguageChina()) {
                        schoolMineIvState.setImageResource(R.mipmap.icon_expired)
                    } else {
                        schoolMineIvState.setImageResource(R.mipmap.icon_expired_en)
                    }
                    schoolMineTvDate.text = DateTimeUtils.formatUTCToyyyyMMdd(
                            item.max_created_at)
                }
            }
        }
    }
}
