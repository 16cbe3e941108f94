/*
 * Holds the ids and client role returned for a timeline read.
 */
package com.altavio.modules.network.response

class TimelineReadSubmitResponse {
    var id = 0
    var timeline_id = 0
    var user_id = 0
    var client_role = ""
}
