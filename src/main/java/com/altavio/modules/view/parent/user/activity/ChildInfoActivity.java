package com.altavio.modules.view.parent.user.activity;

import android.content.Context;
import android.content.Intent;

/**
 * A child's personal page, opened by child id: the React "ChildInfoApp" page of
 * ChildDetailActivity.
 */
public class ChildInfoActivity extends ChildDetailActivity {

    public static void openChildInfoActivity(Context context, int childId) {
        Intent intent = new Intent(context, ChildInfoActivity.class);
        intent.putExtra("child_id", childId);
        context.startActivity(intent);
    }
}
