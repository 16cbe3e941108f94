/*
 * Small helpers for media list adapters: choosing a view type, and building an HTML rating summary
 * from a rating list and cached user data.
 */
package com.altavio.common;

import android.content.Context;

import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.pojo.Rating;
import com.altavio.modules.pojo.org.User;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MediaAdapterHelper {

    private Context mContext;

    public MediaAdapterHelper(Context context) {
        this.mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public static final int VIEW_TYPE_IMAGE = 0;
    public static final int VIEW_TYPE_BOOKS = 1;

    /**
     * Only withAlbums decides the result: true gives VIEW_TYPE_BOOKS (1), false gives
     * VIEW_TYPE_IMAGE (0).
     */
    public static int getViewType(List medias, boolean withAlbums) {
        return withAlbums ? VIEW_TYPE_BOOKS : VIEW_TYPE_IMAGE;
    }

    /**
     * Null or empty input gives "". Otherwise the text starts with the rating count and its label
     * in bold, then lists the distinct rater names with no separator after the label. Raters
     * missing from OrgCache are skipped but still counted, so three ratings with one known rater
     * "A" give the bold "3" label followed by "A".
     */
    public static String getRatingText(List<Rating> ratingList) {
        String ratingText = "";
        if (ratingList != null && !ratingList.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            builder.append("<b><font color='#212121'>")
                    .append(ratingList.size())
                    .append(MainApplication.getInstance().getString(R.string.hint_rating_label))
                    .append("</font></b>");
            Set<Integer> studentIdSet = new HashSet<>();
            for (int i = 0; i < ratingList.size(); i++) {
                Rating rating = ratingList.get(i);
                User user = OrgCache.THIS.getUserCacheById(rating.created_by);
                if (user != null) {
                    // Duplicates are found by user id, so two users sharing a name are both shown.
                    if (!studentIdSet.contains(user.id)) {
                        // A comma separates each shown name from the previous one.
                        // For example, raters A, A, B give "A,B".
                        if (!studentIdSet.isEmpty())
                            builder.append(",");
                        builder.append(user.name);
                        studentIdSet.add(user.id);
                    }
                }
            }
            ratingText = builder.toString();
        }
        return ratingText;
    }


}
