/*
 * Composes a letter for the conversation given by the "conversation_id" extra: text in an EditText
 * plus up to four attachments held by a MediaItemFragment. Media picking goes through
 * MediaSelector, whose result comes back through onActivityResult and is forwarded to the
 * fragment. Sending uploads the local files first, then builds the create body from the returned
 * media and calls LetterService. Success posts "letter.create.completely" and closes after a
 * toast. Certain 400 errors and every 404 or 403 response post "letter.create.error" and close;
 * LetterListActivity listens for that event and closes too.
 */
package com.altavio.modules.view.common.letter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnTextChanged;

import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.common.EventMessage;
import com.altavio.constant.C;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.network.DataCallbackWithError;
import com.altavio.modules.network.error.CreateLetterError;
import com.altavio.modules.network.model.LetterModel;
import com.altavio.modules.pojo.letter.Letter;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.service.LetterService;
import com.altavio.modules.view.common.media.fragment.MediaItemFragment;
import com.altavio.modules.view.common.selector.bean.MediaBean;
import com.altavio.modules.view.common.selector.builder.MediaSelector;
import com.altavio.utils.RxQiniu;
import com.altavio.utils.SpannableUtils;
import com.altavio.utils.StringUtils;
import com.altavio.utils.statistic.StatisticHelper;
import com.thefinestartist.utils.ui.KeyboardUtil;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class LetterCreateActivity extends BaseHeadActivity{

    @BindView(com.melsadex.santu.R.id.bulletin_et_content)
    EditText mContentText;

    MediaItemFragment mMediaItemFragment;

    /**
     * Stays 0 when the extra is missing.
     */
    int mConversationId;

    int mType; //0:打开写留言界面;    1:直接打开图片选择器

    /**
     * Value of the "type" extra that makes onCreateView open the picker at once.
     * LetterListActivity sends it from its picture button.
     */
    final static int SKIP_PICTURE = 1;

    public static Intent getOpenIntent(Context context){
        return new Intent(context, LetterCreateActivity.class);
    }


    /**
     * Wired through the binding class's TextWatcher, so it runs after every edit, including
     * pastes.
     */
    @OnTextChanged(value = {com.melsadex.santu.R.id.bulletin_et_content}, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void afterTextChanged(Editable s) {
        //清除s中的span
        SpannableUtils.removeSpanStyle(s);
    }

    @Override
    public int getHeadTitle() {
        // Parents get one title string; every other role gets the teacher string.
        if (UserCache.THIS.currentRoleIsParent()) {
            return R.string.title_letter_create;
        }else {
            return R.string.title_letter_create_teacher;
        }
    }

    @Override
    public int getLayout() {
        return R.layout.letter_create_layout;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolbar) {

        mConversationId = getIntent().getIntExtra("conversation_id", 0);
        mType = getIntent().getIntExtra("type", 0);

        // The fragment's limit of 4 matches setMaxMediaCount(4) and setMaxImage(4) in takeMedias.
        mMediaItemFragment = new MediaItemFragment();
        mMediaItemFragment.setMaxSelector(4);
        // Fired from the fragment's add action. It opens the picker and hides the keyboard over
        // it.
        mMediaItemFragment.setOnMediaAdd(new MediaItemFragment.OnMediaAdd() {
            @Override
            public void onMediaAdd() {
                StatisticHelper.Companion.getInstance().statisticCountEvent(LetterCreateActivity.this,"uploadFileListPage_view","source","message");
                takeMedias();
                KeyboardUtil.hide(mContentText);
            }
        });
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.bulletin_fl_medias, mMediaItemFragment);
        // commitAllowingStateLoss lets the commit go through even if the state was already saved.
        transaction.commitAllowingStateLoss();

        // Must run after the fragment is created, because takeMedias reads
        // mMediaItemFragment.getMedias().
        openPicture();

        mContentText.requestFocus();
    }

    private void openPicture() {
       if (mType == SKIP_PICTURE) {
            takeMedias();
            KeyboardUtil.hide(mContentText);
       }
    }


    private void takeMedias() {
        // Passes the current attachments so the picker shows them as already selected. Limits are
        // 4 items in total, at most 1 video of up to 180 000 ms (180 s), and images of up to 20
        // 971 520 bytes (20 MB).
        new MediaSelector.Builder().setRequestCode(C.RequestCode.MEDIA_SELECT).setActivity(this)
                .setSelectedMedias(mMediaItemFragment.getMedias())
                .setImageOnly(false)
                .setVideoOnly(false)
                .setCloudShow(false)
                .setMaxImage(4)
                .setMaxVideo(1)
                .setMaxVideoDuration(180 * 1000)
                .setMaxMediaCount(4)
                .setMaxImageSize(20 * 1024 * 1024)
                .build()
                .open();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only media selection results are handled; they go to the fragment, which supplies
        // getMedias() for sending and for the next picker launch.
        if (requestCode == C.RequestCode.MEDIA_SELECT) {
            mMediaItemFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.send)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every selected menu item leads to createComplete.
        createComplete();
        return super.onOptionsItemSelected(item);
    }

    private void createComplete() {
        //1. 内容和附件都为空时无法通过
        if (mMediaItemFragment.getMedias().isEmpty() && StringUtils.isEmpty(mContentText.getText().toString())) {
            showToast(getString(R.string.hint_bulletin_please_input_content));
            return;
        }
        //2.数据封装 上传七牛
        List<String> localfiles = new ArrayList<>();
        for (MediaBean bean : mMediaItemFragment.getMedias()) {
            localfiles.add(bean.url);
        }
        showLoadingDialog();
        // The upload and the create request run on the io scheduler; the callbacks come back on
        // the main thread, where the dialog and toasts are handled.
        RxQiniu.THIS.uploadFile("letter", localfiles, false)
                .flatMap(new Function<List<Media>, ObservableSource<Letter.LetterData>>() {
                    @Override
                    public ObservableSource<Letter.LetterData> apply(List<Media> medias) throws Exception {
                        LetterModel.LetterCreateBody body = new LetterModel.LetterCreateBody();
                        body.text = mContentText.getText().toString();
                        // Each uploaded media item becomes one file entry carrying its media_id
                        // and type.
                        for(Media media : medias) {
                            LetterModel.LetterFlie file = new LetterModel.LetterFlie();
                            file.file_id = media.media_id;
                            file.type = media.type;
                            body.files.add(file);
                        }
                        // The LetterData this emits is what successful receives below.
                        return LetterService.THIS.createLetter(mConversationId, body);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DataCallbackWithError<Letter.LetterData, CreateLetterError>() {
                    @Override
                    public void successful(Letter.LetterData result, Response response) {
                        dismissDialog();
                        // finish runs only after the toast delay. The create event just below is
                        // posted immediately, before the screen closes.
                        showToastDelay(getString(R.string.hint_create_success), new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                        EventBus.getDefault().post(new EventMessage<>("letter.create.completely"));

                    }

                    @Override
                    public void failed(String message, Call<Letter.LetterData> call) {
                        dismissDialog();
                        showToast(message);
                    }

                    @Override
                    public void error(int responseCode, com.altavio.modules.network.error.Error<CreateLetterError> error) {
                        dismissDialog();
                        // On 400 the body is parsed into CreateLetterError. A toast appears only
                        // when errors is non-empty, and only codes 101 and 43 then close the
                        // screen.
                        if (responseCode == 400) {
                            parseErrorContent(error, CreateLetterError.class);
                            if (error != null && error.errors != null && ! (error.errors.isEmpty())) {
                                showToastDelay(error.detail, new Runnable() {
                                    @Override
                                    public void run() {
                                        if (error.code == 101 || error.code == 43) {
                                            // Posted before finish so that LetterListActivity
                                            // closes as well.
                                            EventBus.getDefault().post(new EventMessage<>("letter.create.error"));
                                            finish();
                                        }
                                    }
                                });
                            }
                        } else if (responseCode == 404) {
                            // 404 and 403 always post the error event and close after the toast.
                            // Any other code only dismisses the dialog.
                            showToastDelay(MainApplication.getInstance().getString(R.string.http_error_message_not_found), new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new EventMessage<>("letter.create.error"));
                                    finish();
                                }
                            });
                        } else if (responseCode == 403) {
                            showToastDelay(MainApplication.getInstance().getString(R.string.http_error_message_not_forbidden), new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new EventMessage<>("letter.create.error"));
                                    finish();
                                }
                            });
                        }
                    }
                });
    }

}
