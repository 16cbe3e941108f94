/*
 * Shows a two-column grid of users grouped under section headers and lets several be picked at
 * once. A getInstance overload packs the user map, the preselected ids and an optional enable flag
 * into the arguments. onViewCreated reads them back, sets the grid and builds a flat list of
 * headers and users for ChildrenMultiChooseAdapter. initData reads onUserSelectedListener and the
 * add-child flag only once, so set both before the view is created. getSelectedUsers works only
 * after that point.
 */
package com.altavio.modules.view.parent.user.fragment

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.chad.library.adapter.base.entity.SectionEntity
import com.altavio.R
import com.altavio.base.BaseSupportFragment
import com.altavio.modules.pojo.org.User
import com.altavio.modules.view.parent.user.adapter.ChildrenMultiChooseAdapter

import kotlinx.android.synthetic.main.common_recycler_view.view.*

class ChildrenChooseMultiFragment : BaseSupportFragment() {
    private lateinit var adapter: ChildrenMultiChooseAdapter
    var onUserSelectedListener: ChildrenMultiChooseAdapter.OnUserSelectedListener? = null
    private lateinit var dataMap: HashMap<String, List<User>>

    private var showAddChildBtn = false

    // Only stores the flag, which initData hands to the adapter, so a call after the view is
    // created has no effect.
    fun isShowAddChildBtn(isNeedShow: Boolean){
        showAddChildBtn = isNeedShow
    }

    private fun initRecyclerView() {
        val gridLayoutManager = GridLayoutManager(activity, 2)
        view!!.recyclerView.layoutManager = gridLayoutManager
    }

    override fun onCreateView(container: View?, savedInstanceState: Bundle?) {

    }

    override fun getLayout(): Int {
        return R.layout.common_recycler_view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Every getInstance overload stores the map under "data", so the unchecked cast expects a
        // HashMap of key to user list.
        dataMap = arguments?.getSerializable("data") as HashMap<String, List<User>>
        initRecyclerView()
        // Order matters here: initData binds the adapter to the recycler view and reads dataMap,
        // so both must be ready first.
        initData()
    }

    private fun initData() {
        // Each key becomes a section header followed by its users
        val data = arrayListOf<SectionEntity<User>>()
        // HashMap key order is not insertion order, so sections may appear in any order; for
        // example {"A": [u1, u2]} yields header A, then u1, then u2.
        dataMap.keys.forEach {
            data.add(object : SectionEntity<User>(true, it) {
                val key = it
            })
            // A key mapped to null still gets its header but no user rows.
            dataMap[it]?.forEach {
                data.add(object : SectionEntity<User>(it) {
                    val userItem = it
                })
            }
        }

        // Every overload sets this key, and the single-argument one sets an empty list.
        val selectedUsers = arguments?.getSerializable("selected_users") as ArrayList<Int>

        adapter = ChildrenMultiChooseAdapter(data)
        adapter.bindToRecyclerView(view!!.recyclerView)
        adapter.setSelectedUsers(selectedUsers)
        // Falls back to true when the key is absent, which is the case for the overloads without
        // itemEnable.
        adapter.enable = arguments?.getBoolean("item_enable", true) ?: true
        adapter.setOnUserSelectedListener(onUserSelectedListener)
        adapter.showAddChildBtn(showAddChildBtn)
    }

    // Throws if called before onViewCreated, because adapter is lateinit and is only assigned in
    // initData.
    fun getSelectedUsers(): HashSet<Int> {
        return adapter.selectedUsers
    }

    companion object {

        fun getInstance(dataMap: HashMap<String, List<User>>, selectedUserIds: ArrayList<Int>): ChildrenChooseMultiFragment {
            val fragment = ChildrenChooseMultiFragment()
            fragment.apply {
                arguments = Bundle().apply {
                    putSerializable("data", dataMap)
                    putSerializable("selected_users", selectedUserIds)
                }
            }
            return fragment
        }

        fun getInstance(dataMap: HashMap<String, List<User>>, selectedUserIds: ArrayList<Int>, itemEnable: Boolean): ChildrenChooseMultiFragment {
            val fragment = ChildrenChooseMultiFragment()
            fragment.apply {
                arguments = Bundle().apply {
                    putSerializable("data", dataMap)
                    putBoolean("item_enable", itemEnable)
                    putSerializable("selected_users", selectedUserIds)
                }
            }
            return fragment
        }

        fun getInstance(dataMap: HashMap<String, List<User>>): ChildrenChooseMultiFragment {
            val fragment = ChildrenChooseMultiFragment()
            fragment.apply {
                arguments = Bundle().apply {
                    putSerializable("data", dataMap)
                    putSerializable("selected_users", arrayListOf<Int>())
                }
            }
            return fragment
        }
    }

}
