/*
 * A FrameLayout that inflates the empty-school layout into itself in every constructor and binds
 * its children, then lets the caller switch between a plain no-school page, the same page with a
 * pending-approval hint, and hidden. The join button opens SchoolJoinActivity directly from the
 * stored context. The refresh control is passed on to whatever listener was set with setListener
 * and does nothing while none is set.
 */
package com.altavio.modules.view.teacher.school.ui;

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
import com.altavio.modules.view.teacher.school.activity.SchoolJoinActivity;
import com.altavio.views.BorderTextView;
import com.altavio.views.ImageBehindTextLayout;

/**
 * A view shown when the teacher has no school
 */

public class EmptySchoolView extends FrameLayout {

    /**
     * Context given to the constructor, kept so the join button can start an activity from it.
     */
    Context mContext;
    /**
     * Stays null until setListener is called; refresh checks for null, so taps before then are
     * ignored.
     */
    OnEmptySchoolRefreshListener mListener;

    @BindView(R.id.btn_add_school)
    BorderTextView mBtnJoinSchool;
    @BindView(R.id.hint_wait_approval)
    ImageBehindTextLayout mWaitApprovalContainer;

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
        this.mListener = listener;
    }

    @OnClick(R.id.btn_add_school)
    void onAddButtonClick() {
        mContext.startActivity(new Intent(mContext, SchoolJoinActivity.class));
    }

    @OnClick(R.id.refresh)
    void refresh() {
        if (mListener != null) {
            mListener.onEmptySchoolRefresh();
        }
    }

    /**
     * 初始化，添加子VIEW，绑定ButterKnife
     */
    private void init() {
        // Inflated with a null parent and then added, so the root gets this FrameLayout's default
        // layout params and not the ones declared in the layout file.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.school_empty_layout, null);
        // This view is the target and the inflated tree is the source, so the fields and click
        // handlers exist once a constructor returns; show and showWithApprovalHint would fail on a
        // null mWaitApprovalContainer without this step.
        ButterKnife.bind(this, view);
        addView(view);
    }

    /**
     * 显示没有学校的提示页面
     */
    public void show() {
        // The hint is hidden each time, so a page first opened with showWithApprovalHint does not
        // keep the hint when shown again through show.
        mWaitApprovalContainer.setVisibility(View.GONE);
        this.setVisibility(View.VISIBLE);
    }

    /**
     * 显示有申请待审批学校的提示页面
     */
    public void showWithApprovalHint() {
        mWaitApprovalContainer.setVisibility(View.VISIBLE);
        this.setVisibility(View.VISIBLE);
    }

    /**
     * 关闭
     */
    public void hide() {
        // Only the outer view is hidden; the hint keeps its state until the next show call sets it
        // again.
        this.setVisibility(View.GONE);
    }

    /**
     * 空学校页面刷新监听
     */
    public interface OnEmptySchoolRefreshListener {
        void onEmptySchoolRefresh();
    }
}
