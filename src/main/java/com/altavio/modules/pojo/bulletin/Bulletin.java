/*
 * A counted page of notification bulletins that gathers the user ids each listed bulletin reports,
 * so IUser callers can resolve those users in one pass.
 */
package com.altavio.modules.pojo.bulletin;

import com.altavio.common.IUser;

import java.util.ArrayList;
import java.util.List;

public class Bulletin implements IUser {
    public int count;
    public List<com.altavio.modules.pojo.notification.Bulletin> results;

    @Override
    public List<Integer> getUserColumn() {
        // Ids are appended bulletin by bulletin and duplicates are kept; a null results list
        // yields an empty list.
        List<Integer> ids = new ArrayList<>();
        if (results != null) {
            for (com.altavio.modules.pojo.notification.Bulletin bulletin : results) {
                ids.addAll(bulletin.getUserColumn());
            }
        }
        return ids;
    }
}
