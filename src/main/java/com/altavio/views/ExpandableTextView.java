/*
 * A vertical LinearLayout that holds a link-aware text view and a toggle button aligned to the end
 * below it. Setting text or clicking the toggle raises mRelayout. The next onMeasure then measures
 * the text without a line cap and, only when it runs past six lines, caps it (if collapsed) and
 * shows the arrow. For reused list rows, the array-taking setText reads and writes the row's flag
 * by position, and clicks write back to the same array.
 */
package com.altavio.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altavio.views.hyperlink.UrlLinkTextView;

/**
 * Text cut to a few lines with an arrow that expands and collapses it. The collapsed state of a
 * list row is kept in the SparseBooleanArray given with its text.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    public interface OnExpandStateChangeListener {
        void onExpandStateChanged(TextView textView, boolean isExpanded);
    }

    private static final int MAX_COLLAPSED_LINES = 6;

    private final UrlLinkTextView mTextView;
    private final ImageButton mToggle;
    private boolean mCollapsed = true;
    /**
     * Set by setText and onClick; tells the next onMeasure to recompute the line cap and the
     * toggle.
     */
    private boolean mRelayout;
    /**
     * Stays null when text comes only through the one-argument setText, so clicks are then not
     * recorded anywhere.
     */
    private SparseBooleanArray mCollapsedStatus;
    private int mPosition;
    private OnExpandStateChangeListener mListener;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTextView = new UrlLinkTextView(context);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mTextView.setTextColor(Color.parseColor("#212121"));
        addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mToggle = new ImageButton(context);
        mToggle.setBackground(null);
        mToggle.setOnClickListener(this);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.END;
        addView(mToggle, lp);
    }

    public UrlLinkTextView getTextView() {
        return mTextView;
    }

    public CharSequence getText() {
        return mTextView.getText();
    }

    public void setText(CharSequence text) {
        mRelayout = true;
        mTextView.setUrlText(text);
        requestLayout();
    }

    public void setText(CharSequence text, SparseBooleanArray collapsedStatus, int position) {
        // A position with no stored entry defaults to collapsed.
        setText(text, collapsedStatus, position, collapsedStatus.get(position, true));
    }

    public void setText(CharSequence text, SparseBooleanArray collapsedStatus, int position, boolean collapsed) {
        mCollapsedStatus = collapsedStatus;
        mPosition = position;
        mCollapsed = collapsed;
        // The value is written back even when it was read from the array, so an entry exists
        // afterwards.
        collapsedStatus.put(position, collapsed);
        setText(text);
    }

    public void setOnExpandStateChangeListener(OnExpandStateChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        mCollapsed = !mCollapsed;
        if (mCollapsedStatus != null) {
            mCollapsedStatus.put(mPosition, mCollapsed);
        }
        mRelayout = true;
        requestLayout();
        if (mListener != null) {
            // The listener receives the expanded state, which is the inverse of mCollapsed.
            mListener.onExpandStateChanged(mTextView, !mCollapsed);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no pending change, measures normally and keeps the current line cap and toggle
        // visibility.
        if (!mRelayout || getVisibility() == GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Cleared first, so later measure passes reuse this outcome until the text or the state
        // changes.
        mRelayout = false;
        mToggle.setVisibility(GONE);
        // Hiding the toggle and lifting the cap lets getLineCount report the full text; with an
        // earlier collapsed cap still in place, the count could never exceed six.
        mTextView.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // At six lines or fewer the whole text shows and the toggle stays gone.
        if (mTextView.getLineCount() <= MAX_COLLAPSED_LINES) {
            return;
        }
        if (mCollapsed) {
            mTextView.setMaxLines(MAX_COLLAPSED_LINES);
        }
        mToggle.setImageResource(mCollapsed ? android.R.drawable.arrow_down_float : android.R.drawable.arrow_up_float);
        mToggle.setVisibility(VISIBLE);
        // Measures again, because the line cap and toggle visibility changed after the first pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
