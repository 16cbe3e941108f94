/*
 * Shows a toggle button in an action bar menu and reports each toggle to a listener.
 * onCreateActionView inflates the button layout and styles it for the current state. It also sets
 * a click handler on the surrounding container that flips mIsChecked, restyles the button and
 * notifies mListener. toggleButtonBackground picks one of two drawable and text color pairs from
 * the checked state and the color mode, and COLOR_WHITE reverses the pairing that COLOR_BASECOLOR
 * uses. The setters may run before the view exists, and until then they only store values.
 */
package com.altavio.modules.view.common.index.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ActionProvider;

import com.altavio.R;

public class SwitchButtonActionProvider extends ActionProvider {

    public static final int COLOR_BASECOLOR = 0;
    public static final int COLOR_WHITE = 1;
    /**
     * Starts checked, so the first click reports false to the listener.
     */
    boolean mIsChecked = true;
    OnSwitchButtonClickedListener mListener;
    RelativeLayout container;
    TextView button;
    /**
     * Read only when the button is restyled, so a change shows on the next onCreateActionView,
     * setIsChecked or click, not at once.
     */
    private int mBackGroundColor = COLOR_BASECOLOR;

    /**
     * Creates a new instance.
     *
     * @param context Context for accessing resources.
     */
    public SwitchButtonActionProvider(Context context) {
        super(context);
    }

    public void setIsChecked(boolean isChecked) {
        mIsChecked = isChecked;
        // button is null until onCreateActionView runs; before that only the flag is stored, and
        // the view picks it up when it is built.
        if (button != null) {
            toggleButtonBackground();
            button.postInvalidate();
        }
    }

    public void setBackGroundColor(int backGroundColor) {
        this.mBackGroundColor = backGroundColor;
    }

    public void setListener(OnSwitchButtonClickedListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateActionView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.menu_switch_button, null, false);
        button = view.findViewById(R.id.button);
        container = view.findViewById(com.melsadex.santu.R.id.container);
        // Applies the current state before any click, so a state set earlier through setIsChecked
        // is shown as soon as the view exists.
        toggleButtonBackground();

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the state before restyling and notifying, so the listener receives the new
                // state; from checked, a click sends false.
                mIsChecked = !mIsChecked;
                toggleButtonBackground();

                if (mListener != null) {
                    mListener.onSwitchButtonClicked(mIsChecked);
                }

                if (button != null) {
                    button.postInvalidate();
                }
            }
        });
        return view;
    }

    /**
     * Needs button to be non-null, so callers run it only after onCreateActionView. A mode other
     * than the two constants leaves the button as it is. Example: COLOR_WHITE with checked true
     * gives the unselected drawable and white text, the same look COLOR_BASECOLOR uses for
     * unchecked.
     */
    private void toggleButtonBackground() {
        if (mBackGroundColor == COLOR_BASECOLOR) {
            if (mIsChecked) {
                button.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_menu_bg_selected));
                button.setTextColor(ContextCompat.getColor(getContext(), R.color.baseColor));
            } else {
                button.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_menu_bg_unselected));
                button.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            }
        } else if (mBackGroundColor == COLOR_WHITE) {
            if (mIsChecked) {
                button.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_menu_bg_unselected));
                button.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            } else {
                button.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.shape_menu_bg_selected));
                button.setTextColor(ContextCompat.getColor(getContext(), R.color.baseColor));
            }
        }
    }

    public interface OnSwitchButtonClickedListener {
        void onSwitchButtonClicked(boolean checked);
    }
}
