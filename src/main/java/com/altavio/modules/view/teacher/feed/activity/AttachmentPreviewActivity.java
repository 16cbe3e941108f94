/*
 * Shows an attachment in a web view through an online document preview service. The caller builds
 * the intent with getAttachmentPreviewActivityIntent, and onCreateView reads both extras back,
 * titles the screen with the file name and places a CommonWebFragment loaded with getPreviewUrl
 * into the content container.
 */
package com.altavio.modules.view.teacher.feed.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.widget.Toolbar;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.modules.pojo.Attachment;
import com.altavio.modules.pojo.media.MediaExtra;
import com.altavio.modules.view.common.webview.CommonWebFragment;
import com.altavio.utils.UrlUtils;

import java.io.Serializable;

public class AttachmentPreviewActivity extends BaseHeadActivity {

    Attachment mAttachment;
    MediaExtra mMediaExtra;

    CommonWebFragment mCommonWebFragment;

    public static Intent getAttachmentPreviewActivityIntent(Context context, Attachment attachment, MediaExtra mediaExtra) {
        Intent intent = new Intent(context, AttachmentPreviewActivity.class);
        intent.putExtra("attachment", attachment);
        // The cast makes this the Serializable overload of putExtra, so onCreateView can read the
        // value back with getSerializableExtra.
        intent.putExtra("extra", (Serializable) mediaExtra);
        return intent;
    }

    @Override
    public int getHeadTitle() {
        return 0;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolBar) {
        mAttachment = (Attachment) getIntent().getSerializableExtra("attachment");
        mMediaExtra = (MediaExtra) getIntent().getSerializableExtra("extra");
        // Both extras must be present: if this activity is started without the intent from
        // getAttachmentPreviewActivityIntent, mMediaExtra is null and this line throws.
        setTitle(mMediaExtra.file_name);

        // After a recreation the fragment manager has already restored the fragment, so it is only
        // created and added when none is found, which avoids stacking a second web view.
        mCommonWebFragment = (CommonWebFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        if (mCommonWebFragment == null) {
            mCommonWebFragment = CommonWebFragment.getInstance(getPreviewUrl());

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.content, mCommonWebFragment);
            // Commits synchronously and does not throw if the activity state has already been
            // saved.
            transaction.commitNowAllowingStateLoss();
        }
    }

    // Online document preview service URL wrapping the attachment's file URL
    public String getPreviewUrl() {
        String result = "http://dcsapi.com/?k=%s&url=%s";
        return String.format(result, "YOUR_DCSAPI_KEY", UrlUtils.getUrl(mAttachment.file_id));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public int getLayout() {
        return R.layout.common_fragment_content_layout;
    }
}
