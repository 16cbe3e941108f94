/*
 * Keeps a most-recent-first history of draft titles in the ACache as a Gson JSON list. Adding a
 * title reads the list, moves the title to the front and caps the list at ten entries.
 */
package com.altavio.modules.cache;

import com.google.gson.reflect.TypeToken;
import com.altavio.MainApplication;
import com.altavio.utils.GsonHelper;
import com.altavio.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public enum DraftTitleCache {
    THIS;

    public void addDraftTitleHistory(String draftTitle) {
        if (draftTitle != null) {
            draftTitle = draftTitle.trim();
        }
        // Titles that are null, or empty after trimming, are ignored, so whitespace-only input
        // never reaches the history.
        if (StringUtils.isEmpty(draftTitle)) {
            return;
        }
        List<String> draftTitles = getDraftTitleHistory();
        if (draftTitles == null) {
            draftTitles = new ArrayList<>();
        }
        for (Iterator<String> iterator = draftTitles.iterator(); iterator.hasNext(); ) {
            String title = iterator.next();
            if (draftTitle.equals(title)) {
                // Every existing copy of the title is removed before it is reinserted at the
                // front, so [a, b, c] plus "b" becomes [b, a, c] with no duplicate.
                iterator.remove();
            }
        }
        draftTitles.add(0, draftTitle);
        if (draftTitles.size() > 10) {
            // Only the oldest entry is dropped, because at most one item was added above an
            // existing maximum of ten.
            draftTitles = draftTitles.subList(0, 10);
        }
        MainApplication.getCache().put("cache_draft_title_history", GsonHelper.THIS.getGson().toJson(draftTitles));
    }


    public List<String> getDraftTitleHistory() {
        String titleHistory = MainApplication.getCache().getAsString("cache_draft_title_history");
        List<String> result = GsonHelper.THIS.getGson().fromJson(titleHistory, new TypeToken<List<String>>() {
        }.getType());
        // Gson yields null when nothing is stored, so callers always get a mutable list.
        if (result == null) {
            result = new ArrayList<>();
        }
        return result;

    }
}
