/*
 * Lets a teacher search for schools by keyword and offers a link to apply for a trial. Each
 * non-blank edit of the search field sends a search request, and a matching reply replaces the
 * contents of mSchools, which the adapter displays. After the adapter is bound, a footer is
 * attached once; it holds the empty-results notice and the trial link. The activity registers with
 * EventBus in onCreateView, unregisters in onDestroy, and closes itself when either
 * application-success event arrives.
 */
package com.altavio.modules.view.teacher.school.activity

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.event.SchoolTeacherSendApplyDemoSuccessEvent
import com.altavio.modules.event.SchoolTeacherSendJoinSchoolApplicationSuccessEvent
import com.altavio.modules.network.DataCallback
import com.altavio.modules.network.response.SchoolSearchResponse
import com.altavio.modules.pojo.org.School
import com.altavio.modules.service.SchoolService
import com.altavio.modules.view.teacher.school.adapter.SchoolSearchAdapter
import com.altavio.utils.DensityUtil
import com.altavio.utils.LetuUtils
import com.altavio.utils.StringUtils
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import kotlinx.android.synthetic.main.school_search_layout.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Response

class SchoolSearchActivity : BaseHeadActivity() {

    /**
     * Created in initRecycleView, which must run before initFooterView, because initFooterView
     * returns early while this is null.
     */
    var mAdapter: SchoolSearchAdapter? = null
    /**
     * The same instance is passed to the adapter and is only cleared and refilled in place, each
     * time followed by notifyDataSetChanged; it is never reassigned.
     */
    var mSchools = ArrayList<School>()
    /**
     * The empty-results text inside the footer; it is null until initFooterView runs, so the
     * search callback reaches it through ?.
     */
    var mEmptyView: View? = null

    /**
     * Either success event closes this screen; MAIN delivery keeps finish() on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendJoinSchoolApplicationSuccess(event: SchoolTeacherSendJoinSchoolApplicationSuccessEvent) {
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSendApplyDemoSuccess(event: SchoolTeacherSendApplyDemoSuccessEvent) {
        finish()
    }

    override fun getHeadTitle(): Int = R.string.school_search_join_school

    override fun getLayout(): Int = R.layout.school_search_layout

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar) {
        // EventBus throws if the same subscriber is registered twice, so registration is skipped
        // when already done.
        if (EventBus.getDefault().isRegistered(this).not()) {
            EventBus.getDefault().register(this)
        }

        // Runs before the listeners are attached, so the adapter and footer exist before any text
        // change can trigger a search.
        initRecycleView()

        deleteBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Repeated taps in quick succession are ignored while LetuUtils.isFastClick()
                // reports true.
                if (LetuUtils.isFastClick()) {
                    return
                }

                // Clearing the text fires afterTextChanged, which only hides the button, so the
                // results must be cleared here separately.
                etSearch.setText("")
                mSchools.clear()
                mAdapter?.notifyDataSetChanged()
            }
        })

        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Trimmed, so input of only spaces is treated as empty and sends no request.
                val keyword = s.toString().trim()
                if (StringUtils.isNotEmpty(keyword)) {
                    deleteBtn.visibility = View.VISIBLE
                    // Every edit sends a request; typing "abc" queries "a", "ab" and "abc", and
                    // replies for the earlier keywords are dropped in the callback.
                    searchSchool(keyword)
                } else {
                    // The blank branch hides the button but leaves the previous results on screen.
                    deleteBtn.visibility = View.GONE
                }
            }
        })
    }

    private fun initRecycleView() {
        schoolList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Draws a 1dp divider between rows, inset by 20dp on the left and on the right.
        schoolList.addItemDecoration(HorizontalDividerItemDecoration.Builder(this)
                .color(Color.parseColor("#e6e7e6"))
                .size(DensityUtil.dip2px(this, 1f))
                .margin(DensityUtil.dip2px(this, 20f), DensityUtil.dip2px(this, 20f))
                .build())

        mAdapter = SchoolSearchAdapter(mSchools)
        mAdapter?.bindToRecyclerView(schoolList)

        initFooterView()
    }

    private fun initFooterView() {
        // Does nothing without an adapter, and the footer-count check prevents a second footer
        // from being added.
        val adapter = mAdapter ?: return
        if (adapter.footerLayoutCount != 0) {
            return
        }

        val footerView = LayoutInflater.from(this).inflate(R.layout.school_search_footer_layout, null)
        mAdapter?.addFooterView(footerView)

        val applyTrialBtn = footerView.findViewById<TextView>(com.melsadex.santu.R.id.applyTrialBtn)
        mEmptyView = footerView.findViewById(R.id.emptyText)

        // Plain prompt text followed by a clickable "apply for trial" link
        val builder = SpannableStringBuilder()
        val notOpenSchoolText = getString(R.string.school_search_not_open_school)
        val applyForTrialText = getString(R.string.school_search_apply_for_trial)
        builder.append(notOpenSchoolText)
        builder.append(applyForTrialText)
        // Prompt range [0, prompt length) is drawn dark grey; e.g. a 10-character prompt spans
        // 0..10.
        builder.setSpan(ForegroundColorSpan(Color.parseColor("#1f1f1f")), 0, notOpenSchoolText.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        // The link covers [prompt length, prompt length + link length); with a 10-character prompt
        // and a 6-character link, that is 10..16.
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (LetuUtils.isFastClick()) {
                    return
                }

                // Passes the current trimmed keyword, or "" if the field or its text is null.
                SchoolApplyDemoActivity.openSchoolApplyDemoActivity(this@SchoolSearchActivity, etSearch?.editableText?.toString()?.trim() ?: "")
            }

            // Draws the link green and removes the default underline.
            override fun updateDrawState(ds: TextPaint?) {
                super.updateDrawState(ds)
                ds?.color = Color.parseColor("#53a833")
                ds?.isUnderlineText = false
            }
        }, notOpenSchoolText.length, notOpenSchoolText.length + applyForTrialText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        applyTrialBtn.text = builder
        // A ClickableSpan only receives taps with LinkMovementMethod, and the transparent
        // highlight hides the pressed background.
        applyTrialBtn.movementMethod = LinkMovementMethod.getInstance()
        applyTrialBtn.highlightColor = ContextCompat.getColor(this, R.color.transparent)
    }

    private fun searchSchool(keyword: String) {
        SchoolService.THIS.searchSchool(keyword)
                .compose(bindToLifecycle())
                .subscribe(object : DataCallback<SchoolSearchResponse>() {
                    override fun successful(t: SchoolSearchResponse?, response: Response<*>?) {
                        // A reply for a keyword other than the current one is ignored.
                        if (keyword != etSearch.text.toString().trim()) {
                            return
                        }
                        // A null body leaves the current list unchanged.
                        t?.let {
                            mSchools.clear()
                            mSchools.addAll(it.schools)
                            mAdapter?.notifyDataSetChanged()

                            // The empty notice appears only after a successful reply with no
                            // schools.
                            mEmptyView?.visibility = if (mSchools.isEmpty()) View.VISIBLE else View.GONE
                        }
                    }

                    // On failure the list is kept and only the message, if any, is passed to
                    // showToast.
                    override fun failed(message: String?, call: Call<SchoolSearchResponse>?) {
                        message?.let { showToast(it) }
                    }

                })
    }

    /**
     * Unregisters before super.onDestroy() so no event can reach the activity while it is being
     * destroyed.
     */
    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }
}
