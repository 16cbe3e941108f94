/*
 * Lets the current user join an existing conversation. The launching intent carries user, class
 * and conversation ids, and onCreateView fills the header from OrgCache. The join button adds only
 * the signed-in profile to the conversation and then opens the letter list for it. On failure the
 * screen stays open and shows the server message as a toast.
 */
package com.altavio.modules.view.common.letter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.pojo.letter.ConversationDetail;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.service.LetterService;
import com.altavio.utils.LetuUtils;

import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Response;

public class ConversationJoinActivity extends BaseHeadActivity {

    @BindView(R.id.letter_iv_avatar)
    ImageView mAvatarImage;
    @BindView(R.id.letter_tv_class_name)
    TextView mClassNameText;
    @BindView(R.id.letter_tv_user_name)
    TextView mUserNameText;
    /**
     * These are read from the intent in onCreateView and are 0 when an extra is absent; only
     * conversationId is sent to the server.
     */
    int userId;
    int classId;
    int conversationId;
    /**
     * This is null when OrgCache has no entry for userId; join then passes an empty child name.
     */
    User user;


    public static Intent getConversationJoinActivityIntent(Context context, int userId, int classId, int conversationId) {
        Intent intent = new Intent(context, ConversationJoinActivity.class);
        // The keys must match the getIntExtra reads in onCreateView.
        intent.putExtra("user_id", userId);
        intent.putExtra("class_id", classId);
        intent.putExtra("conversation_id", conversationId);
        return intent;
    }

    @Override
    public int getHeadTitle() {
        return 0;
    }

    @Override
    public int getLayout() {
        return R.layout.letter_conversation_join_layout;
    }


    @OnClick(R.id.letter_tv_join)
    void join() {
        showLoadingDialog();
        // Sends a one-element list holding the signed-in profile's id, together with the current
        // build role in lower case.
        LetterService.THIS.addMembersAndGetConversation(conversationId, Arrays.asList(OrgCache.THIS.getMyProfile().id), LetuUtils.getCurrentBuildRole().toLowerCase())
                .subscribe(new DataCallback<ConversationDetail>() {
                    @Override
                    public void successful(ConversationDetail data, Response response) {
                        dismissDialog();
                        showToast(getString(R.string.conversation_join_successfully));
                        // Nothing here finishes this activity after navigating to the letter list.
                        LetterListActivity.openLetterListAcitivity(ConversationJoinActivity.this,
                                user != null ? user.getChildName() : "",
                                conversationId,
                                true);
                    }

                    @Override
                    public void failed(String message, Call<ConversationDetail> call) {
                        dismissDialog();
                        showToast(message);
                    }
                });
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolbar) {
        toolbar.setNavigationIcon(R.mipmap.icon_close);
        userId = getIntent().getIntExtra("user_id", 0);
        classId = getIntent().getIntExtra("class_id", 0);
        conversationId = getIntent().getIntExtra("conversation_id", 0);
        user = OrgCache.THIS.getUserCacheById(userId);
        OrgClass orgClass = OrgCache.THIS.getClassById(classId);
        // Both lookups must succeed before any header view is set; if either misses, all three
        // keep their layout content.
        if (user != null && orgClass != null) {
            user.displayUserAvatar(mAvatarImage);
            mClassNameText.setText(orgClass.name);
            mUserNameText.setText(user.getName());
        }
    }
}
