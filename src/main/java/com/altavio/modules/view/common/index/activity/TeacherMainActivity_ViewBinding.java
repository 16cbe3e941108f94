package com.altavio.modules.view.common.index.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import com.google.android.material.appbar.AppBarLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flyco.tablayout.CommonTabLayout;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.altavio.R;

/**
 * Binds the activity's views and click handlers to the target. unbind() undoes every assignment
 * made here.
 */
public class TeacherMainActivity_ViewBinding<T extends TeacherMainActivity> implements Unbinder {
  protected T target;

  private View overlyView;

  private View createNoteView;

  private View addGalleryView;

  @UiThread
  public TeacherMainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mAppbarLayout = Utils.findRequiredViewAsType(source, R.id.teacher_appbarlayout, "field 'mAppbarLayout'", AppBarLayout.class);
    target.mTabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabs'", CommonTabLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, com.melsadex.santu.R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mFloatingActionsMenu = Utils.findRequiredViewAsType(source, R.id.multiple_actions, "field 'mFloatingActionsMenu'", FloatingActionsMenu.class);
    // fl_overly is both a field and a click target, so it is looked up once as a plain View and
    // then cast. The View is kept in overlyView so unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.fl_overly, "field 'mOverlyLayout' and method 'overlyClick'");
    target.mOverlyLayout = Utils.castView(view, R.id.fl_overly, "field 'mOverlyLayout'", FrameLayout.class);
    overlyView = view;
    // The debouncing listener suppresses rapid repeated clicks, so a double tap calls overlyClick
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.overlyClick(clickedView);
      }
    });
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    // Only a method is bound here, so no field on the target is set. The view is kept just to
    // clear its listener later.
    view = Utils.findRequiredView(source, R.id.btn_create_note, "method 'createNote'");
    createNoteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.createNote(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.gallery_btn_add, "method 'addGallery'");
    addGalleryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.addGallery(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mAppbarLayout = null;
    target.mTabs = null;
    target.mToolbar = null;
    target.mFloatingActionsMenu = null;
    target.mOverlyLayout = null;
    target.mViewPager = null;

    // The anonymous listeners hold the target, so they are cleared before the view references are
    // dropped.
    overlyView.setOnClickListener(null);
    overlyView = null;
    createNoteView.setOnClickListener(null);
    createNoteView = null;
    addGalleryView.setOnClickListener(null);
    addGalleryView = null;

    // Cleared last, so the null check at the top catches any later call.
    this.target = null;
  }
}
