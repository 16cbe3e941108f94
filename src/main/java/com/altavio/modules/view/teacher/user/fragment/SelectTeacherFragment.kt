/*
 * Shows the school's teachers in a searchable list where each can be ticked, or all selected or
 * cleared at once, and returns the ticked ids through getSelectedTeacherIds. Ids come in through
 * getInstance's arguments, are read in onCreateView, and are handed to the adapter when the first
 * search result arrives. From then on the adapter's list is the one that is read and changed.
 * Searches run the cache lookup on an io thread and deliver on the main thread. The first result
 * builds the adapter and later results only replace its rows. The select-all control is refreshed
 * after each toggle and each adapter click.
 */
package com.altavio.modules.view.teacher.user.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.altavio.R
import com.altavio.base.BaseLoadDataSupportFragment
import com.altavio.modules.cache.SchoolCache
import com.altavio.modules.pojo.org.User
import com.altavio.modules.view.teacher.user.adapter.SelectTeacherAdapter
import com.altavio.modules.view.teacher.user.decorate.CustomSearchView
import com.altavio.utils.statistic.statisticCountEvent
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.teacher_select_teacher_layout.*

/**
 * 选老师界面
 * 获取已选老师的Id: getSelectedTeacherIds()
 *
 */
class SelectTeacherFragment : BaseLoadDataSupportFragment(), SelectTeacherAdapter.Listener {

    // Ids passed in by getInstance. They are read directly only until the adapter exists; after
    // that getSelectedTeacherIds returns the adapter's list instead.
    private var selectedTeacherIds = ArrayList<Int>()
    // Set only on the first load, which loadData starts with an empty search text, so later
    // searches never change it. isAllSelected and the select-all toggle both compare against this
    // list.
    var mSchoolTeachers: ArrayList<User>? = null

    // Called back by the adapter; passes true while not every teacher is selected.
    override fun onClick() {
        searchView.showSelectAllState(!isAllSelected())
    }

    companion object {

        fun getInstance(selectedTeacherIds: ArrayList<Int>): SelectTeacherFragment {
            val fragment = SelectTeacherFragment()
            val bundle = Bundle()
            bundle.putSerializable("selected_teacher_ids", selectedTeacherIds)
            fragment.arguments = bundle
            return fragment
        }



    }

    fun getSelectedTeacherIds(): ArrayList<Int> {
        return if (recycler?.adapter != null)
            (recycler.adapter as SelectTeacherAdapter).getSelectedTeachers()
        else
            selectedTeacherIds
    }

    override fun loadData() {
        getTeachers("")
    }

    override fun onCreateView(container: View, bundle: Bundle?) {
        // Expects the list that getInstance stored under this same key.
        selectedTeacherIds = arguments?.getSerializable("selected_teacher_ids") as ArrayList<Int>
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView()
        initSearchView()
        listener()
        onVisible()
    }

    private fun initRecyclerView() {
        recycler.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recycler.setHasFixedSize(true)
        recycler.addItemDecoration(HorizontalDividerItemDecoration.Builder(activity).color(Color.parseColor("#D9D9D9")).size(1).build())
    }

    private fun initSearchView() {
        searchView.addOnSearchListener(object : CustomSearchView.OnSearchListener {
            override fun onSearch(text: String) {
                getTeachers(text)
            }
        })
    }

    // Only the first result creates the adapter; every later result just swaps its rows, so the
    // listener, initial selection, empty state and select-all setup happen once.
    private fun getTeachers(text: String) {
        Observable.just(text).flatMap {
            Observable.create<ArrayList<User>> { e ->
                var list = SchoolCache.getSchoolTeachersBySearchText(it)
                e.onNext(list as ArrayList<User>)
            }
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe { it ->
                    if (recycler?.adapter == null) {
                        mSchoolTeachers = ArrayList()
                        mSchoolTeachers?.addAll(it)
                        if (it.isEmpty()) showEmpty() else hideEmpty()
                        var adapter = SelectTeacherAdapter(it)
                        adapter.setListener(this)
                        adapter.setSelectedTeacherIds(selectedTeacherIds)
                        adapter.bindToRecyclerView(recycler)
                        searchView.showSelectAllTextView(true)
                        searchView.showSelectAllState(!isAllSelected())
                    } else {
                        (recycler.adapter as SelectTeacherAdapter).replaceData(it)
                    }
                }
    }

    override fun getLayout(): Int {
        return R.layout.teacher_select_teacher_layout
    }


    private fun listener() {
        searchView.setOnSelectedAllListener(View.OnClickListener {
            val isSelectedAll = isAllSelected()
            // State is read before the list is cleared. If all 3 of 3 were selected, the list is
            // emptied and stays empty; otherwise it is refilled with every id from
            // mSchoolTeachers.
            if (isSelectedAll) {
                statisticCountEvent(this,"selectPerson_cancelSelectAll")
            } else {
                statisticCountEvent(this,"selectPerson_selectAll")
            }
            getSelectedTeacherIds().clear()
            if (mSchoolTeachers != null && !isSelectedAll) {
                var teachers = (recycler.adapter as SelectTeacherAdapter)
                teachers.setSelectedTeacherIds(mSchoolTeachers!!.mapTo(ArrayList(), { User ->
                    return@mapTo User.id
                }))
            }
            // Passes the old state, which is the inverse of the new one, matching the
            // !isAllSelected() argument used in onClick.
            searchView.showSelectAllState(isSelectedAll)
            if (recycler.adapter != null) {
                (recycler.adapter as SelectTeacherAdapter).notifyDataSetChanged()
            }
        })
    }

    private fun showEmpty() {
        teachersLayout?.visibility = View.GONE
        emptyLayout?.showEmpty(getString(R.string.hint_empty_not_teacher), R.mipmap.icon_common_klass_empty)
    }

    private fun hideEmpty() {
        teachersLayout?.visibility = View.VISIBLE
        emptyLayout?.hide()
    }

    private fun isAllSelected(): Boolean {
        // Compares counts only, so 4 teachers with 4 selected ids counts as all selected.
        return mSchoolTeachers != null && mSchoolTeachers!!.size == getSelectedTeacherIds().size
    }

    fun hasSelected():Boolean{
        return getSelectedTeacherIds().isNotEmpty()
    }

    fun clearAll(){
        // Clears whichever list is in use, which is the adapter's once it exists, then redraws the
        // rows.
        getSelectedTeacherIds().clear()
        recycler?.adapter?.notifyDataSetChanged()
    }

}
