/*
 * Shows read books in three equal-width slots that are created once and reused. bindBooks fills
 * the slots by position and hides slots without a book. When there are more books than slots, the
 * last slot becomes a "see more" tile with a +N count that calls the listener. Other slots open
 * the book detail screen unless the current build role is teacher.
 */
package com.altavio.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.altavio.R;
import com.altavio.modules.pojo.book.Book;
import com.altavio.modules.view.parent.book.activity.BookDetailActivity;
import com.altavio.utils.LetuUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Read log of book in timeline
 */
public class TimelineReadLogBookView extends LinearLayout {

    /**
     * This is the number of slots created. bindBooks never adds more, whatever the list size.
     */
    private static final int MAX_BOOKS = 3;
    private OnMoreBookClickListener mOnMoreBookClickListener;
    private List<Book> mBooks;

    /**
     * Read inside convertBookItem, so it must be set before bindBooks to take effect.
     */
    private boolean isShowRating = true;

    public TimelineReadLogBookView(Context context) {
        super(context);
        initViews();
    }

    public TimelineReadLogBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TimelineReadLogBookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public TimelineReadLogBookView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    public void setOnMoreBookClickListener(OnMoreBookClickListener listener) {
        mOnMoreBookClickListener = listener;
    }

    public void isShowRating(boolean isShow) {
        isShowRating = isShow;
    }

    public void bindBooks(List<Book> books) {
        // A null list empties mBooks and returns early, so the slots keep their previous contents
        // and visibility.
        if (books == null) {
            mBooks = new ArrayList<>();
            return;
        }
        mBooks = books;

        View child;
        for (int i = 0; i < getChildCount(); i++) {
            child = getChildAt(i);
            // Slots beyond the book count become INVISIBLE rather than GONE, so they keep their
            // weighted width and the filled slots stay the same size.
            if (i > mBooks.size() - 1) {
                child.setVisibility(INVISIBLE);
            } else {
                child.setVisibility(VISIBLE);
                convertBookItem(child, i);
            }
        }
        requestLayout();
    }

    private void initViews() {
        setDividerDrawable(new ColorDrawable(Color.TRANSPARENT));
        setDividerPadding(8);

        // Slots are only added when the layout has no children yet.
        if (getChildCount() > 0) {
            return;
        }
        for (int i = 0; i < MAX_BOOKS; i++) {
            View bookItem = LayoutInflater.from(getContext()).inflate(R.layout.timeline_item_readlog_book_item, null, false);
            // A width of 0 with a weight of 1 splits the row width equally among the three slots.
            LayoutParams params = new LayoutParams(
                    0,
                    LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            addView(bookItem, params);
        }
    }

    private void convertBookItem(View view, final int position) {
        final Book book = mBooks.get(position);
        SquareImageView coverImage = view.findViewById(R.id.book_iv_image);
        TextView bookNameView = view.findViewById(R.id.book_tv_name);
        RatingBar bookRatingView = view.findViewById(R.id.book_rb_score);
        TextView bookCoverView = view.findViewById(R.id.book_tv_cover);

        // 设置图书封面
        coverImage.setRatio(0.75f);
        book.displayCoverPicture(coverImage);
        bookNameView.setText(book.name);
        bookRatingView.setRating(book.getScore());

        // Only the last slot can become "see more", and only when more books follow it. With 5
        // books, position 2 shows "+3", which counts that slot's own book plus the two books not
        // shown.
        if (position == getChildCount() - 1 && position < mBooks.size() - 1) {
            // "查看更多"
            bookCoverView.setVisibility(VISIBLE);
            bookCoverView.setText(String.format("+%d", (mBooks.size() - MAX_BOOKS) + 1));
            bookNameView.setText(R.string.hint_see_more);
            bookRatingView.setVisibility(GONE);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnMoreBookClickListener != null) {
                        mOnMoreBookClickListener.onMoreBookClick();
                    }
                }
            });
        } else {
            // Slots are reused, so a slot that was "see more" in an earlier bind gets its rating,
            // cover text visibility and click listener reset here.
            bookCoverView.setVisibility(INVISIBLE);
            bookRatingView.setVisibility(VISIBLE);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LetuUtils.isFastClick()) {
                        return;
                    }
                    // Teacher builds ignore the tap, and only non-teacher builds open the detail
                    // screen.
                    if (LetuUtils.isCurrentBuildRoleTeacher()) {
                        return;
                    }
                    Intent intent = BookDetailActivity.getBookDetailIntent(getContext(), book.id, book.name, book.cover_id);
                    getContext().startActivity(intent);
                }
            });
        }

        // This runs after both branches, so it overrides the rating visibility set above and lets
        // the name use a second line.
        if (!isShowRating) {
            bookRatingView.setVisibility(GONE);
            bookNameView.setMaxLines(2);
        }
    }

    public interface OnMoreBookClickListener {
        void onMoreBookClick();
    }
}
