/*
 * Hosts the letter list of one conversation: a LetterFragment for the id from the
 * "conversation_id" extra, plus a write button and a picture button that both open
 * LetterCreateActivity. It registers with EventBus in onCreateView and unregisters in onDestroy.
 * "letter.refresh.completely" enables the member menu icon and sets the title from the cached
 * student and class. "conversation.quit.success" and "letter.create.error" close the screen.
 * Leaving posts a LetterSetReadedEvent for the conversation and clears GlideHelper's drawable map.
 */
package com.altavio.modules.view.common.letter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.activeandroid.query.Select;
import com.altavio.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.common.EventMessage;
import com.altavio.modules.cache.LetterCache;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.event.redpoint.LetterSetReadedEvent;
import com.altavio.modules.pojo.letter.ConversationDetail;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.common.letter.fragment.LetterFragment;
import com.altavio.utils.GlideHelper;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 这是家长与老师交流的主页列表界面
 */

public class LetterListActivity extends BaseHeadActivity {

    String mTitle;

    int mConversationId;

    /**
     * False unless the caller uses the four-argument opener. While it is false, both create
     * buttons only show a hint.
     */
    boolean mConversationIsActive;

    @BindView(R.id.tv_create_letter)
    TextView mTvCreateLetter;

    @BindView(R.id.iv_create_letter_to_picture)
    ImageView mIvCreatePicture;

    /**
     * Set by the refresh event once the conversation's members are cached, after which the menu is
     * rebuilt.
     */
    boolean mShowMemberIcon = false; //是否显示成员menu图标

    @Override
    public int getHeadTitle() {
        // Returns 0 here; the toolbar title is set directly, first from the extra and later from
        // the refresh event.
        return 0;
    }

    /**
     * All three handlers receive every EventMessage and filter it by action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLetterListRefreshComplete(EventMessage event) {
        if ("letter.refresh.completely".equals(event.action)) {
            //显示成员menu图标
            if (LetterCache.THIS.getConversationMemberById(mConversationId) != null) {
                mShowMemberIcon = true;
                getDelegate().invalidateOptionsMenu();
            }

            //更改标题
            if (event.data != null ) {
                ConversationDetail detail = (ConversationDetail) event.data;
                User user = OrgCache.THIS.getUserCacheById(detail.student_id);
                OrgClass organization = OrgCache.THIS.getClassById(detail.class_id);
                String title;
                // If the student is cached but the class is not, the title is just the child's
                // name. With both cached it is the formatted name and class. With no student it is
                // empty.
                if (user == null) {
                    title = "";
                }else if (organization == null) {
                    title = user.getChildName();
                } else {
                    title = String.format(getString(R.string.conversation_student_name_format), user.getChildName(),organization.name);
                }
                getToolbar().setTitle(title);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuitConversation(EventMessage event) {
        if ("conversation.quit.success".equals(event.action)) {
            finish();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreateLetterError(EventMessage event) {
        if ("letter.create.error".equals(event.action)) {
            finish();
        }
    }

    /**
     * Leaves is_active unset, so the screen opens as inactive.
     */
    public static void openLetterListAcitivity(Context context, String title, int conversationId){
        Intent intent = new Intent(context, LetterListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("conversation_id", conversationId);
        context.startActivity(intent);
    }

    public static void openLetterListAcitivity(Context context, String title, int conversationId, boolean isActive){
        Intent intent = new Intent(context, LetterListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("conversation_id", conversationId);
        intent.putExtra("is_active", isActive);
        context.startActivity(intent);
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolbar) {

        // Unregistering first avoids the exception EventBus throws when the same subscriber
        // registers twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().register(this);

        mTitle = getIntent().getStringExtra("title");
        mConversationId = getIntent().getIntExtra("conversation_id", 0);
        mConversationIsActive = getIntent().getBooleanExtra("is_active", false);
        // 0 is the default used when the extra is missing.
        if (mConversationId == 0) {
            showToast(getString(R.string.hint_get_data_failure));
            finish();
        }

        getToolbar().setTitle(StringUtils.isEmpty(mTitle) ? "" : mTitle);
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initView();
        initViewClickListener();
    }

    private void initViewClickListener() {
        mTvCreateLetter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //没有激活时toast点击事件 显示提示信息
                if (! mConversationIsActive) {
                    showConversationNonActiveToast();
                    return;
                }
                // Same extras as the picture button except type, which then defaults to 0 in
                // LetterCreateActivity and opens the editor.
                Intent intent = LetterCreateActivity.getOpenIntent(LetterListActivity.this);
                intent.putExtra("conversation_id", mConversationId);
                startActivity(intent);
            }
        });

        mIvCreatePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (! mConversationIsActive) {
                    showConversationNonActiveToast();
                    return;
                }
                Intent intent = LetterCreateActivity.getOpenIntent(LetterListActivity.this);
                intent.putExtra("conversation_id", mConversationId);
                // Makes LetterCreateActivity open the media picker right away.
                intent.putExtra("type", LetterCreateActivity.SKIP_PICTURE);
                startActivity(intent);
            }
        });
    }

    private void showConversationNonActiveToast() {
        // Roles that are neither parent nor teacher get no toast.
        if (LetuUtils.isCurrentBuildRoleParent()) {
            showToast(getString(R.string.hint_conversation_parent_invalid_school));
        } else if (LetuUtils.isCurrentBuildRoleTeacher()) {
            showToast(getString(R.string.hint_conversation_teacher_invalid_school));
        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_letter_list;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mShowMemberIcon) {
            menu.add("letter_member")
                    .setIcon(R.mipmap.icon_letter_member)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item is recognized by the title it was given in onCreateOptionsMenu.
        if ("letter_member".equals(item.getTitle())) {  //聊天窗成员图标
            // A fast repeated tap is ignored and reported as unhandled.
            if (LetuUtils.isFastClick()) {
                return false;
            }
            // Reads the stored conversation row to get its class and student ids for the member
            // screen.
            ConversationDetail conversationDetail = new Select()
                    .from(ConversationDetail.class)
                    .where("id = ?", mConversationId)
                    .executeSingle();
            startActivity(ConversationMemberActivity.getConversationMemberActivityIntent(this, mConversationId, conversationDetail.class_id, conversationDetail.student_id, false, UserCache.THIS.currentRoleIsTeacher()));
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        // The button text follows the current role.
        mTvCreateLetter.setText(UserCache.THIS.currentRoleIsParent() ? R.string.write_message_parent : R.string.write_message_teacher);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(com.melsadex.santu.R.id.container, LetterFragment.getInstance(mConversationId));
        transaction.commitAllowingStateLoss();
    }


    @Override
    protected void onDestroy() {
        // Marks the conversation as read on every exit, including finishes triggered by the events
        // above.
        new LetterSetReadedEvent().post(mConversationId);
        EventBus.getDefault().unregister(this);
        GlideHelper.clearDrawableMap();
        super.onDestroy();
    }
}
