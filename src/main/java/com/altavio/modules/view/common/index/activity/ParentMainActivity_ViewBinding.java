/*
 * Binds a ParentMainActivity's view fields and click handlers to views found under a root view,
 * then undoes that binding on request. The constructor looks up each required view by resource id,
 * assigns five target fields and attaches debouncing click listeners that forward to the
 * activity's methods. The five clicked views are also kept in this object's fields. unbind can
 * succeed only once after construction: it clears the target fields, removes each listener and
 * drops the stored views.
 */
package com.altavio.modules.view.common.index.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flyco.tablayout.CommonTabLayout;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.altavio.R;
import com.altavio.views.CustomViewPager;

public class ParentMainActivity_ViewBinding implements Unbinder {
  private ParentMainActivity target;

  /**
   * Keeps the overlay view so unbind can remove its click listener; the other four view fields do
   * the same for their buttons.
   */
  private View view2131624310;

  private View view2131624302;

  private View view2131624303;

  private View view2131624300;

  private View view2131624307;

  /**
   * Uses the window's decor view as the search root, so every id resolves against the whole
   * activity layout.
   */
  public ParentMainActivity_ViewBinding(ParentMainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ParentMainActivity_ViewBinding(final ParentMainActivity target, View source) {
    this.target = target;

    View view;
    target.mTabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabs'", CommonTabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", CustomViewPager.class);
    target.mFloatingActionsMenu = Utils.findRequiredViewAsType(source, R.id.multiple_actions, "field 'mFloatingActionsMenu'", FloatingActionsMenu.class);
    // One lookup serves both the mOverlyLayout field and the overlyClick handler; castView then
    // checks that the view is a FrameLayout.
    view = Utils.findRequiredView(source, R.id.story_all_fl_overly, "field 'mOverlyLayout' and method 'overlyClick'");
    target.mOverlyLayout = Utils.castView(view, R.id.story_all_fl_overly, "field 'mOverlyLayout'", FrameLayout.class);
    view2131624310 = view;
    // The debouncing listener keeps rapid repeat taps from running the handler twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.overlyClick(p0);
      }
    });
    target.mOverlyLayoutAboveAll = Utils.findRequiredViewAsType(source, R.id.fl_overly_above_all, "field 'mOverlyLayoutAboveAll'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.story_all_btn_create_note, "method 'createStory'");
    view2131624303 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createStory(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.story_all_btn_invite_guadian, "method 'inviteGuadian'");
    view2131624302 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.inviteGuadian(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.gallery_btn_add, "method 'addGallery'");
    view2131624307 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addGallery(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.book_btn_add, "method 'addBook'");
    view2131624300 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addBook(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ParentMainActivity target = this.target;
    // A second call throws, because the first call sets target to null before clearing anything.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabs = null;
    target.mViewPager = null;
    target.mFloatingActionsMenu = null;
    target.mOverlyLayout = null;
    target.mOverlyLayoutAboveAll = null;

    // Removing each listener releases its captured reference to target, so these views no longer
    // hold the activity.
    view2131624310.setOnClickListener(null);
    view2131624310 = null;
    view2131624303.setOnClickListener(null);
    view2131624303 = null;
    view2131624302.setOnClickListener(null);
    view2131624302 = null;
    view2131624307.setOnClickListener(null);
    view2131624307 = null;
    view2131624300.setOnClickListener(null);
    view2131624300 = null;
  }
}
