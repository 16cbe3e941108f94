/*
 * Binds FeedRecordDetailActivity's mContentLayout field to the story_detail_rl_content view when
 * it is constructed, and sets the field to null again in unbind, after the base binding has been
 * released.
 */
package com.altavio.modules.view.teacher.feed.activity;

import androidx.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity_ViewBinding;

public class FeedRecordDetailActivity_ViewBinding<T extends FeedRecordDetailActivity> extends BaseHeadActivity_ViewBinding<T> {
    @UiThread
    public FeedRecordDetailActivity_ViewBinding(T target, View source) {
        super(target, source);

        // Throws if the view is missing from the layout or is not a RelativeLayout.
        target.mContentLayout = Utils.findRequiredViewAsType(source, R.id.story_detail_rl_content, "field 'mContentLayout'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;

        super.unbind();

        target.mContentLayout = null;
    }
}
