/*
 * Adds long-press selection to one TextView by reusing a single background-colour span over
 * [mStart, mEnd) and placing three PopupWindows in the TextView's window. A long press calls show,
 * which sets the initial range, builds the action menu and creates both handles; then placeHandles
 * puts the handles at the range ends. Dragging a handle keeps the other end fixed and calls
 * select, which moves the span and the handles together. A tap, or any action except select all,
 * calls hide, which dismisses every popup and removes the span; destroy also detaches the
 * listeners from the TextView.
 */
package com.altavio.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altavio.R;

/**
 * Text selection on a TextView: a long press selects (all of) the text, shows a menu above it
 * (copy, translate, select all, view original, as built) and two handles that move the selection
 * ends. A tap on the text or an action closes it.
 */
public class SelectableTextHelper {

    public interface OnSelectListener {
        void onTextSelected(CharSequence content);

        void onTextTranslate(CharSequence content);

        void onTextViewOriginal();

        void onSelectViewShow();
    }

    private final Builder mBuilder;
    private final TextView mTextView;
    /**
     * A single span instance is kept so that setSpan moves it to a new range instead of stacking
     * highlights, and hide can remove it by reference.
     */
    private final BackgroundColorSpan mSpan;
    private OnSelectListener mListener;
    private PopupWindow mMenu;
    private PopupWindow mStartHandle;
    private PopupWindow mEndHandle;
    private int mStart;
    private int mEnd;

