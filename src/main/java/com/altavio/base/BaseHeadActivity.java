package com.altavio.base;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.altavio.R;

/**
 * Activity whose layout carries a Toolbar with id toolbar: it becomes the action bar with
 * getHeadTitle, a back icon and getNavigationClick, then the subclass builds its page in
 * onCreateView.
 */
public abstract class BaseHeadActivity extends BaseActivity {

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitle(getHeadTitle() == 0 ? "" : getString(getHeadTitle()));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.icon_return);
        toolbar.setNavigationOnClickListener(getNavigationClick());
        onCreateView(savedInstanceState, toolbar);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * A string resource id; 0 leaves the title empty.
     */
    public int getHeadTitle() {
        return 0;
    }

    public View.OnClickListener getNavigationClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
    }

    public abstract void onCreateView(Bundle savedInstanceState, Toolbar toolbar);
}
