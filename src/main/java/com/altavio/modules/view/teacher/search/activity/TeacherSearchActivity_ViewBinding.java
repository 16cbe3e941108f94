/*
 * Connects TeacherSearchActivity's ten view fields to views in its window and wires two
 * behaviours. Every change to the search box's text reaches searchTextChanged through an
 * after-change watcher, and clicks on the clear icon reach clearText through a debouncing
 * listener. The watcher and the clear icon are kept so unbind can detach them. unbind nulls the
 * fields and may run only once.
 */
package com.altavio.modules.view.teacher.search.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melsadex.santu.R;
import com.altavio.views.AutoNewLineLayout;

/**
 * 老师搜索绑定
 */
public class TeacherSearchActivity_ViewBinding implements Unbinder {
  private TeacherSearchActivity target;

  private View view7f0905da;
  /**
   * Kept so unbind can remove exactly this watcher and no other.
   */
  private TextWatcher view7f0905daTextWatcher;
  private View view7f090338;

  public TeacherSearchActivity_ViewBinding(TeacherSearchActivity target) {
    // The window's decor view is used as the search root, so the binding can only be built after
    // the activity's layout is set.
    this(target, target.getWindow().getDecorView());
  }

  public TeacherSearchActivity_ViewBinding(final TeacherSearchActivity target, View source) {
    this.target = target;

    // toolbar and container resolve through com.melsadex.santu.R, all other ids through com.altavio.R;
    // each must exist in the activity layout or binding throws.
    View view;
    // 导航栏
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // 搜索输入EditText
    view = Utils.findRequiredView(source, com.altavio.R.id.search_et_text, "field 'mSearchEditText' and method 'searchTextChanged'");
    target.mSearchEditText = Utils.castView(view, com.altavio.R.id.search_et_text, "field 'mSearchEditText'", EditText.class);
    view7f0905da = view;
    // Only the after-change callback does work, and it passes the live Editable so
    // searchTextChanged can strip its spans.
    view7f0905daTextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        // This also runs for text set from code, such as clearText, hideSearch and history taps,
        // and not only for typing.
        target.searchTextChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(view7f0905daTextWatcher);
    // 搜索输入LinearLayout
    target.mSearchLayout = Utils.findRequiredViewAsType(source, com.altavio.R.id.search_layout, "field 'mSearchLayout'", LinearLayout.class);
    // 搜索框中清除按钮
    view = Utils.findRequiredView(source, com.altavio.R.id.iv_clear, "field 'mClearImage' and method 'clearText'");
    target.mClearImage = Utils.castView(view, com.altavio.R.id.iv_clear, "field 'mClearImage'", ImageView.class);
    view7f090338 = view;
    // The debouncing listener drops repeated clicks that arrive before it enables itself again on
    // the main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearText();
      }
    });
    // 具体内容
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", FrameLayout.class);
    // 搜索历史和快捷搜索共同的LinearLayout容器
    target.mSearchDateHistoryContainer = Utils.findRequiredViewAsType(source, com.altavio.R.id.search_date_history_container, "field 'mSearchDateHistoryContainer'", LinearLayout.class);
    // 快捷搜索容器
    target.mSearchDateContainer = Utils.findRequiredViewAsType(source, com.altavio.R.id.quick_search_container, "field 'mSearchDateContainer'", LinearLayout.class);
    // 搜索历史容器
    target.mSearchHistoryContainer = Utils.findRequiredViewAsType(source, com.altavio.R.id.search_history_container, "field 'mSearchHistoryContainer'", LinearLayout.class);
    // 搜索历史列表
    target.mSearchHistory = Utils.findRequiredViewAsType(source, com.altavio.R.id.search_history_layout, "field 'mSearchHistory'", AutoNewLineLayout.class);
    // 搜索模板列表
    target.mSearchTemplateLayout = Utils.findRequiredViewAsType(source, com.altavio.R.id.search_record_template_layout, "field 'mSearchTemplateLayout'", AutoNewLineLayout.class);
  }

  @Override
  public void unbind() {
    TeacherSearchActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mSearchEditText = null;
    target.mSearchLayout = null;
    target.mClearImage = null;
    target.mContainer = null;
    target.mSearchDateHistoryContainer = null;
    target.mSearchDateContainer = null;
    target.mSearchHistoryContainer = null;
    target.mSearchHistory = null;
    target.mSearchTemplateLayout = null;

    ((TextView) view7f0905da).removeTextChangedListener(view7f0905daTextWatcher);
    view7f0905daTextWatcher = null;
    view7f0905da = null;
    view7f090338.setOnClickListener(null);
    view7f090338 = null;
  }
}
