package com.altavio.modules.view.common.more.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;

import com.altavio.base.BaseReactHeaderActivity;
import com.altavio.modules.pojo.notification.Entrustment;

public class EntrustmentPageActivity extends BaseReactHeaderActivity {

    /**
     * Both factory methods must put the Entrustment under the same "entrustment" key that
     * componentProps reads as a Parcelable.
     */
    public static void openEntrustmentReactActivity(Context context, Entrustment entrustment) {
        Intent intent = new Intent(context, EntrustmentPageActivity.class);
        intent.putExtra("entrustment", entrustment);
        context.startActivity(intent);
    }

    /**
     * Builds the same intent without starting it, for callers that launch it themselves.
     */
    public static Intent getEntrustmentReactActivityIntent(Context context, Entrustment entrustment) {
        Intent intent = new Intent(context, EntrustmentPageActivity.class);
        intent.putExtra("entrustment", entrustment);
        return intent;
    }

    @Override
    public String componentName() {
        return "EntrustmentApp";
    }

    @Override
    public int getHeadTitle() {
        return 0;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolBar) {
        super.onCreateView(savedInstanceState, toolBar);
    }

    @Override
    public void componentProps(Bundle initProps) {
        Intent intent = getIntent();
        // Only the id reaches React. If the extra is absent, entrustment is null and the next line
        // throws.
        Entrustment entrustment = intent.getParcelableExtra("entrustment");
        initProps.putInt("entrustmentId", entrustment.id);
    }
}
