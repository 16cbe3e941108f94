/*
 * Keeps a most-recent-first list of search keywords in the ACache as Gson JSON. Each addition
 * moves the trimmed keyword to the front, drops its earlier copies and keeps at most ten entries.
 */
package com.altavio.modules.cache;

import com.google.gson.reflect.TypeToken;
import com.altavio.MainApplication;
import com.altavio.utils.GsonHelper;
import com.altavio.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public enum SearchHistoryCache {
    THIS;

    public void addSearchHistory(String keyword) {
        if (keyword != null) {
            keyword = keyword.trim();
        }
        if (StringUtils.isEmpty(keyword)) {
            return;
        }
        List<String> list = getSearchHistory();
        if (list == null) {
            list = new ArrayList<>();
        }
        for (Iterator<String> iterator = list.iterator(); iterator.hasNext(); ) {
            String s = iterator.next();
            // Removing every equal entry before inserting at the front turns [x, y, z] plus "z"
            // into [z, x, y].
            if (keyword.equals(s)) {
                iterator.remove();
            }
        }
        list.add(0, keyword);
        if (list.size() > 10) {
            // The subList view is serialised straight away, so keeping a view rather than a copy
            // has no later effect.
            list = list.subList(0, 10);
        }
        MainApplication.getCache().put("cache_search_history", GsonHelper.THIS.getGson().toJson(list));
    }

    public List<String> getSearchHistory() {
        String searchHistory = MainApplication.getCache().getAsString("cache_search_history");
        List<String> result = GsonHelper.THIS.getGson().fromJson(searchHistory, new TypeToken<List<String>>() {
        }.getType());
        // With nothing stored, Gson yields null, so an empty mutable list is returned instead.
        if (result == null) {
            result = new ArrayList<>();
        }
        return result;
    }
}
