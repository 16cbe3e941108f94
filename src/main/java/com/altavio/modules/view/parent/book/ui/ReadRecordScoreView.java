/*
 * Inflates a rating-and-comment panel into itself and lets callers fill it by chaining setData,
 * setScore and setComment, each of which returns this. Scores travel on a ten-point scale while
 * the star bar shows half of that, so setScore halves the incoming value and the confirm click
 * doubles it back. Clicks on the close icon and the confirm button go to the listener set through
 * setActionListener, and they do nothing while no listener is set. The position given to setData
 * is handed back in onSure so the caller knows which row was rated.
 */
package com.altavio.modules.view.parent.book.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.altavio.R;
import com.altavio.utils.StringUtils;
import com.altavio.views.BorderTextView;

public class ReadRecordScoreView extends LinearLayout {

    OnReadRecordScoreListener mListener;
    Context mContext;
    /**
     * Row position stored by setData and passed back unchanged in onSure; it stays 0 if setData is
     * never called.
     */
    int mItemPositon;

    @BindView(R.id.iv_close)
    ImageView mClose;

    @BindView(R.id.tv_book_name)
    TextView mBookName;

    @BindView(R.id.ratingbar)
    SimpleRatingBar mRatingbar;

    @BindView(R.id.et_comment_text)
    EditText mCommentText;

    @BindView(R.id.btn_sure)
    BorderTextView mBtnSure;

    public ReadRecordScoreView(Context context) {
        super(context);

        this.mContext = context;

        init();
    }

    public ReadRecordScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;

        init();
    }

    public ReadRecordScoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.mContext = context;

        init();
    }

    /**
     * Attaches the layout as children of this view and binds the annotated fields. Every
     * constructor calls it, so the setters can use the child views right after construction.
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.book_read_record_score_layout, this, true);
        ButterKnife.bind(this, view);
    }

    /**
     * Stores the row position and shows the book name on at most two lines, cut off with a
     * trailing ellipsis.
     */
    public ReadRecordScoreView setData(int position, String success_bookname){
        mItemPositon = position;
        mBookName.setText(success_bookname);
        mBookName.setMaxLines(2);
        mBookName.setEllipsize(TextUtils.TruncateAt.END);
        return this;
    }

    public ReadRecordScoreView setScore(float defaultScore){
        // Scores use twice the star scale, so 7 gives 3.5 stars.
        defaultScore = defaultScore/2;

        mRatingbar.setRating(defaultScore);
        return this;
    }

    /**
     * Moves the cursor to the end of non-empty text so typing continues after it. The selection
     * call is skipped when StringUtils reports the text as empty.
     */
    public ReadRecordScoreView setComment(String commentText){
        mCommentText.setText(commentText);
        if(StringUtils.isNotEmpty(commentText)){
            mCommentText.setSelection(commentText.length());
        }
        return this;
    }

    public ReadRecordScoreView setActionListener(OnReadRecordScoreListener listener){
        mListener = listener;
        return this;
    }


    /**
     * Sends the rating doubled and cast to int, which truncates: 3.5 stars gives 7, and a value of
     * 3.25 would give 6.
     */
    @OnClick(R.id.btn_sure)
    void onSureClick(){
        if(mListener != null){
            mListener.onSure(mItemPositon, (int)(mRatingbar.getRating()*2), mCommentText.getText().toString());
        }
    }

    @OnClick(R.id.iv_close)
    void onCloseClick(){
        if(mListener != null){
            mListener.onClose();
        }
    }

    public interface OnReadRecordScoreListener{
        void onClose();
        void onSure(int itemPosition, int score, String commentText);
    }
}
