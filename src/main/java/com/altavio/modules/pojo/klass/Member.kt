/*
 * Pairs an Int user value with a list of Int roles, defaulting to 0 and empty.
 */
package com.altavio.modules.pojo.klass

import java.util.ArrayList

class Member {
    var user = 0
    var roles = ArrayList<Int>()
}
