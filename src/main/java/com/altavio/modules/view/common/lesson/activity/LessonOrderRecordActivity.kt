/*
 * Shows an order-record list by hosting a LessonOrderRecordFragment in the shared content
 * container, and passes toolbar back-to-top taps on to that fragment. onCreateView must run first,
 * since it is where mFragment gets its value.
 */
package com.altavio.modules.view.common.lesson.activity

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.melsadex.santu.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.view.common.lesson.fragment.LessonOrderRecordFragment
import com.altavio.views.IBackToContentTopView

class LessonOrderRecordActivity : BaseHeadActivity(), IBackToContentTopView {

    override fun getLayout(): Int {
        return com.altavio.R.layout.common_fragment_content_layout
    }

    override fun getHeadTitle(): Int {
        return com.altavio.R.string.lesson_order_record
    }

    lateinit var mFragment: LessonOrderRecordFragment


    override fun onBackToContentTop() {
        mFragment.onBackToContentTop()
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        // After the activity is recreated, the fragment manager has already reattached the old
        // fragment, so it is reused rather than stacked under a second copy.
        val restored = supportFragmentManager.findFragmentById(R.id.content) as? LessonOrderRecordFragment
        if (restored != null) {
            mFragment = restored
        } else {
            // The school id comes from the launching intent and falls back to 0 when it is absent.
            mFragment = LessonOrderRecordFragment.getInstance(0, intent.getIntExtra("school_id",0))
            supportFragmentManager.beginTransaction().add(R.id.content,mFragment).commitAllowingStateLoss()
        }
        setBackToContentTop(R.id.toolbar, this)
    }

}
