/*
 * A frame that stands in for the feed when the user has no school. It inflates its layout, binds
 * the approval hint and the add-school button into its fields, and offers two actions: the add
 * button starts AddSchoolActivity from the stored context, while the refresh control is passed to
 * an optional listener set by the host. The host switches the whole view and the hint with show,
 * showWithApprovalHint and hide.
 */
package com.altavio.modules.view.teacher.feed.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.altavio.R;
import com.altavio.modules.view.common.more.activity.AddSchoolActivity;
import com.altavio.views.BorderTextView;
import com.altavio.views.ImageBehindTextLayout;

public class EmptySchoolView extends FrameLayout{
    /**
     * Context given to whichever constructor ran; it is used to build and start the add-school
     * intent.
     */
    Context mContext;
    /**
     * Optional; refresh clicks are dropped while it is null.
     */
    OnEmptySchoolRefreshListener mListener;

    @BindView(R.id.hint_wait_approval)
    ImageBehindTextLayout mWaitApprovalContainer;
    @BindView(R.id.btn_add_school)
    BorderTextView mBtnJoinSchool;

    public EmptySchoolView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public EmptySchoolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public EmptySchoolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    public void setListener(OnEmptySchoolRefreshListener listener) {
        mListener = listener;
    }

    @OnClick(R.id.btn_add_school)
    void onAddButtonClick() {
        Intent intent = new Intent(mContext, AddSchoolActivity.class);
        mContext.startActivity(intent);
    }

    @OnClick(R.id.refresh)
    void refresh() {
        if (mListener != null) {
            mListener.onEmptySchoolRefresh();
        }
    }

    /**
     * Every constructor calls this. It inflates without a parent, binds this view's annotated
     * fields and click handlers against the inflated tree, and then attaches that tree as a child.
     */
    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.school_empty_layout, null);
        ButterKnife.bind(this, view);
        addView(view);
    }

    /**
     * Hides the approval hint first, so a hint left visible by showWithApprovalHint does not carry
     * over.
     */
    public void show() {
        mWaitApprovalContainer.setVisibility(GONE);
        setVisibility(VISIBLE);
    }

    public void showWithApprovalHint() {
        mWaitApprovalContainer.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public interface OnEmptySchoolRefreshListener {
        void onEmptySchoolRefresh();
    }
}
