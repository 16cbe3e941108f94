/*
 * Told the new creator's id after a class transfer succeeds.
 */
package com.altavio.modules.view.teacher.klass.ui

import com.altavio.base.IBaseView

interface IKlassTransferView: IBaseView {

    fun transferSuccess(newCreatorId: Int)
}
