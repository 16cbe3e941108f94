/*
 * Carries two minute counts, each defaulting to zero until set.
 */
package com.altavio.modules.network.response

import java.io.Serializable

class AbsenceDurationResponse : Serializable {
    var max_minutes_of_affair_absence = 0
    var used_absence_minutes = 0
}