    private SelectableTextHelper(Builder builder) {
        mBuilder = builder;
        mTextView = builder.textView;
        mSpan = new BackgroundColorSpan(builder.selectedColor);
        // Re-setting the text as SPANNABLE makes getText return a Spannable, so select can attach
        // the highlight span.
        mTextView.setText(mTextView.getText(), TextView.BufferType.SPANNABLE);
        mTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                show();
                return true;
            }
        });
        mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    public void setSelectListener(OnSelectListener listener) {
        mListener = listener;
    }

    public void destroy() {
        hide();
        mListener = null;
        mTextView.setOnLongClickListener(null);
        mTextView.setOnClickListener(null);
    }

    private void show() {
        // With selectAllOnShow off, the initial range is just the first character; on empty text
        // both ends are 0. For example, "Hello" gives 0..5 with the option on and 0..1 with it
        // off. The handles do not exist yet on a first show, so placeHandles inside select skips
        // them.
        select(0, mBuilder.selectAllOnShow ? mTextView.getText().length() : Math.min(1, mTextView.getText().length()));
        Context context = mTextView.getContext();
        LinearLayout menu = new LinearLayout(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#CC000000"));
        background.setCornerRadius(dp(4));
        menu.setBackground(background);
        if (mBuilder.showCopy) addAction(menu, context.getString(android.R.string.copy), new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) mTextView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // selected() returns a String copy, so the clipboard gets plain text without the
                // highlight span.
                clipboard.setPrimaryClip(ClipData.newPlainText(selected(), selected()));
                if (mListener != null) mListener.onTextSelected(selected());
                hide();
            }
        });
        if (mBuilder.showTranslate) addAction(menu, context.getString(R.string.selectable_text_translate), new Runnable() {
            @Override
            public void run() {
                if (mListener != null) mListener.onTextTranslate(selected());
                hide();
            }
        });
        if (mBuilder.showSelectAll) addAction(menu, context.getString(android.R.string.selectAll), new Runnable() {
            @Override
            public void run() {
                // Select all keeps the menu open and only widens the range; select also moves the
                // handles.
                select(0, mTextView.getText().length());
            }
        });
        if (mBuilder.viewOriginal) addAction(menu, context.getString(R.string.selectable_text_view_original), new Runnable() {
            @Override
            public void run() {
                if (mListener != null) mListener.onTextViewOriginal();
                hide();
            }
        });
        // Any menu from an earlier long press is dismissed first, so repeated long presses do not
        // stack menus.
        dismiss(mMenu);
        mMenu = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mMenu.setClippingEnabled(false);
        int[] location = new int[2];
        mTextView.getLocationInWindow(location);
        // The menu sits 48dp above the TextView's top edge in window coordinates, clamped at 0.
        // For example, a view at y=30 with a density of 2 gives max(0, 30-96) = 0.
        mMenu.showAtLocation(mTextView, Gravity.NO_GRAVITY, location[0], Math.max(0, location[1] - (int) dp(48)));
        mStartHandle = handle(mStartHandle, true);
        mEndHandle = handle(mEndHandle, false);
        // Now that both handles exist, they are shown at the selection ends.
        placeHandles();
        if (mListener != null) mListener.onSelectViewShow();
    }

    private void hide() {
        dismiss(mMenu);
        dismiss(mStartHandle);
        dismiss(mEndHandle);
        // The fields are nulled so that placeHandles, which skips null handles, does nothing until
        // the next show.
        mMenu = mStartHandle = mEndHandle = null;
        if (mTextView.getText() instanceof Spannable) ((Spannable) mTextView.getText()).removeSpan(mSpan);
    }

    private void select(int start, int end) {
        // Ordering the two ends lets a dragged handle cross the fixed one. For example, select(7,
        // 3) stores 3..7.
        mStart = Math.min(start, end);
        mEnd = Math.max(start, end);
        if (mTextView.getText() instanceof Spannable) {
            ((Spannable) mTextView.getText()).setSpan(mSpan, mStart, mEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        placeHandles();
    }

    private CharSequence selected() {
        return mTextView.getText().subSequence(mStart, mEnd).toString();
    }

    private void addAction(LinearLayout menu, String label, final Runnable action) {
        TextView item = new TextView(menu.getContext());
        item.setText(label);
        item.setTextColor(Color.WHITE);
        int padding = (int) dp(10);
        item.setPadding(padding, padding, padding, padding);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.run();
            }
        });
        menu.addView(item);
    }

    /**
     * Each call dismisses the old popup and builds a new circular handle sized in dp from the
     * Builder. The popup is not shown here; placeHandles shows it the first time it runs.
     */
    private PopupWindow handle(PopupWindow old, final boolean start) {
        dismiss(old);
        int size = (int) dp(mBuilder.cursorHandleSizeInDp);
        View view = new View(mTextView.getContext());
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(mBuilder.cursorHandleColor);
        view.setBackground(circle);
        view.setOnTouchListener(new View.OnTouchListener() {
            private int anchor;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On touch-down the handle fixes the opposite end as the anchor; a start handle
                // keeps mEnd, an end handle keeps mStart.
                if (event.getAction() == MotionEvent.ACTION_DOWN) anchor = start ? mEnd : mStart;
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    int[] location = new int[2];
                    mTextView.getLocationOnScreen(location);
                    // Raw screen coordinates minus the view's screen location give view-local
                    // coordinates, shifted 8dp up, which getOffsetForPosition maps to a character
                    // offset.
                    int offset = mTextView.getOffsetForPosition(event.getRawX() - location[0], event.getRawY() - location[1] - dp(8));
                    select(anchor, offset);
                }
                return true;
            }
        });
        PopupWindow window = new PopupWindow(view, size, size);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setClippingEnabled(false);
        return window;
    }

    private void placeHandles() {
        Layout layout = mTextView.getLayout();
        // Before the TextView is laid out there is no Layout to measure offsets with, so the
        // handles are not placed.
        if (layout == null) return;
        int[] location = new int[2];
        mTextView.getLocationInWindow(location);
        PopupWindow[] handles = {mStartHandle, mEndHandle};
        int[] offsets = {mStart, mEnd};
        for (int i = 0; i < 2; i++) {
            if (handles[i] == null) continue;
            int line = layout.getLineForOffset(offsets[i]);
            // The handle is centred horizontally on the offset's caret position and hangs below
            // the bottom of that offset's line, both measured from the view's window position plus
            // its padding.
            int x = location[0] + mTextView.getPaddingLeft() + (int) layout.getPrimaryHorizontal(offsets[i]) - handles[i].getWidth() / 2;
            int y = location[1] + mTextView.getPaddingTop() + layout.getLineBottom(line);
            // A visible handle is moved with update, keeping its size (-1, -1); a hidden one is
            // shown for the first time.
            if (handles[i].isShowing()) handles[i].update(x, y, -1, -1);
            else handles[i].showAtLocation(mTextView, Gravity.NO_GRAVITY, x, y);
        }
    }

    private static void dismiss(PopupWindow window) {
        if (window != null && window.isShowing()) window.dismiss();
    }

    private float dp(float value) {
        // Converts dp to pixels using the display density of the TextView's resources.
        return value * mTextView.getResources().getDisplayMetrics().density;
    }

    public static class Builder {
        private final TextView textView;
        private int selectedColor = Color.parseColor("#AFE1F4");
        private int cursorHandleColor = Color.parseColor("#0D7AFF");
        private float cursorHandleSizeInDp = 24;
        /**
         * By default only Copy appears in the menu; the other actions and select-all-on-show are
         * off until enabled.
         */
        private boolean showCopy = true;
        private boolean showTranslate;
        private boolean showSelectAll;
        private boolean selectAllOnShow;
        private boolean viewOriginal;

        public Builder(TextView textView) {
            this.textView = textView;
        }

        public Builder setSelectedColor(int color) {
            selectedColor = color;
            return this;
        }

        public Builder setCursorHandleColor(int color) {
            cursorHandleColor = color;
            return this;
        }

        public Builder setCursorHandleSizeInDp(float size) {
            cursorHandleSizeInDp = size;
            return this;
        }

        public Builder showCopy(boolean show) {
            showCopy = show;
            return this;
        }

        public Builder showTranslate(boolean show) {
            showTranslate = show;
            return this;
        }

        public Builder showSelectAll(boolean show) {
            showSelectAll = show;
            return this;
        }

        public Builder isSelectAllOnShow(boolean selectAll) {
            selectAllOnShow = selectAll;
            return this;
        }

        public Builder isViewOrginal(boolean show) {
            viewOriginal = show;
            return this;
        }

        public SelectableTextHelper build() {
            return new SelectableTextHelper(this);
        }
    }
}
