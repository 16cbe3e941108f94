/*
 * Generic paged API response that holds the page's results along with count, link, position and
 * cursor fields. Its helper gathers user ids from any results that implement IUser.
 */
package com.altavio.modules.network;

import com.altavio.common.IUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Interface wrapper to using pagination
 */

public class PagingResponse<T> implements Serializable {
    public int count;
    public String next;
    public String previous;
    public ArrayList<T> results;
    public int count_from_the_position;
    public boolean has_more_results;
    public String max_position;
    public String min_position;
    public String cursor;

    /**
     * Returns a new list even when results are null or empty. Items that are not IUser are
     * skipped, and ids are appended in result order with duplicates kept, so two items that each
     * report user 7 give [7, 7].
     */
    public List<Integer> getUsers() {
        if (results == null || results.isEmpty()) return new ArrayList<>();

        List<Integer> users = new ArrayList<>();
        for (Object u : results) {
            if (u instanceof IUser) {
                IUser data = (IUser) u;
                users.addAll(data.getUserColumn());
            }
        }
        return users;
    }
}
