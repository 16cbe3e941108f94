/*
 * Shows reading log entries in sections. Header rows carry a BookReadLogHeaderData with a name,
 * description and user avatar, and item rows carry a Book with its cover and name. Tapping a book
 * opens its detail screen, except on fast repeat taps and when the build role is teacher.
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
import com.altavio.modules.pojo.book.Book;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.parent.book.activity.BookDetailActivity;
import com.altavio.utils.LetuUtils;
import com.altavio.views.SquareImageView;

import java.util.List;

public class BookReadLogAdapter
        extends BaseSectionQuickAdapter<SectionEntity, BaseViewHolder> {
    public BookReadLogAdapter(List<SectionEntity> data) {
        super(R.layout.book_readlog_item_layout,
                R.layout.book_readlog_header_layout,
                data);
    }

    @Override
    protected void convertHead(BaseViewHolder baseViewHolder, SectionEntity sectionEntity) {
        View line = baseViewHolder.getView(R.id.line);
        // The divider above a header is hidden only for the first row of the list.
        if (baseViewHolder.getAdapterPosition() == 0)
            line.setVisibility(View.GONE);
        else
            line.setVisibility(View.VISIBLE);

        // Header entries must hold BookReadLogHeaderData and item entries a Book, or these casts
        // fail.
        BookReadLogHeaderData data = (BookReadLogHeaderData) sectionEntity.t;
        baseViewHolder.setText(R.id.book_story_tv_name, data.name);
        baseViewHolder.setText(R.id.book_story_tv_desc, data.desc);
        data.user.displayUserAvatar((ImageView) baseViewHolder.getView(R.id.book_story_iv_avatar));
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, SectionEntity sectionEntity) {
        final Book book = (Book) sectionEntity.t;
        SquareImageView image = (SquareImageView) baseViewHolder.getView(R.id.book_iv_image);
        TextView name = (TextView) baseViewHolder.getView(R.id.book_tv_name);
        RatingBar ratingBar = (RatingBar) baseViewHolder.getView(R.id.book_rb_score);

        image.setRatio(0.75f);
        name.setText(book.name);
        // The rating is set here but hidden at the end of convert, so rows show no rating.
        ratingBar.setRating(book.getScore());
        book.displayCoverPicture(image);
        baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores fast repeated taps and taps in the teacher build role.
                if (LetuUtils.isFastClick() || LetuUtils.isCurrentBuildRoleTeacher())
                    return;

                Intent intent = BookDetailActivity.getBookDetailIntent(v.getContext(), book.id, book.name, book.cover_id);
                v.getContext().startActivity(intent);

            }
        });
        ratingBar.setVisibility(View.GONE);
    }

    public static class BookReadLogHeaderData {
        public String name;
        public String desc;
        public String avatar;
        /**
         * Source of the avatar shown in the header; the avatar string field is not read here.
         */
        public User user;
    }
}
