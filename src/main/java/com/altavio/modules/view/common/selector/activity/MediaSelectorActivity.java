package com.altavio.modules.view.common.selector.activity;

import android.content.Intent;
import android.os.Bundle;

import com.altavio.base.BaseActivity;
import com.altavio.modules.view.common.selector.bean.MediaBean;
import com.altavio.modules.view.common.selector.bean.MediaOriginalEvent;
import com.altavio.modules.view.common.selector.fragment.MediaSelectorFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts MediaSelectorFragment with the MediaSelector extras. The picked media go back under
 * "selected_media", with "is_photo_original" and "extra".
 */
public class MediaSelectorActivity extends BaseActivity implements MediaSelectorFragment.MediaSelectorListener {

    private boolean mIsOriginal;

    @Override
    public int getLayout() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsOriginal = getIntent().getBooleanExtra("is_photo_original", false);
        MediaSelectorFragment fragment = new MediaSelectorFragment();
        fragment.setArguments(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras());
        fragment.setMediaSelectorListener(this);
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commitAllowingStateLoss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOriginalChanged(MediaOriginalEvent event) {
        mIsOriginal = event.isOriginal();
    }

    @Override
    public void onMediaSelect(boolean selected, MediaBean mediaBean) {
    }

    @Override
    public void onFinishSelect(List<MediaBean> selectedMedias) {
        Intent intent = new Intent();
        intent.putExtra("selected_media", new ArrayList<>(selectedMedias));
        intent.putExtra("is_photo_original", mIsOriginal);
        intent.putExtra("extra", MediaSelectorFragment.mExtra);
        setResult(RESULT_OK, intent);
        finish();
    }
}
