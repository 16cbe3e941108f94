/*
 * Shows a full-size guide panel with two buttons. One opens an external download page with
 * ACTION_VIEW, or shows a hint toast when IntentUtils rejects the intent. The other posts a
 * "launch.start" EventMessage on the default EventBus. Every constructor ends in init(), which
 * inflates the layout and wires both clicks.
 */
package com.altavio.modules.view.common.launch.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.altavio.R;
import com.altavio.common.EventMessage;
import com.altavio.utils.IntentUtils;
import com.altavio.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class TeacherDownloadGuideView extends FrameLayout {

    public TeacherDownloadGuideView(Context context) {
        super(context);
        init();
    }

    public TeacherDownloadGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TeacherDownloadGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating with a null parent means the layout root's layout_ attributes are not applied;
        // the view takes its params from addView instead.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.launch_page_teacher_download_guide, null);
        addView(view);
        // The inflated child is the binding source because the buttons live inside it, so it must
        // already be added before this runs.
        ButterKnife.bind(TeacherDownloadGuideView.this ,view);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @OnClick(R.id.start_download_now)
    void onStartDownloadClick() {
        Uri uri = Uri.parse("https://download.example");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The activity is started only when IntentUtils accepts the intent; otherwise only the
        // hint toast appears and nothing is launched.
        if (IntentUtils.isIntentAvaileble(getContext(), intent))
            getContext().startActivity(intent);
        else {
            ToastUtils.showToast(getContext(), R.string.hint_launch_teacher_guide_no_intent_handle);
        }
    }

    @OnClick(R.id.start_now)
    void onStartNowClick() {
        EventBus.getDefault().post(new EventMessage<>("launch.start"));
    }

}
