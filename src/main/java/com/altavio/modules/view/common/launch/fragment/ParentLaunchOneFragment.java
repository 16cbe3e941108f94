/*
 * Shows one intro page made of a title, a description and a square image, each given as a resource
 * id. getInstance stores the ids in the arguments bundle under "title", "desc" and "image".
 * onCreateView reads them back into the bound views.
 */
package com.altavio.modules.view.common.launch.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.altavio.R;
import com.altavio.base.BaseSupportFragment;
import com.altavio.views.SquareImageView;

public class ParentLaunchOneFragment extends BaseSupportFragment {

    @BindView(R.id.launch_tv_title)
    TextView mTitleText;

    @BindView(R.id.launch_tv_desc)
    TextView mDescriptionText;

    @BindView(R.id.launch_iv_image)
    SquareImageView mImageView;

    public static ParentLaunchOneFragment getInstance(int title, int description, int image) {
        ParentLaunchOneFragment fragment = new ParentLaunchOneFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("title", title);
        bundle.putInt("desc",description);
        bundle.putInt("image", image);
        // The fragment keeps its arguments when it is recreated, so the page content survives.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayout() {
        return R.layout.launch_page_fragment_one;
    }

    @Override
    public void onCreateView(View view, Bundle savedInstanceState) {
        // Instances must come from getInstance, because Bundle.getInt returns 0 for a missing key,
        // and 0 is not a valid resource id.
        mTitleText.setText(getArguments().getInt("title"));
        mDescriptionText.setText(getArguments().getInt("desc"));
        mImageView.setImageResource(getArguments().getInt("image"));
    }
}
