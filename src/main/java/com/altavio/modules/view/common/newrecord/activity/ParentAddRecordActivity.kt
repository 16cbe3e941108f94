/*
 * Hosts a record-adding screen. On creation it asks NewRecordTemplateService for a template id and
 * attaches a RecordAddFragment for it, or for PARENT_TEMPLATE_ID if the request fails. The
 * "complete" menu item checks the fragment for content and submits it through NewRecordPresenter.
 * Back and the toolbar navigation both go through exit(), which asks for confirmation when the
 * fragment reports changes. Until the template request returns, fragment is null, and the menu and
 * exit handlers then act as if nothing were loaded.
 */
package com.altavio.modules.view.common.newrecord.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.network.DataCallback
import com.altavio.modules.pojo.newrecord.cache.RecordAddDraftsCache
import com.altavio.modules.service.NewRecordTemplateService
import com.altavio.modules.view.common.newrecord.fragment.RecordAddFragment
import com.altavio.modules.view.common.newrecord.presenter.NewRecordPresenter
import com.altavio.utils.UploadUtils
import com.altavio.utils.dialog.EtuDialog

import io.reactivex.functions.Consumer

import retrofit2.Call
import retrofit2.Response

class ParentAddRecordActivity:BaseHeadActivity() {
    /**
     * Stays null until the template callback runs; the handlers below check for null before
     * touching it.
     */
    var fragment: RecordAddFragment? = null
    companion object {
        /**
         * The fallback template id on a failed request, and the drafts-cache key cleared on a
         * confirmed exit.
         */
        const val PARENT_TEMPLATE_ID = 3
        fun start(context: Context) {
                context.startActivity(Intent(context, ParentAddRecordActivity::class.java))
        }
    }


    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        val layout = findViewById<FrameLayout>(R.id.content)
        // Gives the base loading UI the content frame's parent as its container, so showUILoading
        // and dismissUIShow in initFragment have somewhere to draw.
        super.initUIShow(layout.parent as ViewGroup)
        toolBar?.let {
            it.setNavigationIcon(R.mipmap.icon_back_green_new)
            it.setTitleTextColor(ContextCompat.getColor(this, R.color.black))
        }
        initFragment()
    }


    private fun initFragment() {
        showUILoading()
        NewRecordTemplateService.getParentTemplate().subscribe(object : DataCallback<Int>(){
            override fun successful(t: Int?, response: Response<*>?) {
                dismissUIShow()
                // A successful reply with a null body falls back to 3, the same value as
                // PARENT_TEMPLATE_ID; a reply of 7 gives a fragment for template 7.
                val templateId = t?:3
                fragment = RecordAddFragment.getInstance(templateId)
                // commitAllowingStateLoss lets the add go through even if the callback arrives
                // after the activity's state was saved, where a plain commit would throw.
                supportFragmentManager.beginTransaction().add(com.melsadex.santu.R.id.content, fragment!!).commitAllowingStateLoss()
            }

            override fun failed(message: String?, call: Call<Int>?) {
                dismissUIShow()
                fragment = RecordAddFragment.getInstance(PARENT_TEMPLATE_ID)
                supportFragmentManager.beginTransaction().add(com.melsadex.santu.R.id.content, fragment!!).commitAllowingStateLoss()
            }

        })



    }



    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        menu?.let {
            // The item gets no id, and onOptionsItemSelected checks none, so any selected item is
            // handled as this submit action.
            val item = it.add(R.string.complete)
            item?.let {
                it.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (fragment != null) {
            val hasSubmitData = fragment!!.checkSubmitDataForParent()
            // With no text or picture the hint is shown and the click is consumed without
            // submitting.
            if (!hasSubmitData) {
                showToast(getString(R.string.hint_please_input_text_or_picture))
                return true
            }
            // A null submitData sends nothing. The request is bound to the lifecycle, and any
            // emitted Boolean, true or false, finishes the activity.
            fragment!!.submitData?.let {
                NewRecordPresenter().submitRecord(this, it)
                        .compose(bindToLifecycle())
                        .subscribe(object : Consumer<Boolean> {
                            override fun accept(aBoolean: Boolean) {
                                finish()
                            }
                        })
            }
        }

        return true
    }


    override fun getNavigationClick(): View.OnClickListener {
        return View.OnClickListener { exit() }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from the submit flow.
        UploadUtils.startUploadScheduleService(this)
    }

    override fun onBackPressed() {
        exit()
    }

    private fun exit() {
        // Unchanged or not-yet-loaded content closes at once; only modified content asks first.
        if (fragment != null && fragment!!.checkHasModified()) {
            exitDialog()
        } else {
            finish()
        }
    }

    private fun exitDialog() {
        val builder = EtuDialog.Builder(this)
        builder.content(getString(R.string.confirm_exit))
        builder.positiveText(getString(R.string.ok))
        builder.negativeText(getString(R.string.cancel))
        builder.onPositive(object : EtuDialog.EtuDialogButtonClickListener {
            override fun onClick(dialog: AlertDialog, button: View, contentView: View) {
                // Confirming discards the drafts stored under PARENT_TEMPLATE_ID before closing;
                // no negative listener is set here, so cancelling clears nothing.
                RecordAddDraftsCache.clearRecordAddDraftsCache(PARENT_TEMPLATE_ID)
                dialog.dismiss()
                finish()
            }
        })
        builder.build().show()
    }

    override fun getHeadTitle(): Int {
        return R.string.teacher_record_title
    }

    override fun getLayout(): Int {
        return R.layout.record_add_activity_layout
    }
}
