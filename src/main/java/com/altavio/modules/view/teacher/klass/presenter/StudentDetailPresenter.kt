/*
 * Loads the guardian relations of one student for the detail view. It fetches the relations for
 * studentId, then requests the student and every related kith user by id. After that it hands the
 * original relation list to the view on the main thread, and on failure it shows an error state
 * and a toast.
 */
package com.altavio.modules.view.teacher.klass.presenter

import com.altavio.modules.network.DataCallback
import com.altavio.modules.pojo.org.UserRelation
import com.altavio.modules.service.UserRelationService
import com.altavio.modules.service.UserService
import com.altavio.modules.view.teacher.klass.ui.IStudentDetailView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Call
import retrofit2.Response

class StudentDetailPresenter(iIStudentDetailView: IStudentDetailView) {
    var iIStudentDetailView: IStudentDetailView = iIStudentDetailView

    fun getUserGuardianByMe(studentId: Int) {
        UserRelationService.THIS.getUserGuardianByMe(studentId).subscribeOn(Schedulers.io()).flatMap { userRelation ->
            // Then request users info from server via ids
            val ids: MutableList<Int> = arrayListOf(studentId)
            // The student's own id is added first, so one request covers the student and every
            // kith. HashSet removes duplicates, so ids [5, 9, 9] become {5, 9}.
            ids.addAll(userRelation.map {
                it.kith
            })

            UserService.THIS.getUsersByIds(HashSet(ids)).observeOn(Schedulers.io()).map {
                // The fetched users are dropped here; the view receives the relation list, not the
                // users.
                userRelation
            }
        }.observeOn(AndroidSchedulers.mainThread()).subscribe(object : DataCallback<List<UserRelation>>() {
            override fun successful(t: List<UserRelation>?, response: Response<*>) {
                t?.let {
                    iIStudentDetailView.refresh(t)
                }
            }

            // With a null message, neither the error state nor the toast is shown.
            override fun failed(message: String?, call: Call<List<UserRelation>>) {
                message?.let {
                    iIStudentDetailView.showErrorUIShow(message)
                    iIStudentDetailView.showToast(message)
                }
            }
        })
    }
}
