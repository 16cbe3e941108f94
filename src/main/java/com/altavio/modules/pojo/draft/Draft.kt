/*
 * Persists one draft row in the ActiveAndroid "draft" table, holding a type string, an id and a
 * free-form text body.
 */
package com.altavio.modules.pojo.draft

import com.activeandroid.Model
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table

import java.io.Serializable

@Table(name = "draft", id = android.provider.BaseColumns._ID)

class Draft : Model(), Serializable {

    @Column
    var business_type: String = ""

    /**
     * business_id可不唯一
     */
    @Column
    var business_id: String = ""
    /**
     * Holds the draft body; the story draft objects store Gson JSON here.
     */
    @Column
    var extra: String = ""
}
