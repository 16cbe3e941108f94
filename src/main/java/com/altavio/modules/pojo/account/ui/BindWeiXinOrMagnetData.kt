/*
 * Holds a single integer id, which is zero until something sets it.
 */
package com.altavio.modules.pojo.account.ui

class BindWeiXinOrMagnetData {
    var id: Int = 0
}
