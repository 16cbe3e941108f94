/*
 * Binds the swipe layout, list, empty view and empty-school view into the received-bulletin
 * fragment's fields, failing if any is missing from the layout. unbind nulls all four fields and
 * may run only once, so later fragment code must check these views for null.
 */
package com.altavio.modules.view.common.bulletin.fragment;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.modules.view.teacher.feed.ui.EmptySchoolView;
import com.altavio.views.CommonEmptyView;

public class BulletinHasBeenReceiveFragment_ViewBinding<T extends BulletinHasBeenReceiveFragment> implements Unbinder {
	protected T target;


	@UiThread
	public BulletinHasBeenReceiveFragment_ViewBinding(T target, View source) {
		this.target = target;

		// findRequiredViewAsType throws if the id is absent or the view has another type, using
		// the quoted name in the message.
		target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
		target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.lv_list, "field 'mRecycleView'", RecyclerView.class);
		target.mEmptyLayout = Utils.findRequiredViewAsType(source, R.id.rl_empty, "field 'mEmptyLayout'", CommonEmptyView.class);
		target.mEmptySchoolView = Utils.findRequiredViewAsType(source, R.id.empty_school, "field 'mEmptySchoolView'", EmptySchoolView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		// A second call fails here since target has already been cleared.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		// Nulling these fields is what lets the null checks in stopLoad and showEmptySchool skip
		// the views after unbinding.
		target.mSwipeRefreshLayout = null;
		target.mRecycleView = null;
		target.mEmptyLayout = null;
		target.mEmptySchoolView = null;

		this.target = null;
	}
}
