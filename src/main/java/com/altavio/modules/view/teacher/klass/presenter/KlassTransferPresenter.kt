/*
 * Transfers a class to a new creator. When the server call emits, doOnNext sets created_by on the
 * class in OrgCache to the new creator and saves it. The callback then passes the new creator id
 * to the view and closes the loading dialog.
 */
package com.altavio.modules.view.teacher.klass.presenter

import com.altavio.modules.cache.OrgCache
import com.altavio.modules.network.DataCallback
import com.altavio.modules.service.KlassService
import com.altavio.modules.view.teacher.klass.ui.IKlassTransferView
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response

class KlassTransferPresenter(iKlassTransferView: IKlassTransferView) {
    var iKlassTransferView: IKlassTransferView = iKlassTransferView

    fun putTransferClass(classId: Int, newCreatorId: Int) {
        iKlassTransferView.showLoadingDialog()

        KlassService.putTransferClass(classId, newCreatorId)
        .doOnNext {
            // The cache changes only once the server call has emitted, and before successful runs,
            // so the view sees the saved creator when transferSuccess fires.
            val klass = OrgCache.THIS.getClassById(classId)
            klass.created_by = newCreatorId
            klass.save()
        }
        .subscribe(object : DataCallback<ResponseBody>() {
            override fun successful(t: ResponseBody?, response: Response<*>) {

                iKlassTransferView.transferSuccess(newCreatorId)
                iKlassTransferView.dismissDialog()
            }

            override fun failed(message: String?, call: Call<ResponseBody>) {
                message?.let {
                    iKlassTransferView.showToast(message)
                }
                iKlassTransferView.dismissDialog()
            }
        })
    }
}
