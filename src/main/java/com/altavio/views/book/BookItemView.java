/*
 * Lays out a fixed row of three equal-width book cells, filled from a list by bindBooks. The cells
 * are inflated once, in the constructor, and reused on every bind, so each bind resets every
 * cell's visibility, text and click listener. When there are more books than cells, the last cell
 * becomes a "+N / see more" tile that calls the registered OnMoreBookClickListener. Every other
 * cell opens that book's detail screen.
 */
package com.altavio.views.book;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.altavio.R;
import com.altavio.modules.pojo.book.Book;
import com.altavio.modules.view.parent.book.activity.BookDetailActivity;
import com.altavio.views.SquareImageView;

import java.util.ArrayList;
import java.util.List;

public class BookItemView extends LinearLayout{

    private static final int MAX_BOOKS = 3;

    private List<Book> mBooks;
    private OnMoreBookClickListener mOnMoreBookClickListener;
    /**
     * Read during bindBooks, so it must be set before binding to hide ratings.
     */
    private boolean isShowRating = true;

    public BookItemView(Context context) {
        super(context);
        initViews();
    }

    public BookItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BookItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public BookItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    public void setOnMoreBookClickListener(OnMoreBookClickListener onMoreBookClickListener){
        mOnMoreBookClickListener = onMoreBookClickListener;
    }

    public void isShowRating(boolean isShow){
        this.isShowRating = isShow;
    }

    /**
     * A null list only resets mBooks to empty and leaves the cells showing what they had before.
     * Unused cells become INVISIBLE rather than GONE, so they keep their width and the remaining
     * cells stay one third wide.
     */
    public void bindBooks(List<Book> books){
        if(books == null){
            mBooks = new ArrayList<>();
            return ;
        }

        mBooks = books;

        for(int i = 0; i < getChildCount(); i ++){
            View v = getChildAt(i);
            if(i > mBooks.size() - 1){
                v.setVisibility(INVISIBLE);
            }else{
                v.setVisibility(VISIBLE);
                convertBookItem(v, i);
            }
        }

        requestLayout();
    }

    /**
     * Width 0 with weight 1 makes the three inflated cells share the row's width equally. The
     * early return skips adding the cells when the layout already has children.
     */
    private void initViews(){
        setDividerDrawable(new ColorDrawable(Color.TRANSPARENT));
        setDividerPadding(8);

        if(getChildCount() > 0){
            return ;
        }

        for(int i = 0; i < MAX_BOOKS; i ++){
            View item = LayoutInflater.from(getContext()).inflate(R.layout.book_story_item_layout, null, false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1f;
            addView(item, params);
        }
    }


    private void convertBookItem(View root, int index){
        final Book book = mBooks.get(index);

        SquareImageView imageView = (SquareImageView)root.findViewById(R.id.book_iv_image);
        TextView nameTv = (TextView)root.findViewById(R.id.book_tv_name);
        RatingBar ratingBar = (RatingBar) root.findViewById(R.id.book_rb_score);
        TextView coverTv = (TextView)root.findViewById(R.id.book_tv_cover);

        imageView.setRatio(0.75f);
        book.displayCoverPicture(imageView);
        nameTv.setText(book.name);
        ratingBar.setRating(book.getScore());

        // The see-more tile is used only in the last cell, and only when at least one book comes
        // after it. The count includes the book whose cover it shows: 5 books gives "+3" (books 3
        // to 5).
        if(index == getChildCount() - 1 && index < mBooks.size() - 1){
            coverTv.setVisibility(VISIBLE);
            coverTv.setText(String.format("+%d", mBooks.size() - MAX_BOOKS + 1));
            nameTv.setText(R.string.hint_see_more);
            ratingBar.setVisibility(GONE);
            root.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnMoreBookClickListener != null){
                        mOnMoreBookClickListener.onMoreBookClick();
                    }
                }
            });
        }else{
            // Because cells are reused, these resets undo any see-more state left in this cell by
            // an earlier bind.
            coverTv.setVisibility(INVISIBLE);
            ratingBar.setVisibility(VISIBLE);
            root.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = BookDetailActivity.getBookDetailIntent(getContext(), book.id, book.name, book.cover_id);
                    getContext().startActivity(intent);
                }
            });
        }

        // This runs after both branches, so it hides the rating even on normal cells and lets the
        // title use two lines.
        if(!isShowRating){
            ratingBar.setVisibility(GONE);
            nameTv.setMaxLines(2);
        }
    }

    public interface OnMoreBookClickListener{
        void onMoreBookClick();
    }

}
