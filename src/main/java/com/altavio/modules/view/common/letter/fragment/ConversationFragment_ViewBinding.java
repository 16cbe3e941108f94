package com.altavio.modules.view.common.letter.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.modules.view.teacher.school.ui.EmptySchoolView;
import com.altavio.views.CommonEmptyView;

public class ConversationFragment_ViewBinding implements Unbinder {
    private ConversationFragment target;

    private View view2131296544;

    public ConversationFragment_ViewBinding(final ConversationFragment target, View source) {
        this.target = target;

        View view;
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.lv_list, "field 'mRecycleView'", RecyclerView.class);
        target.mEmptyLayout = Utils.findRequiredViewAsType(source, R.id.rl_empty, "field 'mEmptyLayout'", CommonEmptyView.class);
        target.mEmptySchoolView = Utils.findRequiredViewAsType(source, R.id.empty_school, "field 'mEmptySchoolView'", EmptySchoolView.class);
        view = Utils.findRequiredView(source, R.id.btn_search, "field 'mBtnSearch' and method 'searchConversation'");
        target.mBtnSearch = Utils.castView(view, R.id.btn_search, "field 'mBtnSearch'", TextView.class);
        view2131296544 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.searchConversation();
            }
        });
    }

    @Override
    public void unbind() {
        ConversationFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSwipeRefreshLayout = null;
        target.mRecycleView = null;
        target.mEmptyLayout = null;
        target.mEmptySchoolView = null;
        target.mBtnSearch = null;

        view2131296544.setOnClickListener(null);
        view2131296544 = null;
    }
}
