/*
 * Wraps the class-related endpoints of a shared Retrofit KlassModel in RxJava observables, one
 * method per server call. Each method fills a small KlassModel parameter object from its arguments
 * and hands the endpoint's observable either to RxApi.createApi or to an inline chain. The inline
 * chains run the call on the IO scheduler, map the body through NoContentResponseFunction, retry
 * through RetryFunction and deliver on the Android main thread. Only class creation reads shared
 * state, the current school from OrgCache.
 */
package com.altavio.modules.service

import com.altavio.modules.cache.OrgCache
import com.altavio.modules.network.RetrofitHelper
import com.altavio.modules.network.model.KlassModel
import com.altavio.modules.network.rx.ResponseFunction
import com.altavio.modules.network.rx.RetryFunction
import com.altavio.modules.network.rx.RxApi
import com.altavio.modules.pojo.invite.response.InviteCodeResponse
import com.altavio.modules.pojo.invite.response.InviteSchoolCodeResponse
import com.altavio.modules.pojo.klass.Member
import com.altavio.modules.pojo.org.OrgClass
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody

object KlassService {
    /**
     * Created once, when the object is first used, and shared by every method here, so all calls
     * go to the same base URL.
     */
    private val klassModel = RetrofitHelper.create("https://api.schoolapp.example", KlassModel::class.java)

    /**
     * The member list travels in an AddMember body, while the class id is passed to the endpoint
     * as its own argument.
     */
    fun postAddMembers(classId:Int,members: ArrayList<Member>): Observable<List<OrgClass.ClassUser>>
    {
        val addModal = KlassModel.AddMember()
        addModal.members = members
        return RxApi.createApi(klassModel.postAddMembers(classId,addModal))
    }

    fun postCreateClass(name:String,logo:String): Observable<OrgClass>
    {
        val createParam = KlassModel.CreateClassParam()
        // The school is read when this method is called, not when the observable is subscribed, so
        // a later school change does not affect an observable already returned.
        val school = OrgCache.THIS.currentSchoolDetail
        // With no cached school no request is sent and the observable fails instead.
        if(school == null) {
            return Observable.error(IllegalStateException("No current school detail"))
        }
        createParam.name = name
        createParam.logo = logo
        createParam.school_id = school.id
        return RxApi.createApi(klassModel.postCreateClass(createParam))
    }

    fun patchEditClass(classId:Int,name:String,logo:String):Observable<OrgClass>
    {
        val editParam = KlassModel.EditClassParam()
        editParam.name = name
        editParam.logo = logo
        return RxApi.createApi(klassModel.patchEditClass(classId,editParam))
    }

    /**
     * Transfer, quit and delete build their own chain instead of going through RxApi. RxJava's
     * retry(5, predicate) resubscribes at most five more times, and only while RetryFunction
     * accepts the error.
     */
    fun putTransferClass(classId:Int,userId:Int):Observable<ResponseBody> {
        val transferModel = KlassModel.TransferClass()
        transferModel.user = userId
        return klassModel.putTransferClass(classId,transferModel).subscribeOn(Schedulers.io())
                .map(ResponseFunction.NoContentResponseFunction())
                .retry(5, RetryFunction())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun putQuitClass(classId: Int):Observable<ResponseBody>{
        return klassModel.putQuitClass(classId).subscribeOn(Schedulers.io())
                .map(ResponseFunction.NoContentResponseFunction())
                .retry(5, RetryFunction())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The ids to remove are sent in a UserIds body alongside the class id.
     */
    fun deleteMembers(classId: Int,userIds: ArrayList<Int>): Observable<ResponseBody>{
        val deleteMembersModel = KlassModel.UserIds()
        deleteMembersModel.user_ids = userIds
        return klassModel.deleteMembers(classId,deleteMembersModel).subscribeOn(Schedulers.io())
                .map(ResponseFunction.NoContentResponseFunction())
                .retry(5, RetryFunction())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Asks for a class-level invite code, while the next method asks for a school-level one with
     * the school id in its body.
     */
    fun postInviteQrCode(classId:Int,purpose:String): Observable<InviteCodeResponse>
    {
        val inviteQRModel = KlassModel.QRInvite()
        inviteQRModel.class_id = classId
        inviteQRModel.purpose = purpose
        return RxApi.createApi(klassModel.postInviteQrCode(inviteQRModel))
    }

    fun postInviteSchoolQrCode(schoolId:Int,purpose:String):Observable<InviteSchoolCodeResponse>
    {
        val inviteQRModel = KlassModel.QRInviteSchool()
        inviteQRModel.school_id = schoolId
        inviteQRModel.purpose = purpose
        return RxApi.createApi(klassModel.postInviteSchoolQrCode(inviteQRModel))
    }
}
