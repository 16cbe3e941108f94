// Stand-in for NewbieGuide: a layout placed beside a highlight (left, top, right or bottom of it).
package com.app.hubert.guide.model;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.core.Controller;

public class RelativeGuide {
    public static class MarginInfo {
        public int leftMargin;
        public int topMargin;
        public int rightMargin;
        public int bottomMargin;
        public int gravity;
    }

    public HighLight highLight;
    public int layout;
    public int gravity;
    public int padding;

    public RelativeGuide(int layout, int gravity) {
        this(layout, gravity, 0);
    }

    public RelativeGuide(int layout, int gravity, int padding) {
        this.layout = layout;
        this.gravity = gravity;
        this.padding = padding;
    }

    public final View getGuideLayout(ViewGroup parent, int width, int height, Controller controller) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        onLayoutInflated(view, controller);
        android.graphics.RectF rect = highLight.getRectF(parent);
        MarginInfo margin = new MarginInfo();
        switch (gravity) {
            case Gravity.LEFT:
                margin.gravity = Gravity.END;
                margin.rightMargin = (int) (width - rect.left + padding);
                margin.topMargin = (int) rect.top;
                break;
            case Gravity.TOP:
                margin.gravity = Gravity.BOTTOM;
                margin.bottomMargin = (int) (height - rect.top + padding);
                margin.leftMargin = (int) rect.left;
                break;
            case Gravity.RIGHT:
                margin.leftMargin = (int) (rect.right + padding);
                margin.topMargin = (int) rect.top;
                break;
            default:
                margin.topMargin = (int) (rect.bottom + padding);
                margin.leftMargin = (int) rect.left;
                break;
        }
        offsetMargin(margin, parent, view);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                view.getLayoutParams() != null ? view.getLayoutParams().width : ViewGroup.LayoutParams.WRAP_CONTENT,
                view.getLayoutParams() != null ? view.getLayoutParams().height : ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = margin.gravity;
        lp.setMargins(margin.leftMargin, margin.topMargin, margin.rightMargin, margin.bottomMargin);
        view.setLayoutParams(lp);
        return view;
    }

    protected void offsetMargin(MarginInfo marginInfo, ViewGroup viewGroup, View view) {
    }

    protected void onLayoutInflated(View view, Controller controller) {
    }
}
