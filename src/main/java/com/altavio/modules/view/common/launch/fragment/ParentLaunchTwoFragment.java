/*
 * Shows the last parent intro page, with the same title, description and image as
 * ParentLaunchOneFragment but using the launch_page_fragment_two layout, which has a start_now
 * button. Clicking that button posts an EventMessage with the action "launch.start" on the default
 * EventBus. LaunchPageActivity subscribes to that message to leave the intro and open the main
 * screen.
 */
package com.altavio.modules.view.common.launch.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.altavio.R;
import com.altavio.base.BaseSupportFragment;
import com.altavio.common.EventMessage;
import com.altavio.views.SquareImageView;

import org.greenrobot.eventbus.EventBus;

public class ParentLaunchTwoFragment extends BaseSupportFragment {

    @BindView(R.id.launch_tv_title)
    TextView mTitleText;

    @BindView(R.id.launch_tv_desc)
    TextView mDescriptionText;

    @BindView(R.id.launch_iv_image)
    SquareImageView mImageView;

    /**
     * Stores the resource ids in the arguments so the page can be rebuilt after recreation.
     */
    public static ParentLaunchTwoFragment getInstance(int title, int description, int image) {
        ParentLaunchTwoFragment fragment = new ParentLaunchTwoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("title", title);
        bundle.putInt("desc", description);
        bundle.putInt("image", image);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayout() {
        return R.layout.launch_page_fragment_two;
    }

    @Override
    public void onCreateView(View view, Bundle savedInstanceState) {
        // Depends on arguments set by getInstance; a missing key reads as 0, which is not a valid
        // resource id.
        mTitleText.setText(getArguments().getInt("title"));
        mDescriptionText.setText(getArguments().getInt("desc"));
        mImageView.setImageResource(getArguments().getInt("image"));
    }

    /**
     * Attached to the button through the binding class; if no subscriber is registered, the posted
     * event reaches no handler.
     */
    @OnClick(R.id.start_now)
    void onStartNowClick() {
        // The action string must equal "launch.start" exactly, because LaunchPageActivity compares
        // against that value.
        EventBus.getDefault().post(new EventMessage("launch.start"));
    }
}
