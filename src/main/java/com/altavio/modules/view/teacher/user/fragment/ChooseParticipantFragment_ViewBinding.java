/*
 * Connects the fragment's four view fields to views found by id in the inflated layout, and clears
 * those fields again on unbind. The constructor stops with an error if a required view is missing
 * or has the wrong type. unbind may run only once per binding.
 */
package com.altavio.modules.view.teacher.user.fragment;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.views.CommonEmptyView;

public class ChooseParticipantFragment_ViewBinding implements Unbinder {
	private ChooseParticipantFragment target;

	public ChooseParticipantFragment_ViewBinding(ChooseParticipantFragment target, View source) {
		this.target = target;

		target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", CommonEmptyView.class);
		target.mContainerLayout = Utils.findRequiredViewAsType(source, R.id.ll_container, "field 'mContainerLayout'", LinearLayout.class);
		target.mStudentGroupGridView = Utils.findRequiredViewAsType(source, R.id.gv_student_group, "field 'mStudentGroupGridView'", GridView.class);
		target.mStudentGridView = Utils.findRequiredViewAsType(source, R.id.gv_student, "field 'mStudentGridView'", GridView.class);
	}

	@Override
	public void unbind() {
		ChooseParticipantFragment target = this.target;
		// target is set to null after the first unbind, so a second call throws instead of
		// clearing the fields twice.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// Clearing the fields drops the fragment's references to views of a layout that is no
		// longer in use.
		target.mEmptyView = null;
		target.mContainerLayout = null;
		target.mStudentGroupGridView = null;
		target.mStudentGridView = null;
	}
}
