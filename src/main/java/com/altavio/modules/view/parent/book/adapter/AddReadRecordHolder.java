/*
 * Looks up the views of one item_add_book row from a BaseViewHolder so that AddReadRecordAdapter
 * can reach them as fields. It is built fresh on each bind and holds no other state.
 */
package com.altavio.modules.view.parent.book.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.altavio.R;

public class AddReadRecordHolder {
    ImageView mBookCover;
    TextView mBookShelf;            //在书架
    TextView mBtnDelete;            //删除按钮
    TextView mBookName;             //书籍名称
    RatingBar mRatingBar;           //评分
    TextView mRatingScore;          //评分
    LinearLayout mRatingContainer;  //设置评分布局
    TextView mBtnAddScore;          //设置评分按钮

    RecyclerView mChildrenList;     //列表
    /**
     * All lookups run in the constructor, so every id used here must exist in the row layout.
     */
    public AddReadRecordHolder(BaseViewHolder holder) {

        mBookCover      = holder.getView(R.id.iv_book);
        mBookShelf      = holder.getView(R.id.tv_book_shelf);
        mBtnDelete      = holder.getView(R.id.btn_delete_book);
        mBookName       = holder.getView(R.id.tv_name);
        mRatingBar      = holder.getView(R.id.rb_score);
        mRatingScore    = holder.getView(R.id.tv_score);
        mRatingContainer= holder.getView(R.id.rating_container);
        mBtnAddScore    = holder.getView(R.id.btn_score);

        mChildrenList   = holder.getView(R.id.children_list);
    }
}
