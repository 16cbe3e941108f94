/*
 * Keeps the User list passed to the constructor in datas, holding the same list object, not a
 * copy.
 */
package com.altavio.modules.event.record

import com.altavio.modules.pojo.org.User

class StudentEvent(data: ArrayList<User>) {

    var datas: ArrayList<User> = data
}
