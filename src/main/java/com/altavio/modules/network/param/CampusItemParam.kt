/*
 * Holds one feature flag entry and can scan a list of such entries for the feature whose id is
 * CAMPUS_RESERVATION.
 */
package com.altavio.modules.network.param

class CampusItemParam{

    var feature_id = 0
    var enabled = false
    var feature_name = ""

    companion object {
        const val CAMPUS_RESERVATION = 9

        /**
         * Returns enabled of the first entry whose feature_id is 9, so [(9,false),(9,true)] gives
         * false; an empty list or no match gives false, and null is never returned.
         */
        fun reservationIsEnable(campusesList: List<CampusItemParam>): Boolean? {
            for (campusItemParam in campusesList) {
                if (CAMPUS_RESERVATION == campusItemParam.feature_id) {
                    return campusItemParam.enabled
                }
            }
            return false
        }
    }
}
