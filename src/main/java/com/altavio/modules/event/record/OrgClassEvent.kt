/*
 * Keeps the OrgClass list passed to the constructor in datas, holding the same list object, not a
 * copy.
 */
package com.altavio.modules.event.record

import com.altavio.modules.pojo.org.OrgClass

class OrgClassEvent(data: ArrayList<OrgClass>) {

    var datas: ArrayList<OrgClass> = data
}
