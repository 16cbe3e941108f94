/*
 * Wires BulletinCreateForParentActivity's fields and callbacks to its views. It looks up the tag
 * container, the title and content EditTexts and the add-contact button. It attaches a TextWatcher
 * that forwards to afterTextChanged and a click listener that forwards to addConstantClick. unbind
 * undoes all of this and may run only once after the constructor; a second call throws
 * IllegalStateException.
 */
package com.altavio.modules.view.common.bulletin.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melsadex.santu.R;
import com.altavio.base.BaseHeadActivity_ViewBinding;
import com.altavio.views.tagview.TagContainerLayout;

public class BulletinCreateForParentActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
  private BulletinCreateForParentActivity target;

  private TextWatcher contentTextWatcher;
  private View contentView;
  private View addContactView;

  public BulletinCreateForParentActivity_ViewBinding(BulletinCreateForParentActivity target) {
    // Without an explicit root view, views are searched under the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public BulletinCreateForParentActivity_ViewBinding(final BulletinCreateForParentActivity target,
                                                     View source) {
    super(target, source);

    this.target = target;

    // The findRequired calls throw if an id is missing from the layout, so a renamed id fails at
    // bind time instead of leaving a null field.
    target.mContactTag = Utils.findRequiredViewAsType(source, R.id.bulletin_tag, "field 'mContactTag'", TagContainerLayout.class);
    View content = Utils.findRequiredView(source, R.id.bulletin_et_content, "field 'mContentText' and method 'afterTextChanged'");
    target.mContentText = Utils.castView(content, R.id.bulletin_et_content, "field 'mContentText'", EditText.class);
    // The view and watcher are kept in fields so unbind can detach the same watcher instance.
    contentView = content;
    contentTextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.afterTextChanged(p0);
      }
    };
    ((TextView) content).addTextChangedListener(contentTextWatcher);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.bulletin_tv_title, "field 'mTitle'", EditText.class);
    View view = Utils.findRequiredView(source, R.id.bulletin_iv_add_contact, "method 'addConstantClick'");
      addContactView = view;
    // DebouncingOnClickListener debounces rapid repeat clicks before forwarding to
    // addConstantClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addConstantClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    BulletinCreateForParentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind hit the check above.
    this.target = null;

    target.mContactTag = null;
    target.mContentText = null;
    target.mTitle = null;

    ((TextView) contentView).removeTextChangedListener(contentTextWatcher);
    contentTextWatcher = null;
    contentView = null;
      // Listeners are removed before the references are dropped so the views stop calling into the
      // released activity.
      addContactView.setOnClickListener(null);
    addContactView = null;

    super.unbind();
  }
}
