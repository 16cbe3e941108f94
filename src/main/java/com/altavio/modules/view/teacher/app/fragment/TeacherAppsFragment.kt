/*
 * Shows one pager page of teacher apps in a four-column grid and opens a tapped app either in the
 * browser or through an ACTION_VIEW intent with user, school and title extras. The list comes from
 * the "data" argument that get stores. initRecyclerView must run before showGuide, which reads the
 * adapter it binds. The guide points at the app whose path is /classes/, and taps on in-app routes
 * record a statistic event before launching.
 */
package com.altavio.modules.view.teacher.app.fragment

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melsadex.android.log.MELog
import com.altavio.R
import com.altavio.base.BaseSupportFragment
import com.altavio.modules.cache.GuideCache
import com.altavio.modules.cache.OrgCache
import com.altavio.modules.pojo.app.TeacherApp
import com.altavio.modules.service.GuideService
import com.altavio.modules.view.teacher.app.adapter.TeacherAppsItemAdapter
import com.altavio.utils.IntentUtils
import com.altavio.utils.guide.GuideController
import com.altavio.utils.statistic.statisticCountEvent

class TeacherAppsFragment : BaseSupportFragment() {

    lateinit var apps : ArrayList<TeacherApp>

    companion object {
        fun get(apps: ArrayList<TeacherApp>): TeacherAppsFragment {
            val teacherAppsFragment = TeacherAppsFragment()
            val bundle = Bundle()
            bundle.putSerializable("data", apps)
            teacherAppsFragment.arguments = bundle
            return teacherAppsFragment
        }
    }

    override fun onCreateView(mRootView: View, savedInstanceState: Bundle?) {
        // If the fragment was not created through get, arguments is null and this cast throws.
        apps = arguments?.getSerializable("data") as ArrayList<TeacherApp>
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initRecyclerView()
        showGuide()
        super.onViewCreated(view, savedInstanceState)
    }

    fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(activity, 4)
        val adapter = TeacherAppsItemAdapter(apps)
        adapter.bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.recyclerView))
        adapter.setOnItemClickListener { adapter, view, position ->
            val teacherApp = adapter.getItem(position) as TeacherApp
            val url = teacherApp.url
            val uri = Uri.parse(url)
            // Both http and https go to the browser helper; a URL with no scheme has a null scheme
            // here, and the !! then throws.
            if (uri.scheme!!.startsWith("http")) {
                IntentUtils.openUrl(activity, url)
            } else {
                try {
                    // Statistics are recorded before launching, so a tap counts even when no
                    // activity handles the URI.
                    statistic(uri, teacherApp)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    // A missing profile or school falls back to id 0.
                    intent.putExtra("user_id", OrgCache.THIS.myProfile?.id ?: 0)
                    intent.putExtra("school_id", OrgCache.THIS.currentSchoolDetail?.id ?: 0)
                    intent.putExtra("title", teacherApp.title)
                    startActivity(intent)
                } catch (e: Exception) {
                    // Only a missing handler shows a toast; any other exception is swallowed.
                    if (e is ActivityNotFoundException) {
                        showToast(getString(R.string.hint_open_page_failed))
                    }
                }
            }
        }
    }

    private fun showGuide() {
        // The guide runs only while the cache flag is set; the flag is cleared below when this
        // page has no classes app.
        if (!GuideCache.getIsOpenTeacherAppGuide()) {
            return
        }

        GuideService.updateNeedTeacherGuide()
        val adapter = requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as TeacherAppsItemAdapter
        // Position of the classes app, which the guide points at
        var index = -1
        try {
            val data = adapter.data
            val paths = arrayListOf<String?>()
            data.forEach {
                val uri = Uri.parse(it.url)
                // Paths are collected in adapter order, so the index found for /classes/ is the
                // grid position.
                paths.add(uri.path)
            }

            // For example, paths /calendar/ then /classes/ give index 1; only an exact match,
            // trailing slash included, counts.
            index = paths.indexOf("/classes/")
        } catch (e: Exception) {
            MELog.e(e.message)
        }

        if (index != -1) {
            val app = adapter.getItem(index) as TeacherApp
            // Posting waits until the list has laid out its children, since getChildAt returns
            // null for an index that has no child yet.
            requireView().findViewById<RecyclerView>(R.id.recyclerView)?.post {
                // The guide's callback opens the classes app without the extras or statistic that
                // a normal tap adds.
                GuideController().openTeacherMainGuide(this, requireView().findViewById<RecyclerView>(R.id.recyclerView).getChildAt(index)) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(app.url))
                    startActivity(intent)
                }
            }

        } else {
            GuideCache.updateIsOpenTeacherAppGuide(false)
        }
    }

    private fun statistic(uri: Uri?, teacherApp: TeacherApp) {
        // Only URIs whose host is teacher are matched by path; for any other host teacherUri is
        // null and no branch runs.
        val teacherUri = if (uri?.host == "teacher") uri else null
        when (teacherUri?.path) {
            "/time_table/" -> {
                statisticCountEvent("schedule_click")
            }
            "/calendar/" -> {
                statisticCountEvent("calendar_click")
            }
            "/classes/" -> {
                statisticCountEvent("classes_click")
            }
            "/attendance/" -> {
                statisticCountEvent("attendance_click")
            }
            "/attendance_code/" -> {
                statisticCountEvent("QRcode_click")
            }
            "/campus_album/" -> {
                statisticCountEvent("photoAlbum_click")
            }
            "/recipe/" -> {
                statisticCountEvent("recipe_click")
            }
        }

        // Hybrid apps are told apart by id rather than by path; ids other than 24 and 21 record
        // nothing.
        if (uri?.host == "hybrid") {
            when (teacherApp.id) {

                24 -> {
                    statisticCountEvent("links_click")
                }

                21 -> {
                    statisticCountEvent("training_click")
                }
            }
        }
    }

    override fun getLayout(): Int {
        return R.layout.teacher_app_fragment_layout
    }
}
