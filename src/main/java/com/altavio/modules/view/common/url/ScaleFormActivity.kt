/*
 * Shows the address from the launching intent's data in a web fragment under a close-icon toolbar,
 * passing the cached user's token as an "auth-token" header.
 */
package com.altavio.modules.view.common.url

import android.os.Bundle
import androidx.appcompat.widget.Toolbar

import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.cache.UserCache
import com.altavio.modules.view.common.webview.CommonWebFragment

class ScaleFormActivity : BaseHeadActivity() {
    
    private lateinit var mWebFragment: CommonWebFragment
    
    override fun getLayout(): Int = R.layout.url_text_layout
    
    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        toolBar?.setNavigationIcon(R.mipmap.icon_close)
        val bean = intent.data
        // With no intent data, null is passed as the address.
        mWebFragment = CommonWebFragment.getInstance(bean?.toString(), initHeader())
        val ft = supportFragmentManager.beginTransaction()
        ft.add(R.id.content, mWebFragment)
        // Commits even if the activity state is already saved, so the add may be lost on restore.
        ft.commitAllowingStateLoss()
    }
    
    private fun initHeader(): HashMap<String, String> {
        val headers = HashMap<String, String>()
        val token = UserCache.THIS.token
        headers["auth-token"] = token
        return headers
    }
    
    override fun getHeadTitle(): Int = R.string.title_scale_form
}
