/*
 * ActiveAndroid table row that stores a string value under a string id key.
 */
package com.altavio.modules.pojo

import com.activeandroid.Model
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table

@Table(name = "t_letu_cache", id = "_id")
class TCache : Model() {
    /**
     * Saving a row whose id already exists replaces the old row.
     */
    @Column(name = "id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    var id: String = ""
    @Column
    var value: String = ""
}
