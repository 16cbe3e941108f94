/*
 * Connects AddGalleryActivity's view fields to views looked up by id inside a source view and
 * routes clicks on the expand row to onExpandClick. The constructor fills every field and sets the
 * listener. unbind undoes exactly that by nulling the fields, the listener and its own target, and
 * it may be called only once.
 */
package com.altavio.modules.view.common.gallery.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.views.BorderTextView;

public class AddGalleryActivity_ViewBinding implements Unbinder {
    private AddGalleryActivity target;

    private View addGalleryLlExpandView;

    @UiThread
    public AddGalleryActivity_ViewBinding(AddGalleryActivity target) {
        // Defaults the lookup root to the window's decor view, so ids are searched across the
        // whole window.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AddGalleryActivity_ViewBinding(final AddGalleryActivity target, View source) {
        this.target = target;

        View view;
        // Each required lookup fails with a message naming the field when the id is missing or the
        // view has another type.
        target.mChildrenList = Utils.findRequiredViewAsType(source, R.id.children_list, "field 'mChildrenList'", RecyclerView.class);
        target.mOriginPhotoSize = Utils.findRequiredViewAsType(source, R.id.tv_origin_photo_size, "field 'mOriginPhotoSize'", TextView.class);
        target.mBtnAddTag = Utils.findRequiredViewAsType(source, R.id.btn_add_tag, "field 'mBtnAddTag'", BorderTextView.class);
        target.mBtnPreview = Utils.findRequiredViewAsType(source, R.id.btn_preview, "field 'mBtnPreview'", BorderTextView.class);
        target.mCheckbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'mCheckbox'", CheckBox.class);
        target.mOriginPhotoContainer = Utils.findRequiredViewAsType(source, R.id.ll_origin_photo, "field 'mOriginPhotoContainer'", LinearLayout.class);
        target.mExpand = Utils.findRequiredViewAsType(source, R.id.iv_expand, "field 'mExpand'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.add_gallery_ll_expand, "method 'onExpandClick'");
        addGalleryLlExpandView = view;
        // Clicks pass through a debouncing listener before onExpandClick runs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onExpandClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AddGalleryActivity target = this.target;
        // Clearing target first makes a second unbind throw instead of touching fields that were
        // already nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mChildrenList = null;
        target.mOriginPhotoSize = null;
        target.mBtnAddTag = null;
        target.mBtnPreview = null;
        target.mCheckbox = null;
        target.mOriginPhotoContainer = null;
        target.mExpand = null;

        // Removing the listener drops the view's reference to the activity.
        addGalleryLlExpandView.setOnClickListener(null);
        addGalleryLlExpandView = null;
    }
}
