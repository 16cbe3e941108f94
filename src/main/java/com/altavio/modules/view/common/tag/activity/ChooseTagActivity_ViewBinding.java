/*
 * Binds ChooseTagActivity's layout views to its fields and sends two user events back to it. A tap
 * on an item in the tag search result list calls tagClick with the row position, and a tap on the
 * manual-add text calls onAddTagManual. The constructor sets up the base bindings first through
 * super. unbind clears this class's fields and listeners and then calls super.unbind. Each
 * required lookup fails with the quoted field description when its id is missing from the searched
 * view tree.
 */
package com.altavio.modules.view.common.tag.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity_ViewBinding;
import com.altavio.views.tagview.TagContainerLayout;

public class ChooseTagActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
  /**
   * Doubles as the bound marker: it is null after unbind, so a second unbind can be detected.
   */
  private ChooseTagActivity target;

  /**
   * Kept as plain Views so unbind can detach the listeners after the activity's fields have been
   * nulled.
   */
  private View searchTagResultView;
  private View addTagManualView;

  public ChooseTagActivity_ViewBinding(ChooseTagActivity target) {
    // Uses the window's decor view as the root, so every id is searched across the whole activity
    // window.
    this(target, target.getWindow().getDecorView());
  }

  public ChooseTagActivity_ViewBinding(final ChooseTagActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mSlTags = Utils.findRequiredViewAsType(source, R.id.sl_tags, "field 'mSlTags'", ScrollView.class);
    target.mSlSearchTags = Utils.findRequiredViewAsType(source, R.id.sl_search_tag, "field 'mSlSearchTags'", ScrollView.class);
    target.mChoosedTagsGroup = Utils.findRequiredViewAsType(source, R.id.choosed_tags, "field 'mChoosedTagsGroup'", TagContainerLayout.class);
    target.mRecommendTagsGroup = Utils.findRequiredViewAsType(source, R.id.recommend_tags, "field 'mRecommendTagsGroup'", TagContainerLayout.class);
    target.mNoTagChoosedHint = Utils.findRequiredViewAsType(source, R.id.no_tags_hint, "field 'mNoTagChoosedHint'", TextView.class);
    target.mChoosedTagHint = Utils.findRequiredViewAsType(source, R.id.hint_choosed_tag, "field 'mChoosedTagHint'", TextView.class);
    // Looked up once as a plain View and then cast, so the same reference serves the field, the
    // listener and the later unbind.
    View view = Utils.findRequiredView(source, R.id.lv_tag_search_result, "field 'mSearchTagResultListView' and method 'tagClick'");
    target.mSearchTagResultListView = Utils.castView(view, R.id.lv_tag_search_result, "field 'mSearchTagResultListView'", ListView.class);
    searchTagResultView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Only the row position reaches the activity; the parent, row view and row id are dropped.
        target.tagClick(position);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_add_tag_manual, "field 'mAddTagManual' and method 'onAddTagManual'");
    target.mAddTagManual = Utils.castView(view, R.id.tv_add_tag_manual, "field 'mAddTagManual'", TextView.class);
    addTagManualView = view;
    // The debouncing listener collapses a burst of rapid taps, so onAddTagManual does not run
    // several times for one quick sequence.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddTagManual();
      }
    });
    target.mCustomTagsGroup = Utils.findRequiredViewAsType(source, R.id.custom_tags, "field 'mCustomTagsGroup'", TagContainerLayout.class);
    target.mRecentTagsGroup = Utils.findRequiredViewAsType(source, R.id.recent_tags, "field 'mRecentTagsGroup'", TagContainerLayout.class);
    target.mRecentTagsLayout = Utils.findRequiredViewAsType(source, R.id.recent_tags_layout, "field 'mRecentTagsLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ChooseTagActivity target = this.target;
    // Unbinding twice is treated as an error rather than ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSlTags = null;
    target.mSlSearchTags = null;
    target.mChoosedTagsGroup = null;
    target.mRecommendTagsGroup = null;
    target.mNoTagChoosedHint = null;
    target.mChoosedTagHint = null;
    target.mSearchTagResultListView = null;
    target.mAddTagManual = null;
    target.mCustomTagsGroup = null;
    target.mRecentTagsGroup = null;
    target.mRecentTagsLayout = null;

    ((AdapterView<?>) searchTagResultView).setOnItemClickListener(null);
    searchTagResultView = null;
    // Both listeners are anonymous classes that capture the activity, so they are removed here and
    // the views no longer keep it alive.
    addTagManualView.setOnClickListener(null);
    addTagManualView = null;

    // The base bindings are released last, mirroring the constructor, where they were created
    // first.
    super.unbind();
  }
}
