/*
 * Hosts a conversation fragment for one student, passed in as an int extra, under a header with a
 * close icon. On creation it reuses the fragment already in the container if the system restored
 * one, otherwise it adds a new one, and in both cases it marks that fragment visible.
 */
package com.altavio.modules.view.parent.campus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.modules.view.common.letter.fragment.ConversationFragment;

@Deprecated
public class CampusConversationActivity extends BaseHeadActivity {

    public static void startActivity(Context context, int studentId) {
        Intent intent = new Intent(context, CampusConversationActivity.class);
        intent.putExtra("student_id", studentId);
        context.startActivity(intent);
    }

    @Override
    public int getHeadTitle() {
        return R.string.title_conversation;
    }

    @Override
    public int getLayout() {
        return R.layout.campus_conversation_layout;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolbar) {
        toolbar.setNavigationIcon(R.mipmap.icon_close);
        // A missing extra gives student id 0.
        int studentId = getIntent().getIntExtra("student_id", 0);
        // A recreated page keeps the restored fragment, which is made visible again.
        ConversationFragment fragment = (ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.fl_conversation);
        // findFragmentById returns null on a first start, so only then is a new fragment created
        // and added.
        if (fragment == null) {
            fragment = ConversationFragment.getInstance(false, studentId, 0);
            getSupportFragmentManager()
                    .beginTransaction().add(R.id.fl_conversation, fragment).commit();
        }
        fragment.onVisible();
    }

}
