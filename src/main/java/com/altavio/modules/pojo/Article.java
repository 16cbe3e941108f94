/*
 * ActiveAndroid model for an article row that also feeds article list items. The item getters
 * return the stored id, cover and title, and the subtitle combines a relative publish date with a
 * wished count. Only the @Column fields are stored, so content and share_id live in memory only.
 */
package com.altavio.modules.pojo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.common.IUser;
import com.altavio.modules.view.common.discovery.bean.IArticleItem;
import com.altavio.utils.DateTimeUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

@Table(name = "article", id = "_id")
public class Article extends Model implements Serializable, IUser, IArticleItem {

    /**
     * Unique server id, so saving a second article with the same id replaces the existing row.
     */
    @Column(name = "id", unique = true,onUniqueConflict = Column.ConflictAction.REPLACE)
    public int id;
    @Column
    public String cover_id;
    @Column
    public String title;
    @Column
    public String published_at;
    @Column
    public int wished_count;

    public String content;
    public String share_id;


    @Override
    public List<Integer> getUserColumn() {
        return new ArrayList<>();
    }

    //begin IArticleItem
    @Override
    public int getArticleId() {
        return id;
    }

    @Override
    public String getCoverPicture() {
        return cover_id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSubTitle() {
        // Stays empty when published_at cannot be parsed, so the subtitle then holds only the
        // wished text, or nothing.
        String date = "";
        try {
            date = DateTimeUtils.getDateDuration(published_at,7);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (wished_count > 0) {
            return MainApplication.getInstance().getString(R.string.hint_somebody_want_to_go,wished_count,date);
        }
        return date;
    }

    //end IArticleItem

}
