/*
 * Serializable holder pairing an object id and label with a nullable rate.
 */
package com.altavio.modules.network.param

import java.io.Serializable

class TimelineLikeSubmit : Serializable {
    var object_id: String? = null
    var object_label: String? = null
    var rate: Int? = null
}
