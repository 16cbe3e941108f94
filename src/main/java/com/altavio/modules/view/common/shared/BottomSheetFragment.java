package com.altavio.modules.view.common.shared;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.altavio.R;
import com.altavio.utils.StringUtils;
import com.altavio.utils.ToastUtils;
import com.altavio.utils.WXHelper;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.lang.ref.WeakReference;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Share sheet for the page in ShareData: to a WeChat chat, to Moments, or copy the link.
 */
public class BottomSheetFragment extends BottomSheetDialogFragment {

    TextView mTvShareLeft;
    TextView mTvShareRight;
    TextView mTvCopyLink;
    TextView mTvClose;

    private Unbinder mUnbinder;

    public static BottomSheetFragment getInstance() {
        return new BottomSheetFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share_bottom_sheet_layout, container, false);
        mUnbinder = ButterKnife.bind(this, view);
        return view;
    }

    void shareToWeChat(View view) {
        ShareData data = ShareData.getInstance();
        // A record's share carries a mini-program path; chats get the mini-program card then.
        if (StringUtils.isNotEmpty(data.path)) {
            WXHelper.getInstance().setSceneToWx().shareToWXMiniProgram(new WeakReference<Context>(getContext()), data.url, data.title, data.desc, data.thumbUrl, data.path);
            dismiss();
        } else {
            share(WXHelper.getInstance().setSceneToWx());
        }
    }

    void shareToMoment(View view) {
        share(WXHelper.getInstance().setSceneToPy());
    }

    private void share(WXHelper helper) {
        ShareData data = ShareData.getInstance();
        helper.shareUrl(new WeakReference<Context>(getContext()), data.url, data.title, data.desc, data.thumbUrl);
        dismiss();
    }

    void copyLink(View view) {
        ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(ShareData.getInstance().title, ShareData.getInstance().url));
        ToastUtils.showToast(getContext(), R.string.hint_copy_link_success);
        dismiss();
    }

    void close(View view) {
        dismiss();
    }

    @Override
    public void onDestroyView() {
        if (mUnbinder != null) {
            mUnbinder.unbind();
        }
        super.onDestroyView();
    }
}
