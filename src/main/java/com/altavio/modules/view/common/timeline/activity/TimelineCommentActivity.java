/*
 * A screen for typing a comment. Sending from the keyboard or pressing back finishes it, and the
 * text is returned as the "text" extra with RESULT_OK only when it is not blank. Tapping the
 * field's parent area finishes it without setting a result. In a debuggable build, typing the
 * exact trigger text starts Stetho.
 */
package com.altavio.modules.view.common.timeline.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.facebook.stetho.Stetho;
import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.base.BaseActivity;
import com.altavio.utils.StringUtils;

/**
 * 添加评论界面
 */
public class TimelineCommentActivity extends BaseActivity implements TextView.OnEditorActionListener {

    @BindView(R.id.comment_et_text)
    EditText mEditText;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEditText.setOnEditorActionListener(this);
        // Labels the keyboard's action key; onEditorAction reacts only to IME_ACTION_SEND.
        mEditText.setImeActionLabel(getString(R.string.hint_sent), EditorInfo.IME_ACTION_SEND);
        ((View)mEditText.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set here, so the caller receives the activity's default cancelled
                // result.
                finish();
            }
        });
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        boolean handled = false;
        // "发送"
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            //判空处理
            if (StringUtils.isEmpty(mEditText.getText().toString().trim())) {
                // Blank or whitespace-only text keeps the screen open with a toast, and returning
                // false leaves the key to the editor's default handling.
                showRealToast(getString(R.string.hint_comment_not_empty));
                return false;
            }
            // The keyboard is hidden before setResultText finishes the activity.
            closeKeyboard();
            setResultText();
            handled = true;
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not needed because setResultText always finishes. Non-blank text
        // is still returned on back, so a back press sends the comment too.
        setResultText();
        closeKeyboard();
    }

    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    private void setResultText() {
        // The blank check trims the text but the stored extra does not, so "  hi " is returned as
        // "  hi ".
        if (StringUtils.isNotEmpty(mEditText.getText().toString().trim())){
            // Reuses the launching intent, so its original extras go back to the caller along with
            // "text".
            Intent intent = getIntent();
            intent.putExtra("text", mEditText.getText().toString());
            setResult(Activity.RESULT_OK,intent);
        }
        finish();
    }


    @Override
    public int getLayout() {
        return R.layout.comment_activity;
    }


    void editTextChanged(Editable s){
        // Runs on every text change through the binding's watcher and acts only when the app is
        // debuggable and the whole text equals the trigger exactly.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                && ":etudevelop".equals(s.toString())) {
            Stetho.initializeWithDefaults(MainApplication.getInstance());
            showToast("已经入开发者模式");
        }
    }

}
