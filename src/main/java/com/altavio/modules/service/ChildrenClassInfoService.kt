/*
 * Loads class information for children at a school. The raw response passes through
 * RxApi.createApi, is converted on the io scheduler by ChildrenClassInfoFunction into a list of
 * ChildrenClassInfo, and is then delivered on the Android main thread.
 */
package com.altavio.modules.service

import com.altavio.modules.network.RetrofitHelper
import com.altavio.modules.network.model.ChildrenClassInfoModel
import com.altavio.modules.network.rx.RxApi
import com.altavio.modules.pojo.classinfo.ui.ChildrenClassInfo

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

object ChildrenClassInfoService {
    /**
     * Created once on first access of the object and shared by every call.
     */
    private val childrenClassInfoModel: ChildrenClassInfoModel = RetrofitHelper.create("https://api.campus.example", ChildrenClassInfoModel::class.java)

    /**
     * 获取孩子们的班级信息
     */
    fun getChildrenClassInfo(schoolId: Int) : Observable<ArrayList<ChildrenClassInfo>> =
            childrenClassInfoModel.getChildrenClassInfo(schoolId)
                    .let { RxApi.createApi(it) }
                    .observeOn(Schedulers.io())
                    .map(ChildrenClassInfo.ChildrenClassInfoFunction())
                    .observeOn(AndroidSchedulers.mainThread())
}
