/*
 * Represents a book persisted as an ActiveAndroid row in table "book" and also shown in list
 * adapters; only @Column fields are stored. The id column is unique with REPLACE on conflict, so
 * saving a book whose id already exists replaces that row. The class supplies its name and id to
 * the ISBN decode adapter and its item type to the read-record adapter. It also loads its cover
 * thumbnail through Glide and converts avg_rate into a halved, rounded-up score.
 */
package com.altavio.modules.pojo.book;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.altavio.R;
import com.altavio.modules.view.parent.book.adapter.AddReadRecordAdapter;
import com.altavio.modules.view.parent.book.adapter.BookIsbnDecodeAdapter;
import com.altavio.utils.GlideHelper;
import com.altavio.utils.UrlUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Table(name = "book", id = "_id")
public class Book extends Model implements Serializable, BookIsbnDecodeAdapter.IBookIsbnDecode, MultiItemEntity{

    @Column(name = "id", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public int id;
    @Column
    public String name;
    @Column
    public String description;
    @Column
    public String isbn;
    @Column
    public String cover_id;
    @Column
    public Date read_last_update_at;
    @Column
    public int read_count;
    @Column
    public int my_rate;
    @Column
    public String author;
    @Column
    public String publisher;
    @Column
    public int score;
    public String share_id;

    public String language;
    public String publish_date;

    @Column
    public String created_at;

    public double avg_rate;

    // Indicates whether the book is on the book shelf
    public boolean on_bookshelf;

    /**
     * Starts as an empty list, so callers can add ids without a null check.
     */
    public List<Integer> choosedChildrenIds = new ArrayList<>();
    public int times;
    public String commentText;

    @Override
    public int getItemType() {
        return AddReadRecordAdapter.TYPE_BOOK;
    }

    @Override
    public String getIsbnItemBookName() {
        // Wraps the name in book title marks, so "X" becomes "《X》", and a null name gives
        // "《null》".
        return String.format("《%s》", name);
    }

    @Override
    public int getBookId() {
        return id;
    }

    /**
     * Requests a 540 thumbnail of cover_id and shows book_empty on error. If the helper returns
     * null, nothing is loaded into the view.
     */
    public void displayCoverPicture(ImageView imageView) {
        RequestOptions options = new RequestOptions().error(R.mipmap.book_empty);
        RequestBuilder<Drawable> thumbnailRequest = GlideHelper.displayWithOptions(imageView.getContext(), UrlUtils.getThumbnailUrl(cover_id, 540), options);
        if (thumbnailRequest == null) {
            return;
        }
        thumbnailRequest.into(imageView);
    }

    /**
     * Rounds avg_rate up to a whole number and then halves it: 7.3 gives 7 + 1 = 8, so 4.0, while
     * 6.0 stays 6 and gives 3.0.
     */
    public float getScore() {
        int score = (int) avg_rate;
        float left = 0f;
        if ((float) avg_rate - score > 0) {
            left = 1f;
        }
        return (score + left) / 2f;
    }
}
