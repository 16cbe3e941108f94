/*
 * Fills a list of filter labels and shows a check mark on the row whose position maps, through
 * C.StoryFilterType.KEY_ARRAY, to the filter type set with setCurrentFilterType. The label list
 * and KEY_ARRAY must be ordered alike, since they are matched by index.
 */
package com.altavio.modules.view.parent.story.adapter;

import android.content.Context;
import androidx.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.altavio.R;
import com.altavio.base.BaseArrayAdapter;
import com.altavio.constant.C;
import com.altavio.utils.StringUtils;
import com.altavio.views.ViewHolder;

import java.util.List;

import me.grantland.widget.AutofitTextView;

public class StoryFilterAdapter extends BaseArrayAdapter<String> {

    /**
     * Key of the active filter. While it is null or empty, no row is marked.
     */
    private String mCurrentFilterType;

    public StoryFilterAdapter(Context context, List<String> result) {
        super(context, result);
    }

    public void setCurrentFilterType(String currentFilterType) {
        mCurrentFilterType = currentFilterType;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.story_filter_item_layout, null);
        }

        String stringType = getItem(position);

        ImageView iv_choosed = (ImageView) ViewHolder.get(convertView, R.id.iv_choosed);
        AutofitTextView tvFilterText = (AutofitTextView) ViewHolder.get(convertView, R.id.story_filter);
        tvFilterText.setText(stringType);

        // The row's position indexes both the label list and KEY_ARRAY, so a label list longer
        // than KEY_ARRAY fails on this lookup.
        boolean isFilter = StringUtils.isNotEmpty(mCurrentFilterType) && mCurrentFilterType.equals(C.StoryFilterType.KEY_ARRAY.get(position));
        iv_choosed.setVisibility(isFilter ? View.VISIBLE : View.GONE);

        return convertView;
    }
}
