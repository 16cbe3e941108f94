/*
 * Shows a list of media items in a full-screen swipeable pager with a page indicator. The static
 * launcher packs the list, the start page and a delete flag into intent extras, and onCreate reads
 * them back under the same keys. onCreate then builds a MediaShowAdapter and opens the pager on
 * the start page. The delete button sets RESULT_OK with the current page index and finishes; the
 * return button only finishes.
 */
package com.altavio.modules.view.common.media.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.jaeger.library.StatusBarUtil;
import com.altavio.R;
import com.altavio.modules.view.common.media.adapter.MediaShowAdapter;
import com.altavio.modules.view.common.selector.bean.MediaBean;
import com.altavio.views.PhotoViewPager;
import com.rd.PageIndicatorView;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * MediaShowPagerActivity.java
 * <p>
 * 处理页面点击事件
 */
public class MediaShowPagerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Extra keys shared by the launcher and onCreate, so both sides must use these constants.
     */
    public static final String EXTRA_MEDIA_LIST = "media_list";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_SHOW_DELETE = "show_delete";

    private ImageView mReturnView;
    private ImageView mDeleteView;
    private PhotoViewPager mViewPager;
    private PageIndicatorView mIndicatorView;

    /**
     * The list is cast to Serializable, so its runtime class must implement it or the cast throws
     * ClassCastException.
     */
    public static void openMediaShowPagerActivity(Context context, boolean showDelete, int position, List<MediaBean> mediaBeanList) {

        Intent intent = new Intent();
        intent.setClass(context, MediaShowPagerActivity.class);
        intent.putExtra(EXTRA_MEDIA_LIST, (Serializable) mediaBeanList);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_SHOW_DELETE, showDelete);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_show_activity);

        StatusBarUtil.setColor(this, Color.BLACK);

        mReturnView = findViewById(R.id.media_iv_return);
        mDeleteView = findViewById(R.id.media_iv_delete);
        mViewPager = findViewById(R.id.media_iv_pager);
        mIndicatorView = findViewById(R.id.pageIndicatorView);

        mReturnView.setOnClickListener(this);
        mDeleteView.setOnClickListener(this);

        // Defaults to false when the extra is absent, so the delete button stays hidden; the same
        // flag is passed on to each page.
        boolean showDeleteButton = getIntent().getBooleanExtra(EXTRA_SHOW_DELETE, false);
        if (showDeleteButton) {
            mDeleteView.setVisibility(View.VISIBLE);
        } else {
            mDeleteView.setVisibility(View.GONE);
        }

        @SuppressWarnings("unchecked")
        List<MediaBean> mediaBeanList = (List<MediaBean>) getIntent().getSerializableExtra(EXTRA_MEDIA_LIST);
        int position = getIntent().getIntExtra(EXTRA_POSITION, 0);

        // A missing list becomes an empty one, so the adapter reports zero pages instead of
        // failing on a null list.
        if (mediaBeanList == null) {
            mediaBeanList = Collections.emptyList();
        }

        System.out.println(String.valueOf(mediaBeanList.size()));

        // The adapter is set before the current item so that the pager has pages to move to; the
        // indicator is bound afterwards and given the same position so both show the same page.
        mViewPager.setAdapter(new MediaShowAdapter(getSupportFragmentManager(), mediaBeanList, showDeleteButton));
        mViewPager.setCurrentItem(position);
        mIndicatorView.setViewPager(mViewPager);
        mIndicatorView.setSelection(position);
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        // Clicks are routed by view id because this activity is the single listener for both
        // buttons.
        if (id == R.id.media_iv_delete) {

            Intent intent = new Intent();
            // The index of the visible page is returned, for example 2 when the third item is
            // showing.
            intent.putExtra("delete_position", mViewPager.getCurrentItem());
            setResult(RESULT_OK, intent);
            finish();
        } else if (id == R.id.media_iv_return) {
            finish();
        }
    }

}
