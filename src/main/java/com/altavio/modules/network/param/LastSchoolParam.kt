/*
 * Holds a single school_id, which is 0 when never set.
 */
package com.altavio.modules.network.param

class LastSchoolParam{
    var school_id = 0
}
