/*
 * Loads one student's profile and archive records with a single Rx chain and shows them as a
 * sectioned list. The chain fetches the user, maps the result into Archive entries, then requests
 * the archive and appends those entries to the same list. Each entry is wrapped as a header or a
 * content section, and the list is handed to a StudentArchiveAdapter on the main thread.
 * archiveDisposable holds the subscription from the moment it starts so that onDestroyView can
 * cancel it.
 */
package com.altavio.modules.view.teacher.student.fragment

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
import com.altavio.modules.service.UserService
import com.altavio.modules.view.teacher.student.adapter.StudentArchiveAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Call
import retrofit2.Response

/**
 * 学生个人档案
 */
class StudentArchiveFragment : BaseLoadDataSupportFragment() {

    /**
     * Set in doOnSubscribe and cleared in onDestroyView.
     */
    private var archiveDisposable: Disposable? = null

    override fun onCreateView(container: View?, bundle: Bundle?) {}

    override fun loadData() {
        // Missing arguments or a missing key both give 0, which is treated as invalid.
        val studentId: Int = arguments?.getInt("student_id", 0) ?: 0
        if (studentId == 0) {
            showToast(getString(R.string.hint_get_data_failure))
            // The host activity is closed and loading stops, so no request is sent without an id.
            activity?.finish()
            return
        }

        // Shared across the chain's stages: student entries are added first and archive entries
        // second, which fixes the order of the final list.
        val archiveData = ArrayList<Archive>()

        showUILoading()

        // 加载学生数据
        UserService.THIS.getUsersByIds(hashSetOf(studentId))
            .observeOn(Schedulers.io())
            .map(Archive.StudentFunction())
            .flatMap {
                // Records the student entries, then replaces the stream with the archive request
                // for the same id.
                archiveData.addAll(it)
                ArchiveService.getStudentArchive(studentId)
            }
            .observeOn(Schedulers.io())
            .map(Archive.ArchiveFunction())
            .map {
                archiveData.addAll(it)
                archiveData
            }
            .map {
                // Example: entries [title A, item B] become [header holding A, section holding B].
                var listItems = ArrayList<SectionEntity<Archive>>(it.size)
                it.forEach {
                    listItems.add(
                        if (it.isTitle) object : SectionEntity<Archive>(true, "") {
                            // The header constructor takes only a string, so the Archive is
                            // assigned afterwards; convertHead reads its content as the title.
                            init {
                                t = it
                            }
                        } else object : SectionEntity<Archive>(it) {}
                    )
                }
                // Returns a fresh ArrayList copy of the built sections.
                ArrayList(listItems)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { archiveDisposable = it }
            .subscribe(object : DataCallback<ArrayList<SectionEntity<Archive>>>() {
                override fun successful(t: ArrayList<SectionEntity<Archive>>, response: Response<*>?) {
                    dismissUIShow()

                    // A new adapter is created on each success. If the list view is not found,
                    // nothing is bound.
                    val adapter = StudentArchiveAdapter(t)
                    requireView().findViewById<RecyclerView?>(R.id.studentArchiveRvList)?.let {
                        adapter.bindToRecyclerView(it)
                    }
                }

                // Errors replace the loading UI with the error state showing the message.
                override fun failed(message: String?, call: Call<ArrayList<SectionEntity<Archive>>>?) {
                    showErrorUIShow(message)
                }
            })

    }

    /**
     * The list gets its vertical layout manager before super.onViewCreated runs.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initUIShow(requireView().findViewById<RecyclerView>(R.id.studentArchiveRvList))
        requireView().findViewById<RecyclerView>(R.id.studentArchiveRvList).layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        // Cancelling matters because successful calls requireView(), which throws once the view is
        // gone.
        archiveDisposable?.dispose()
        archiveDisposable = null
        super.onDestroyView()
    }

    override fun getLayout(): Int {
        return R.layout.teacher_student_archive_layout
    }

    companion object {
        /**
         * Stores the id under the same key that loadData reads.
         */
        fun getInstance(studentId: Int): StudentArchiveFragment {
            val fragment = StudentArchiveFragment()
            val bundle = Bundle()
            bundle.putInt("student_id", studentId)
            fragment.arguments = bundle
            return fragment
        }
    }

}
