/*
 * Loads a teacher's profile and archive records and shows them as a sectioned list. loadData reads
 * the teacher id stored by getInstance. It fetches staff info first and then the archive,
 * collecting both into one list on io threads. Each record is wrapped as a header or item section,
 * and a new StudentArchiveAdapter is bound on the main thread. The loading view starts before the
 * requests and is dismissed on success or turned into an error view on failure.
 */
package com.altavio.modules.view.teacher.user.fragment

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.entity.SectionEntity
import com.altavio.R
import com.altavio.base.BaseLoadDataSupportFragment
import com.altavio.modules.network.DataCallback
import com.altavio.modules.pojo.archive.Archive
import com.altavio.modules.service.ArchiveService
import com.altavio.modules.view.teacher.student.adapter.StudentArchiveAdapter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.teacher_student_archive_layout.*

import retrofit2.Call
import retrofit2.Response

class TeacherArchiveFragment : BaseLoadDataSupportFragment() {

    companion object {

        fun getInstance(teacherId: Int): TeacherArchiveFragment {
            val fragment = TeacherArchiveFragment()
            val bundle = Bundle()
            bundle.putInt("teacher_id", teacherId)
            fragment.arguments = bundle
            return fragment
        }

    }

    override fun onCreateView(container: View, bundle: Bundle?) {
    }

    override fun loadData() {

        // Null only when the fragment has no arguments; a bundle without the key yields 0 rather
        // than null.
        val teacherId = arguments?.getInt("teacher_id")
        if (teacherId == null) {
            showToast(getString(R.string.hint_get_data_failure))
            // With no id there is nothing to load, so the hosting activity is closed after the
            // toast.
            activity?.finish()
        } else {
            // Shared across the chain. Staff rows are added first and archive rows after, so that
            // order becomes the display order.
            val allDatas = ArrayList<Archive>()
            showUILoading()
            ArchiveService.getStaffInfo(teacherId)
                    .observeOn(Schedulers.io())
                    .map(Archive.TeacherFunction())
                    .flatMap {
                        allDatas.addAll(it)
                        // The archive request starts only after staff info has been mapped, which
                        // makes the two calls sequential.
                        ArchiveService.getTeacherArchive(teacherId)
                    }
                    .observeOn(Schedulers.io())
                    .map(Archive.ArchiveFunction())
                    .map {
                        allDatas.addAll(it)
                        return@map allDatas
                    }
                    .map {
                        // Each archive becomes one section: title rows become headers with an
                        // empty header text, and all others become plain items.
                        val arrayList = ArrayList<SectionEntity<Archive>>(it.size)
                        for (archive in it) {
                            val section: SectionEntity<Archive>
                            section = if (archive.isTitle) {
                                // title rows carry the archive in t instead of the constructor
                                val data = object : SectionEntity<Archive>(true, "") {}
                                data.t = archive
                                data
                            } else {
                                object : SectionEntity<Archive>(archive) {}
                            }
                            arrayList.add(section)
                        }
                        return@map ArrayList(arrayList)
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : DataCallback<ArrayList<SectionEntity<Archive>>>() {

                        override fun successful(t: ArrayList<SectionEntity<Archive>>, response: Response<*>?) {
                            dismissUIShow()
                            val studentArchiveAdapter = StudentArchiveAdapter(t)
                            // Binding is skipped if the list view is gone by the time the data
                            // arrives.
                            studentArchiveRvList?.let { studentArchiveAdapter.bindToRecyclerView(it) }
                        }

                        override fun failed(message: String?, call: Call<ArrayList<SectionEntity<Archive>>>?) {
                            showErrorUIShow(message)
                        }
                    })
        }
    }

    override fun getLayout(): Int {
        return R.layout.teacher_student_archive_layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The list is registered for the loading and error views and given its layout manager
        // before the base class's onViewCreated runs.
        initUIShow(studentArchiveRvList)
        studentArchiveRvList.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        super.onViewCreated(view, savedInstanceState)
    }

}
