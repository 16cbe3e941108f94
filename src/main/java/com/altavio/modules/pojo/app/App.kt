/*
 * Turns a list of server groups into one flat list for display. Each enabled group that has
 * features becomes a header App, followed by one App for each of its features. AppMapFunction is
 * an RxJava Function, so it runs inside a map step. A feature's title is its Chinese or English
 * name, chosen by the current locale. Its school fields come from the group's school, if there is
 * one.
 */
package com.altavio.modules.pojo.app

import android.os.Build
import com.altavio.MainApplication
import com.altavio.modules.pojo.app.response.AppInfoResponse
import com.altavio.modules.pojo.app.response.AppResponse
import io.reactivex.functions.Function
import java.util.Locale

/**
 * When isGroup is true, the App is a header and only id and title are set; otherwise the fields
 * hold one feature's data.
 */
class App {
    var id: Int = 0
    var isGroup: Boolean = false
    var schoolId: Int = 0
    var titleEn: String = ""
    var title: String = ""
    var icon: String = ""
    var chooseChildType = "none"
    var studentIds: ArrayList<Int> = ArrayList()
    var next: String = ""
    var schoolName: String = ""

    class AppMapFunction : Function<ArrayList<AppResponse>, ArrayList<App>> {
        override fun apply(t: ArrayList<AppResponse>): ArrayList<App> {
            // This early return gives the same result as the loop would for empty input: a new
            // empty list.
            if (t.isEmpty()) {
                return ArrayList()
            }
            return ArrayList<App>().apply {
                t.indices.forEach {
                    val response = t[it]
                    // A group that is disabled or has no features is dropped together with its
                    // header. For example, [A enabled with 2 features, B disabled] gives 3 items:
                    // A's header, then A's two features.
                    if (response.features.isNotEmpty() && response.enabled) {
                        val group = App().apply {
                            id = response.id
                            title = response.title
                            isGroup = true
                        }
                        add(group)
                        response.features.forEach {
                            val app = App().apply {
                                id = it.id
                                chooseChildType = it.choose_child_type
                                icon = it.icon

                                // The locale is read again for each feature. API 24 and above take
                                // the first entry of the locale list; older versions use the
                                // single locale field.
                                val currLocale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    MainApplication.getInstance().resources.configuration.locales[0]
                                } else {
                                    MainApplication.getInstance().resources.configuration.locale
                                }
                                // Any language code that contains "zh" picks name; every other
                                // language picks name_en.
                                title = if (currLocale.language.contains("zh")) {
                                    it.name
                                } else {
                                    it.name_en
                                }
                                // titleEn holds the feature's description, not its English name.
                                titleEn = it.description
                                next = it.url
                                isGroup = false

                                // Here `it` is the school, not the feature. With no school,
                                // schoolId stays 0 and studentIds and schoolName stay empty.
                                // studentIds points to the school's own list, so all feature Apps
                                // of a group share one list.
                                response.school?.let {
                                    schoolId = it.id
                                    studentIds = it.student_ids
                                    schoolName = it.name
                                }
                            }
                            add(app)
                        }
                    }
                }
            }
        }
    }
}
