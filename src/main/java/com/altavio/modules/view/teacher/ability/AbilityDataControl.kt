/*
 * Holds one process-wide ability selection as two lists, a confirmed one and a working one.
 * setAbilities seeds both, add and remove change only the working list, and fixedChosen copies it
 * into the confirmed list. cancelChosen instead restores the working list from the confirmed one,
 * and contain marks an ability from the working list.
 */
package com.altavio.modules.view.teacher.ability

import com.altavio.modules.pojo.ability.Ability

import java.util.ArrayList

object AbilityDataControl {

    const val CHARACTER = "character"
    const val KNOWLEDGE = "knowledge"
    const val SKILL = "skill"
    const val RECOMMEND = "recommend"

    var mLastSelectedAbilities = arrayListOf<Ability>()
    var mCurrentSelectAbilities = arrayListOf<Ability>()

    fun clear() {
        mCurrentSelectAbilities.clear()
        mLastSelectedAbilities.clear()
    }

    fun add(ability: Ability) {
        mCurrentSelectAbilities.add(ability)
    }

    /**
     * Removes only the first entry whose id matches; ids that are not found leave the list as it
     * is.
     */
    fun remove(abilityId: Int) {
        val iterator = mCurrentSelectAbilities.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().id == abilityId) {
                iterator.remove()
                break
            }
        }
    }

    fun setAbilities(abilities: ArrayList<Ability>) {
        // Keeps the caller's list itself as the confirmed list, so the caller's own later edits to
        // it also change what cancelChosen restores.
        mLastSelectedAbilities = abilities
        mCurrentSelectAbilities = mLastSelectedAbilities.clone() as ArrayList<Ability>
    }

    fun fixedChosen() {
        // A copy, so later edits to the current list leave the confirmed selection as it is.
        mLastSelectedAbilities = mCurrentSelectAbilities.clone() as ArrayList<Ability>
    }

    fun cancelChosen() {
        mCurrentSelectAbilities = mLastSelectedAbilities.clone() as ArrayList<Ability>
    }

    /**
     * Returns the same object it was given, checked and carrying the stored level when its id is
     * selected, and untouched otherwise.
     */
    fun contain(ability: Ability): Ability {
        for (mAbility in mCurrentSelectAbilities) {
            if (mAbility.id == ability.id) {
                ability.setChecked(true).setLevel(mAbility.level)
                break
            }
        }
        return ability
    }
}
