/*
 * Shows class information for a school as a sectioned list. On creation it reads the school id
 * from the intent and asks the presenter to load data. The data comes back through
 * notifyClassInfo, which builds an adapter and attaches it to the list. The toolbar is registered
 * so the back-to-top callback smoothly scrolls the list to its first item.
 */
package com.altavio.modules.view.parent.classinfo.activity

import android.os.Bundle

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.entity.SectionEntity
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.pojo.classinfo.ui.ChildrenClassInfo
import com.altavio.modules.view.parent.classinfo.adapter.ChildrenClassInfoAdapter
import com.altavio.modules.view.parent.classinfo.presenter.ChildrenClassInfoPresenter
import com.altavio.modules.view.parent.classinfo.ui.IChildrenClassInfoView
import com.altavio.views.IBackToContentTopView

import java.util.ArrayList

import kotlinx.android.synthetic.main.children_class_info_layout.*

class ChildrenClassInfoActivity : BaseHeadActivity(), IChildrenClassInfoView, IBackToContentTopView {

    override fun getHeadTitle() = R.string.title_children_class_info

    override fun getLayout() = R.layout.children_class_info_layout

    override fun onCreateView(savedInstanceState: Bundle?, toolBar: Toolbar?) {
        initUIShow(classInfoRvList)
        // A missing extra yields school id 0, which is still passed to the loader.
        val schoodID = intent.getIntExtra("school_id", 0)
        val presenter = ChildrenClassInfoPresenter(this)
        presenter.loadClassInfo(schoodID)
        classInfoRvList.layoutManager = LinearLayoutManager(this)
        setBackToContentTop(com.melsadex.santu.R.id.toolbar, this)
    }

    override fun notifyClassInfo(sectionEntity: ArrayList<SectionEntity<ChildrenClassInfo.ClassInfo>>) {
        // Each call builds a fresh adapter bound to the list, so a repeated load replaces the
        // shown sections rather than adding to them.
        val adapter = ChildrenClassInfoAdapter(sectionEntity)
        adapter.bindToRecyclerView(classInfoRvList)
    }

    override fun onBackToContentTop() {
        classInfoRvList?.smoothScrollToPosition(0)
    }
}
