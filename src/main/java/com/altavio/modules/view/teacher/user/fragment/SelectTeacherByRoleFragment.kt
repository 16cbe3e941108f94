/*
 * A fragment that lists school roles from SchoolCache, filters them by search text and lets the
 * user tick roles. The starting selection arrives in the arguments and is handed to the adapter
 * when the adapter is first bound; after that the adapter holds the selection. Each search cancels
 * any pending one, runs the cache lookup on the io scheduler and delivers the result on the main
 * thread. The first result creates the adapter and fills mSchoolRoles; later results only replace
 * the rows. The select-all label toggles between selecting every id in mSchoolRoles and clearing
 * the selection.
 */
package com.altavio.modules.view.teacher.user.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.altavio.R
import com.altavio.base.BaseLoadDataSupportFragment
import com.altavio.modules.cache.SchoolCache
import com.altavio.modules.pojo.org.SchoolRole
import com.altavio.modules.view.teacher.user.adapter.SelectTeacherByRoleAdapter
import com.altavio.modules.view.teacher.user.decorate.CustomSearchView
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.teacher_select_teacher_layout.view.*

/**
 * 根据岗位选择老师
 */
class SelectTeacherByRoleFragment : BaseLoadDataSupportFragment(), SelectTeacherByRoleAdapter.Listener {

    override fun getLayout(): Int = R.layout.teacher_select_teacher_layout
    // Starting selection from the arguments; it is used only until the adapter is bound.
    private var selectedRoleIds = arrayListOf<Int>()
    var mSchoolRoles: ArrayList<SchoolRole>? = null
    // The pending cache lookup, disposed before each new search and when the view is destroyed so
    // that no result reaches a destroyed view.
    private var searchDisposable: Disposable? = null

    override fun onClick() {
        //点击事件
        view!!.searchView.showSelectAllState(!this.isAllSelected())
    }

    fun getSelectedRoleIds(): ArrayList<Int> {
        // While the adapter is bound, selections come from it; before that, or once the view is
        // gone (the teacher list replaced it), from the ids passed in the arguments.
        if (view?.recycler?.adapter != null) return (view!!.recycler.adapter as SelectTeacherByRoleAdapter).getSelectedRoleIds()
        return selectedRoleIds
    }

    override fun loadData() {
        getTeachers("")
    }

    companion object {
        fun getInstance(selectedRoleIds: ArrayList<Int>): SelectTeacherByRoleFragment {
            val fragment = SelectTeacherByRoleFragment()
            val bundle = Bundle()
            // Stored as a Serializable under "selected_role_ids" and read back with
            // getIntegerArrayList in onCreateView.
            bundle.putSerializable("selected_role_ids", selectedRoleIds)
            fragment.arguments = bundle

            return fragment
        }
    }

    override fun onCreateView(rootView: View, savedInstanceState: Bundle?) {
        // When there are no arguments or the key is missing, the selection starts empty.
        selectedRoleIds = arguments?.getIntegerArrayList("selected_role_ids") ?: arrayListOf()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list and the search view are configured before listener() attaches the select-all
        // handler to them.
        initRecyclerView()
        initSearchView()
        listener()
        onVisible()
    }

    override fun onDestroyView() {
        searchDisposable?.dispose()
        searchDisposable = null
        super.onDestroyView()
    }

    private fun initRecyclerView() {
        view!!.recycler.layoutManager = LinearLayoutManager(activity as Context, LinearLayoutManager.VERTICAL, false)
        view!!.recycler.setHasFixedSize(true)
        view!!.recycler.addItemDecoration(
                HorizontalDividerItemDecoration.Builder(activity as Context)
                        .color(Color.parseColor("#D9D9D9"))
                        .size(1)
                        .build()
        )
    }

    private fun initSearchView() {
        view!!.searchView.addOnSearchListener(object : CustomSearchView.OnSearchListener {
            override fun onSearch(text: String) {
                getTeachers(text)
            }
        })
    }

    @SuppressLint("CheckResult")
    private fun getTeachers(name: String) {
        // Only the newest query's result is delivered: if "a" is still pending when "ab" arrives,
        // the result for "a" is dropped.
        searchDisposable?.dispose()
        searchDisposable = Observable.just(name)
                .flatMap {
                    // Emits one list and never completes; disposal is the only thing that ends it.
                    Observable.create<ArrayList<SchoolRole>> { emitter ->
                        emitter.onNext(SchoolCache.getSchoolRolesBySearchText(it) as ArrayList<SchoolRole>)
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            // The first result builds the adapter with the argument ids, shows or
                            // hides the empty layout and reveals the select-all label. For
                            // example, 3 roles with 3 selected ids make the label show the
                            // unselect text.
                            if (view!!.recycler?.adapter == null) {
                                // mSchoolRoles is filled only here, so later searches leave it
                                // holding this first list.
                                mSchoolRoles = arrayListOf()
                                mSchoolRoles?.addAll(it)
                                if (it.isEmpty()) showEmpty()
                                else hideEmpty()
                                val adapter = SelectTeacherByRoleAdapter(it)
                                adapter.setListener(this@SelectTeacherByRoleFragment)
                                adapter.setSelectedRoleIds(selectedRoleIds)
                                adapter.bindToRecyclerView(view!!.recycler)
                                view!!.searchView.showSelectAllTextView(true)
                                view!!.searchView.showSelectAllState(!(isAllSelected()))
                            } else {
                                (view!!.recycler.adapter as SelectTeacherByRoleAdapter).replaceData(it)
                            }
                        }
                )
    }

    private fun listener() {
        view!!.searchView.setOnSelectedAllListener(View.OnClickListener {
            // Read before the clear below, which changes the count.
            val isAllSelected = this.isAllSelected()
            // Clears the live list, which is the adapter's once it is bound. With 2 of 3 roles
            // ticked, all 3 ids are then set and the label shows the unselect text; with all 3
            // ticked, the selection is left empty and the label offers select-all.
            this.getSelectedRoleIds().clear()
            if (mSchoolRoles != null) {
                if (!isAllSelected) {
                    (view!!.recycler.adapter as SelectTeacherByRoleAdapter).setSelectedRoleIds(
                            mSchoolRoles!!.map {
                                it.id
                            } as ArrayList<Int>
                    )
                }
            }
            view!!.searchView.showSelectAllState(isAllSelected)
            // Redraws the rows so their ticks match the new selection.
            if (view!!.recycler.adapter != null) (view!!.recycler.adapter as SelectTeacherByRoleAdapter).notifyDataSetChanged()
        })
    }

    private fun showEmpty() {
        view!!.teachersLayout.visibility = View.GONE
        view!!.emptyLayout.showEmpty(getString(R.string.hint_empty_not_teacher), R.mipmap.icon_common_klass_empty)
    }

    private fun hideEmpty() {
        view!!.teachersLayout.visibility = View.VISIBLE
        view!!.emptyLayout.hide()
    }

    //判断是否全选
    private fun isAllSelected(): Boolean {
        if (mSchoolRoles != null) {
            // Compares counts only: 3 loaded roles and 3 selected ids give true, and a null
            // mSchoolRoles always gives false.
            return mSchoolRoles?.size == getSelectedRoleIds().size
        }
        return false
    }

    fun hasSelected(): Boolean {
        return getSelectedRoleIds().isNotEmpty()
    }

    fun clearAll() {
        // Empties whichever list getSelectedRoleIds returns, then redraws the rows if an adapter
        // is bound.
        getSelectedRoleIds().clear()
        view?.recycler?.adapter?.notifyDataSetChanged()
    }
}
