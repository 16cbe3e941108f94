// Stand-in for AndroidTagView: one rounded tag with an optional cross at its end.
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TagView extends TextView {
    private final String mText;
    private final GradientDrawable mBackground = new GradientDrawable();
    private boolean mEnableCross;
    private boolean mClickable = true;
    private float mTouchX;
    private OnTagClickListener mListener;

    public TagView(Context context, String text) {
        super(context);
        mText = text;
        float density = context.getResources().getDisplayMetrics().density;
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setPadding((int) (10 * density), (int) (4 * density), (int) (10 * density), (int) (4 * density));
        mBackground.setCornerRadius(15 * density);
        mBackground.setColor(0xFFEEEEEE);
        setBackground(mBackground);
        setTextColor(0xFF666666);
        setText(text);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mClickable || mListener == null) return;
                int position = position();
                // The library draws its cross itself. Here the cross is a × sign added to the
                // text, and a tap counts as on it when it lands within twice the width of " ×" to
                // the left of the right padding.
                if (mEnableCross && mTouchX > getWidth() - getPaddingRight() - getPaint().measureText(" \u00d7") * 2) {
                    mListener.onTagCrossClick(position);
                } else {
                    mListener.onTagClick(position, mText);
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!mClickable || mListener == null) return false;
                mListener.onTagLongClick(position(), mText);
                return true;
            }
        });
    }

    private int position() {
        ViewGroup parent = (ViewGroup) getParent();
        return parent == null ? -1 : parent.indexOfChild(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mTouchX = event.getX();
        return super.onTouchEvent(event);
    }

    public void setEnableCross(boolean enableCross) {
        mEnableCross = enableCross;
        setText(enableCross ? mText + "  \u00d7" : mText);
    }

    public void setTagBackgroundColor(int color) {
        mBackground.setColor(color);
        invalidate();
    }

    public void setTagTextColor(int color) {
        setTextColor(color);
    }

    void setIsViewClickable(boolean clickable) {
        mClickable = clickable;
    }

    void setOnTagClickListener(OnTagClickListener listener) {
        mListener = listener;
    }

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onTagCrossClick(int position);
    }
}
