/*
 * Shows a GalleryListFragment in the content container under a titled header and passes the
 * toolbar's back-to-top action on to it. On create it reuses a fragment restored by the fragment
 * manager, or else creates one with -1 and adds it.
 */
package com.altavio.modules.view.common.gallery.activity

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.melsadex.santu.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.view.common.gallery.fragment.GalleryListFragment
import com.altavio.views.IBackToContentTopView

class GalleryListActivity : BaseHeadActivity(), IBackToContentTopView {
    override fun getHeadTitle(): Int = com.altavio.R.string.title_children_gallery

    override fun getLayout(): Int = com.altavio.R.layout.common_fragment_content_layout

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        // Reusing the restored fragment avoids adding a second copy when the activity is
        // recreated.
        val restored = supportFragmentManager.findFragmentById(R.id.content) as? GalleryListFragment
        if (restored != null) {
            mFragment = restored
        } else {
            mFragment = GalleryListFragment.getInstance(-1)
            supportFragmentManager.beginTransaction().add(R.id.content, mFragment).commitAllowingStateLoss()
        }

        setBackToContentTop(R.id.toolbar, this)
    }

    /**
     * Assigned in onCreateView; a back-to-top call before that would throw.
     */
    lateinit var mFragment: GalleryListFragment

    override fun onBackToContentTop() {
        mFragment.onBackToContentTop()
    }
}
