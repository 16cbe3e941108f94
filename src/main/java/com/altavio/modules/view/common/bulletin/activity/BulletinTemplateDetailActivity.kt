/*
 * Shows one bulletin template, fetched by id from BulletinTemplateCache, and lets the user choose
 * it for use. The id arrives as the "template_id" extra set by
 * startBulletinTemplateDetailActivity. onCreateView checks the id, then loadData subscribes to the
 * cache, and initView fills the text fields when data arrives. Choosing the template posts a
 * BulletinTemplateUseEvent carrying it and closes the screen shortly after.
 */
package com.altavio.modules.view.common.bulletin.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.cache.BulletinTemplateCache
import com.altavio.modules.event.bulletin.BulletinTemplateUseEvent
import com.altavio.modules.network.DataCallback
import com.altavio.modules.pojo.notification.BulletinTemplate
import com.altavio.utils.LetuUtils

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.bulletin_template_detail_layout.*

import retrofit2.Call
import retrofit2.Response

class BulletinTemplateDetailActivity : BaseHeadActivity() {
    /**
     * Zero means no id was passed, since getIntExtra returns the given default 0 when the extra is
     * missing.
     */
    private var mTemplateId = 0
    /**
     * Set in onSubscribe; disposing it in onDestroy stops cache callbacks from reaching views
     * after the screen is gone.
     */
    private var mDisposable: Disposable? = null

    companion object {
        fun startBulletinTemplateDetailActivity(context: Context, templatId: Int) {
            Intent(context, BulletinTemplateDetailActivity::class.java).apply {
                putExtra("template_id", templatId)
                context.startActivity(this)
            }
        }
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        mTemplateId = intent.getIntExtra("template_id", 0)

        if (mTemplateId == 0) {
            showToast(getString(R.string.hint_get_data_failure))
            finish()
            return
        }

        toolbar.run {
            setNavigationIcon(R.mipmap.icon_back_green_new)
            setTitleTextColor(Color.parseColor("#212121"))
        }

        initUIShow(container)
        loadData()
    }

    private fun loadData() {
        // The loading state starts in onSubscribe and both outcomes dismiss it. A failure with a
        // null message ends loading without any toast.
        BulletinTemplateCache.getTemplateById(mTemplateId).subscribe(object : DataCallback<BulletinTemplate>() {
            override fun onSubscribe(disposable: Disposable) {
                mDisposable = disposable
                showUILoading()
            }

            override fun successful(t: BulletinTemplate?, response: Response<*>?) {
                dismissUIShow()
                initView(t)
            }

            override fun failed(message: String?, call: Call<BulletinTemplate>?) {
                dismissUIShow()
                message?.let {
                    showToast(it)
                }
            }

        })
    }

    private fun initView(t: BulletinTemplate?) {
        // A null template leaves the fields as the layout defines them and wires no click handler.
        t?.run {
            templateNameTextView.text = nameWithLanguage
            templateTitleTextView.text = titleWithLanguage
            templateContentTextView.text = contentWithLanguage

            useTemplateBtn.setOnClickListener {
                if (LetuUtils.isFastClick()) {
                    return@setOnClickListener
                }

                // Disabling the button keeps a second tap during the delay from posting the event
                // again.
                useTemplateBtn.isClickable = false
                BulletinTemplateUseEvent().post(this)

                // finish runs about 600 ms later, through a Handler bound to the looper of the
                // thread handling the click.
                Handler().postDelayed({
                    finish()
                }, 600)
            }
        }
    }

    override fun onDestroy() {
        mDisposable?.dispose()
        super.onDestroy()
    }

    override fun getHeadTitle(): Int {
        return R.string.bulletin_template_detail_title
    }

    override fun getLayout(): Int {
        return R.layout.bulletin_template_detail_layout
    }
}
