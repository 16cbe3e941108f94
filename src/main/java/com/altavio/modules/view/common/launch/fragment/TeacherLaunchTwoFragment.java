/*
 * Shows the last teacher intro page, using the launch_page_fragment_two layout with its start_now
 * button. It fills the title, description and image from resource ids in its arguments, and it
 * also hides the launch_tv_content view that the parent version leaves visible. Clicking start
 * posts "launch.start" on the default EventBus, and LaunchPageActivity handles that event to open
 * the main screen.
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

public class TeacherLaunchTwoFragment extends BaseSupportFragment {

    @BindView(R.id.launch_tv_title)
    TextView mTitleText;

    @BindView(R.id.launch_tv_desc)
    TextView mDescriptionText;

    @BindView(R.id.launch_iv_image)
    SquareImageView mImageView;

    /**
     * Stores the resource ids in the arguments so the page can be rebuilt after recreation.
     */
    public static TeacherLaunchTwoFragment getInstance(int title, int description, int image) {
        TeacherLaunchTwoFragment fragment = new TeacherLaunchTwoFragment();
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
        mTitleText.setText(getArguments().getInt("title"));
        mDescriptionText.setText(getArguments().getInt("desc"));
        mImageView.setImageResource(getArguments().getInt("image"));
        // Looked up directly instead of bound, and this line throws NullPointerException if the
        // layout has no launch_tv_content view.
        view.findViewById(R.id.launch_tv_content).setVisibility(View.GONE);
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
