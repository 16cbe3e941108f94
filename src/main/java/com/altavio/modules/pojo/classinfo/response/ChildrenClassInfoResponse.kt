/*
 * Response carrying a list of classes and an insertion-ordered map from String keys to Int lists.
 */
package com.altavio.modules.pojo.classinfo.response

import com.altavio.modules.pojo.org.OrgClass

import java.util.ArrayList
import java.util.LinkedHashMap

class ChildrenClassInfoResponse {

    var classes:ArrayList<OrgClass> = ArrayList()
    var results:LinkedHashMap<String, ArrayList<Int>> = LinkedHashMap()
}
