/*
 * Holds the fields of a bind result, including the is_new_bind and is_new_user flags and a token,
 * and maps it to BindWeiXinOrMagnetData.
 */
package com.altavio.modules.pojo.account.response

import com.altavio.modules.pojo.account.ui.BindWeiXinOrMagnetData

class BindWeiXinOrMagnetResponse {
    var avatar: String = ""
    var id: Int = 0
    var is_new_bind: Boolean = false
    var is_new_user: Boolean = false
    var created_at: String = ""
    var extra_data: String = ""
    var name: String = ""
    var provider: String = ""
    var token: String = ""
    var uid: String = ""
    var updated_at: String = ""
    var user_id: String = ""

    /**
     * Only id is copied into the new BindWeiXinOrMagnetData; the token, flags and other fields
     * stay on this object.
     */
    fun toBindWeiXinData(): BindWeiXinOrMagnetData {
        val bindWeiXinData = BindWeiXinOrMagnetData()
        bindWeiXinData.id = id
        return bindWeiXinData
    }
}
