/*
 * Builds custom Toasts from a horizontal LinearLayout with an optional 24dp icon and a message, on
 * a background with 24dp rounded corners. Text colour, text size, icon tinting and gravity come
 * from static fields shared by every later toast. Config copies the current values when it is
 * created, changes some of them and writes all four back in apply.
 */
package com.altavio.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toasts with an icon on a rounded, coloured background; their look is set once through Config.
 */
public class Toasty {
    private static int sTextColor = Color.WHITE;
    private static int sTextSize = 16;
    private static boolean sTintIcon = true;
    /**
     * -1 means the toast's default gravity is left in place; see the check before returning.
     */
    private static int sGravity = -1;

    public static Toast custom(Context context, CharSequence message, Drawable icon, int tintColor, int duration,
                               boolean withIcon, boolean shouldTint) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (12 * density);
        layout.setPadding(padding * 2, padding, padding * 2, padding);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(24 * density);
        // shouldTint picks the caller's tintColor for the background; otherwise a fixed dark
        // colour is used.
        background.setColor(shouldTint ? tintColor : Color.parseColor("#353A3E"));
        layout.setBackground(background);
        if (withIcon && icon != null) {
            // mutate gives this drawable its own state, so the SRC_IN filter, which recolours the
            // icon in the text colour, does not spread to other drawables loaded from the same
            // resource.
            if (sTintIcon) icon.mutate().setColorFilter(sTextColor, PorterDuff.Mode.SRC_IN);
            ImageView iconView = new ImageView(context);
            iconView.setImageDrawable(icon);
            int size = (int) (24 * density);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = (int) (8 * density);
            layout.addView(iconView, params);
        }
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(sTextColor);
        // setTextSize with one argument reads the value as sp, so the default 16 means 16sp.
        text.setTextSize(sTextSize);
        layout.addView(text);
        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(duration);
        // Gravity is applied with zero x and y offsets.
        if (sGravity != -1) toast.setGravity(sGravity, 0, 0);
        return toast;
    }

    public static class Config {
        /**
         * Each field starts from the current static value, so apply changes only what the setters
         * touched and leaves the rest as it is.
         */
        private int textColor = sTextColor;
        private int textSize = sTextSize;
        private boolean tintIcon = sTintIcon;
        private int gravity = sGravity;

        public static Config getInstance() {
            return new Config();
        }

        public Config gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Config setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Config setTextSize(int sizeSp) {
            this.textSize = sizeSp;
            return this;
        }

        public Config tintIcon(boolean tintIcon) {
            this.tintIcon = tintIcon;
            return this;
        }

        /**
         * Nothing changes until apply runs; the new values affect toasts built by custom after
         * that, not ones already built.
         */
        public void apply() {
            sTextColor = textColor;
            sTextSize = textSize;
            sTintIcon = tintIcon;
            sGravity = gravity;
        }
    }
}
