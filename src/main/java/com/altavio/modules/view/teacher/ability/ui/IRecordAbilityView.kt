/*
 * Callback target that receives a non-null ability list once a load succeeds.
 */
package com.altavio.modules.view.teacher.ability.ui

import com.altavio.base.IBaseView
import com.altavio.modules.pojo.ability.Ability

interface IRecordAbilityView : IBaseView {
    fun refreshComplete(abilityList: List<Ability>)
}
