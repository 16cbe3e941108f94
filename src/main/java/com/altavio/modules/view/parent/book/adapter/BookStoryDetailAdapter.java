/*
 * Renders a sectioned list in which header rows carry a BookStoryHeaderData and item rows carry a
 * Book. The base adapter picks the header or item layout for each entry. convertHead fills in a
 * header's name, description and user avatar. convert fills in a book cell and makes a tap open
 * that book's detail screen.
 */
package com.altavio.modules.view.parent.book.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.SectionEntity;
import com.altavio.R;
import com.altavio.modules.pojo.Story;
import com.altavio.modules.pojo.book.Book;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.parent.book.activity.BookDetailActivity;
import com.altavio.views.SquareImageView;

import java.util.List;

public class BookStoryDetailAdapter extends BaseSectionQuickAdapter<SectionEntity, BaseViewHolder> {

    /**
     * Payload for header entries; convertHead casts the entry's t field to this type, so any other
     * object there fails with a ClassCastException.
     */
    public static class BookStoryHeaderData {
        public String name;
        public User user;
        public String avatar;
        public String desc;
    }

    Story mStory;

    public void setStory(Story story) {
        mStory = story;
    }

    public BookStoryDetailAdapter(List<SectionEntity> data) {
        super(R.layout.book_story_item_layout, R.layout.book_story_header_layout, data);
    }

    protected void convertHead(BaseViewHolder helper, SectionEntity item) {
        View view = helper.getView(R.id.line);
        // The divider is hidden only for a header at adapter position 0, so the first section has
        // no separator above it, while later headers show one.
        if(helper.getAdapterPosition() == 0){
            view.setVisibility(View.GONE);
        }else {
            view.setVisibility(View.VISIBLE);
        }

        BookStoryHeaderData data = (BookStoryHeaderData) item.t;
        helper.setText(R.id.book_story_tv_name,  data.name);
        helper.setText(R.id.book_story_tv_desc,  data.desc);
        // The user field must be set, since the avatar is drawn through it without a null check.
        data.user.displayUserAvatar((ImageView) helper.getView(R.id.book_story_iv_avatar));
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, SectionEntity sectionEntity) {
        // Item entries must hold a Book in t, because of this cast.
        final Book book = (Book) sectionEntity.t;

        SquareImageView coverImageView = baseViewHolder.getView(R.id.book_iv_image);
        TextView nameTextView = baseViewHolder.getView(R.id.book_tv_name);
        RatingBar scoreRatingBar = baseViewHolder.getView(R.id.book_rb_score);

        coverImageView.setRatio(0.75f);
        nameTextView.setText(book.name);
        // The score is set here, but the bar is hidden at the end of convert, so no rating shows
        // in this grid.
        scoreRatingBar.setRating(book.getScore());
        book.displayCoverPicture(coverImageView);

        // A new listener is attached on every bind and captures this row's book, so a recycled
        // view opens the book it currently shows.
        baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = BookDetailActivity.getBookDetailIntent(v.getContext(), book.id, book.name, book.cover_id);
                v.getContext().startActivity(intent);
            }
        });

        scoreRatingBar.setVisibility(View.GONE);

    }
}
