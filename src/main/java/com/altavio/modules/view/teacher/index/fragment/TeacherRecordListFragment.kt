/*
 * Shows the timeline of records created by parents inside this fragment, and moves the toolbar
 * down by the status bar height. When loadData runs, it builds a TimelineTeacherFragment with a
 * "parent" creator filter. It then shows or adds that fragment through the child fragment manager.
 * onViewCreated only changes the toolbar margin and does not touch the timeline.
 */
package com.altavio.modules.view.teacher.index.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.altavio.R
import com.altavio.base.BaseLoadDataSupportFragment
import com.altavio.modules.network.model.TimelineModel
import com.altavio.modules.view.common.timeline.fragment.TimelineTeacherFragment
import com.altavio.utils.DensityUtil

/*
* @Description:我的记录列表
*/
class TeacherRecordListFragment:BaseLoadDataSupportFragment() {

    override fun getLayout(): Int {return R.layout.teacher_record_list_fragment}
    override fun onCreateView(container: View?, bundle: Bundle?) {}

    override fun loadData() {
        addParentRecordFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        // The cast needs the toolbar's parent in this layout to be a LinearLayout; any other
        // parent makes it throw ClassCastException.
        val lp = toolbar.layoutParams as LinearLayout.LayoutParams
        lp.topMargin = DensityUtil.getStatusBarHeight(activity)
    }

    companion object {
        private fun getStudentFragment(): Fragment? {
            val filter = TimelineModel.TimelineTeacherQueryFilter()
            // Limits the timeline to records whose creator role is "parent".
            filter.created_by_role = "parent"
           return TimelineTeacherFragment.getInstance(false, filter)
        }
    }

    private fun addParentRecordFragment(){
        val fragment: Fragment? = getStudentFragment()
        // onVisible is called before the transaction below is committed, so the fragment is not
        // yet attached at that point.
        if (fragment is BaseLoadDataSupportFragment) {
            fragment.onVisible()
        }
        val ft = childFragmentManager.beginTransaction()
        // The `!!` throws if getInstance returns null. commit() is asynchronous, so the add or
        // show happens later on the main thread.
        if (fragment!!.isAdded) {
            ft.show(fragment)
        } else {
            ft.add(com.melsadex.santu.R.id.content, fragment)
        }
        ft.commit()
    }

}
