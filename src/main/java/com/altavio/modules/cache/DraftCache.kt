/*
 * Keeps at most one Draft per business_type and business_id pair. addOrUpdateDraft inserts a new
 * row when no draft exists for the pair, and otherwise overwrites only that draft's extra column.
 */
package com.altavio.modules.cache

import com.activeandroid.query.Delete
import com.activeandroid.query.Select
import com.activeandroid.query.Update
import com.altavio.modules.pojo.draft.Draft

object DraftCache {

    /**
     * Returns the first matching draft, or null when the pair has none.
     */
    fun getDraftByBusinessTypeAndId(businessType: String, businessId: String): Draft? {
        return Select()
                .from(Draft::class.java)
                .where(" business_type = ? ", businessType)
                .and(" business_id = ? ", businessId)
                .executeSingle()
    }

    fun updateExtraByBusinessTypeAndId(businessType: String, businessId: String, extra: String) {
        Update(Draft::class.java)
                .set(" extra = ? ", extra)
                .where(" business_type = ? and business_id = ?", businessType, businessId)
                .execute<Draft>()
    }

    /**
     * When a draft already exists, only extra is copied from the argument; the other fields of the
     * passed draft are ignored.
     */
    fun addOrUpdateDraft(draft: Draft) {
        if(getDraftByBusinessTypeAndId(draft.business_type,draft.business_id) == null) {
            draft.save()
        }else {
            updateExtraByBusinessTypeAndId(draft.business_type, draft.business_id, draft.extra)
        }
    }

    fun clearDraftByBusinessTypeAndId(businessType: String, businessId: String) {
        Delete().from(Draft::class.java)
                .where(" business_type = ? ", businessType)
                .and(" business_id = ? ", businessId)
                .execute<Draft>()
    }
}
