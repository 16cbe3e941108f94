// Stand-in for AndroidTagView: lays its tags out in wrapping rows.
package co.lujun.androidtagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TagContainerLayout extends ViewGroup {
    private final List<String> mTags = new ArrayList<>();
    private final int mSpacing;
    private TagView.OnTagClickListener mListener;
    private boolean mClickable = true;
    private int mTagBackgroundColor = 0xFFEEEEEE, mTagTextColor = 0xFF666666;

    public TagContainerLayout(Context context) {
        this(context, null);
    }

    /**
     * XML attributes go only to the ViewGroup here: this stub reads none of its own from them,
     * unlike AndroidTagView, which takes its tag colours, spacing and sizes from its layout
     * attributes, so spacing is a fixed 5dp and colours come only from the setters.
     */
    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpacing = (int) (5 * context.getResources().getDisplayMetrics().density);
    }

    public void setTags(List<String> tags) {
        removeAllTags();
        if (tags == null) return;
        for (String tag : tags) addTag(tag, mTags.size());
    }

    public List<String> getTags() {
        return new ArrayList<>(mTags);
    }

    public void addTag(String text, int position) {
        if (position < 0 || position > mTags.size()) {
            throw new RuntimeException("Illegal position!");
        }
        TagView tagView = new TagView(getContext(), text);
        tagView.setTagBackgroundColor(mTagBackgroundColor);
        tagView.setTagTextColor(mTagTextColor);
        tagView.setIsViewClickable(mClickable);
        tagView.setOnTagClickListener(mListener);
        mTags.add(position, text);
        addView(tagView, position);
    }

    public void removeTag(int position) {
        if (position < 0 || position >= mTags.size()) {
            throw new RuntimeException("Illegal position!");
        }
        mTags.remove(position);
        removeViewAt(position);
    }

    public void removeAllTags() {
        mTags.clear();
        removeAllViews();
    }

    public TagView getTagView(int position) {
        if (position < 0 || position >= mTags.size()) {
            throw new RuntimeException("Illegal position!");
        }
        return (TagView) getChildAt(position);
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        mListener = listener;
        for (int i = 0; i < getChildCount(); i++) ((TagView) getChildAt(i)).setOnTagClickListener(listener);
    }

    public void setIsTagViewClickable(boolean clickable) {
        mClickable = clickable;
        for (int i = 0; i < getChildCount(); i++) ((TagView) getChildAt(i)).setIsViewClickable(clickable);
    }

    public void setTagBackgroundColor(int color) {
        mTagBackgroundColor = color;
    }

    public void setTagTextColor(int color) {
        mTagTextColor = color;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = Math.min(child.getMeasuredWidth(), maxWidth);
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + mSpacing;
                rowHeight = 0;
            }
            x += w + mSpacing;
            widest = Math.max(widest, x - mSpacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = Math.min(child.getMeasuredWidth(), maxRight - getPaddingLeft());
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + mSpacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + child.getMeasuredHeight());
            x += w + mSpacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
