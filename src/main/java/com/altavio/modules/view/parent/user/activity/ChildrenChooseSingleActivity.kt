/*
 * Single-choice version of the children picker: it builds the same header-plus-user grid from the
 * serialized data extra and, when an item is tapped, posts AppChildChoosedEvent with that user's
 * id. Nothing here shows an empty view, so a map without users leaves only headers, or an empty
 * grid.
 */
package com.altavio.modules.view.parent.user.activity

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.SectionEntity
import com.altavio.R
import com.altavio.base.BaseHeadActivity
import com.altavio.modules.event.AppChildChoosedEvent
import com.altavio.modules.pojo.org.User
import com.altavio.modules.view.parent.user.adapter.ChildrenSingleChooseAdapter
import kotlinx.android.synthetic.main.children_choose_layout.*
import org.greenrobot.eventbus.EventBus

class ChildrenChooseSingleActivity : BaseHeadActivity() {
    override fun getHeadTitle(): Int = R.string.choose_children

    override fun getLayout() = R.layout.children_choose_layout

    private lateinit var dataMap: HashMap<String, List<User>>


    private fun initRecyclerView() {
        val layoutManager = GridLayoutManager(this, 2)
        childrenChooseRvList.layoutManager = layoutManager
    }

    private fun initData() {
        val data = ArrayList<SectionEntity<User>>()
        dataMap.keys.forEach {
            // Header entry titled with the key, followed by one entry per user in that group.
            data.add(object : SectionEntity<User>(true, it) {})
            dataMap[it]?.forEach { user ->
                data.add(object : SectionEntity<User>(user) {})
            }
        }
        val adapter = ChildrenSingleChooseAdapter(data)
        adapter.bindToRecyclerView(childrenChooseRvList)
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            // Header entries are built without a user, so t is null for them and tapping a header
            // posts nothing; a user's id goes out as a one-element list.
            item?.t?.id?.let {
                EventBus.getDefault().post(AppChildChoosedEvent(arrayListOf(it)))
            }
        }
    }

    override fun onCreateView(savedInstanceState: Bundle?, toolbar: Toolbar?) {
        initRecyclerView()
        @Suppress("UNCHECKED_CAST")
        dataMap = intent.getSerializableExtra("data") as HashMap<String, List<User>>
        initData()
    }

}
