/*
 * Lets the user write, edit or view a rated comment with up to nine media items for a business.
 * Three static openers start it in add, edit or display mode and pass the score, text and media
 * through intent extras. onCreateView reads them, sets up the toolbar, adds a MediaItemFragment
 * and fills the views. On the first resume, earlier media are loaded into the fragment and indexed
 * by URL. Sending uploads only the media that are not in that index, posts the comment, and
 * broadcasts an EventMessage that ArticleDetailActivity forwards to its web page.
 */
package com.altavio.modules.view.common.discovery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.altavio.base.BaseHeadActivity;
import com.altavio.common.EventMessage;
import com.altavio.constant.C;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.network.param.CreateInterestingCommentParam;
import com.altavio.modules.network.response.CreateInterestingCommentResponse;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.service.InterestingService;
import com.altavio.modules.view.common.media.fragment.MediaItemFragment;
import com.altavio.modules.view.common.selector.bean.MediaBean;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.RxQiniu;
import com.altavio.utils.SpannableUtils;
import com.altavio.utils.StringUtils;
import com.altavio.utils.UrlUtils;
import com.thefinestartist.utils.ui.KeyboardUtil;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 创建趣物评论
 */
public class InterestingCommentActivity extends BaseHeadActivity {
    /**
     * These modes are compared by value against the "page_mode" extra. A missing extra gives 0,
     * which matches none of them, so the page then fills its fields, sends and shows the update
     * toast the same way edit mode does.
     */
    private static int PAGE_MODE_ADD = 1;
    private static int PAGE_MODE_EDIT = 2;
    private static int PAGE_MODE_DISPLAY = 3;
    @BindView(com.altavio.R.id.comment_et_content)
    EditText mCommentText;
    @BindView(com.altavio.R.id.ratingbar)
    SimpleRatingBar mRatingBar;
    int mBusinessId;
    String mPageTitle;
    String mComment;
    List<Media> mChoosedMedias;
    MediaItemFragment mMediaItemFragment;
    /**
     * Stays true until the first onResume has loaded the passed-in media, so returning to the page
     * does not load them again.
     */
    boolean mFirstLoad = true;
    int mCommentScore;
    int mCurrentPageMode;
    /**
     * Keys are full URLs built from media ids in onResume. createComment checks fragment entries
     * against these keys so it reuses existing media instead of uploading them again.
     */
    Map<String, Media> mChoosedMediaMap = new HashMap<>();

    /**
     * Sets only the title, business id and mode, so onCreateView reads the score, text and media
     * as 0 and null.
     */
    public static void openCreateInterestingCommentActivity(Context context, int businessId, String pageTitle) {
        Intent intent = new Intent(context, InterestingCommentActivity.class);
        intent.putExtra("title", pageTitle);
        intent.putExtra("business_id", businessId);
        intent.putExtra("page_mode", PAGE_MODE_ADD);
        context.startActivity(intent);
    }

    public static void openEditInterestingCommentActivity(Context context, String pageTitle, int businessId, int commentScore, String comment, List<Media> commentMedias) {
        Intent intent = new Intent(context, InterestingCommentActivity.class);
        intent.putExtra("title", pageTitle);
        intent.putExtra("page_mode", PAGE_MODE_EDIT);
        intent.putExtra("business_id", businessId);
        intent.putExtra("comment_score", commentScore);
        intent.putExtra("comment_text", comment);
        intent.putExtra("comment_medias", (Serializable) commentMedias);
        context.startActivity(intent);
    }

    /**
     * No business id is passed, so it reads as 0. Display mode never sends, so that value is not
     * used.
     */
    public static void openDisplayInterestingCommentActivity(Context context, String pageTitle, int commentScore, String comment, List<Media> commentMedias) {
        Intent intent = new Intent(context, InterestingCommentActivity.class);
        intent.putExtra("title", pageTitle);
        intent.putExtra("page_mode", PAGE_MODE_DISPLAY);
        intent.putExtra("comment_score", commentScore);
        intent.putExtra("comment_text", comment);
        intent.putExtra("comment_medias", (Serializable) commentMedias);
        context.startActivity(intent);
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolbar) {

        mBusinessId = getIntent().getIntExtra("business_id", 0);
        mPageTitle = getIntent().getStringExtra("title");
        mCurrentPageMode = getIntent().getIntExtra("page_mode", 0);
        mCommentScore = getIntent().getIntExtra("comment_score", 0);
        mComment = getIntent().getStringExtra("comment_text");
        // Null when no media list was passed.
        mChoosedMedias = (List<Media>) getIntent().getSerializableExtra("comment_medias");
        initToolbar();
        initChooseMedia();
        initView();
        mCommentText.requestFocus();
    }

    void initView() {
        if (mCurrentPageMode != PAGE_MODE_ADD) {
            // A score of 0 leaves the rating bar at its default.
            if (mCommentScore != 0) {
                // The 0–10 score is halved as a float. So 8 shows 4 stars and 7 shows 3.5.
                mRatingBar.setRating(mCommentScore / 2f);
            }
            mCommentText.setText(StringUtils.isNotEmpty(mComment) ? mComment : "");
            if (mCurrentPageMode == PAGE_MODE_DISPLAY) {
                mCommentText.setEnabled(false);
            }
            // In display mode the bar becomes an indicator, so the rating cannot be changed, in
            // the same way the text box is disabled.
            mRatingBar.setIndicator(mCurrentPageMode == PAGE_MODE_DISPLAY);
        }
    }

    /**
     * Called after every edit, from the TextWatcher that the view binding attaches to the comment
     * box.
     */
    void afterTextChanged(Editable editable) {
        SpannableUtils.removeSpanStyle(editable);
    }

    private void initChooseMedia() {
        mMediaItemFragment = new MediaItemFragment();
        if (mCurrentPageMode == PAGE_MODE_DISPLAY) {
            mMediaItemFragment.isShowAddButton(false);
        }
        // The limit of nine is set both here and in the picker request below.
        mMediaItemFragment.setMaxSelector(9);
        mMediaItemFragment.setOnMediaAdd(new MediaItemFragment.OnMediaAdd() {
            @Override
            public void onMediaAdd() {
                mMediaItemFragment.takePictures(9);
                KeyboardUtil.hide(mCommentText);
            }
        });
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(com.altavio.R.id.comment_fl_medias, mMediaItemFragment);
        // commitNow runs the transaction at once, so the fragment is attached before onResume
        // hands it the earlier media.
        transaction.commitNowAllowingStateLoss();
    }

    private void initToolbar() {
        if (StringUtils.isNotEmpty(mPageTitle)) {
            getToolbar().setTitle(mPageTitle);
        }
        getToolbar().setNavigationIcon(com.altavio.R.mipmap.icon_close);
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The passed-in media are shown and indexed only on the first resume. Later resumes leave
        // the user's changes alone.
        if (mFirstLoad) {
            if (mChoosedMedias != null) {
                mMediaItemFragment.setMedias(LetuUtils.convertMedia(mChoosedMedias));
                for (Media partiallyMedia : mChoosedMedias) {
                    mChoosedMediaMap.put(UrlUtils.getUrl(partiallyMedia.media_id), partiallyMedia);
                }
            }
            mFirstLoad = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only media-selection results go to the fragment; other request codes are not handled
        // here.
        if (requestCode == C.RequestCode.MEDIA_SELECT) {
            mMediaItemFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(com.altavio.R.string.send).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Rapid repeated clicks are consumed without sending. Outside display mode, any selected
        // item triggers a send.
        if (LetuUtils.isFastClick()) {
            return true;
        }
        if (mCurrentPageMode != PAGE_MODE_DISPLAY) {
            createComment();
        }
        return super.onOptionsItemSelected(item);
    }

    private void createComment() {
        // The rating is doubled before the cast, so 3.5 stars gives 7. Any rating below half a
        // star gives 0 and only shows the hint.
        mCommentScore = (int) (mRatingBar.getRating() * 2);
        if (mCommentScore == 0) {
            showToast(getString(com.altavio.R.string.hint_discovery_comment_input_score));
            return;
        }
        // A new body is built on every send, so a failed attempt leaves no half-filled media list
        // behind.
        final CreateInterestingCommentParam body = new CreateInterestingCommentParam();
        body.content = mCommentText.getText().toString();
        body.medias = new ArrayList<>();
        body.rate = mCommentScore;
        List<String> needUploadMedias = new ArrayList<>();
        // Example: the fragment holds X, Y and Z, where X and Z came from the earlier comment and
        // Y is new. body.medias starts as [X, Z], only Y is uploaded, and the upload result Y' is
        // appended, giving [X, Z, Y'].
        for (MediaBean mediaBean : mMediaItemFragment.getMedias()) {
            if (!mChoosedMediaMap.containsKey(mediaBean.url)) {
                needUploadMedias.add(mediaBean.url);
            } else {
                body.medias.add(mChoosedMediaMap.get(mediaBean.url));
            }
        }
        showLoadingDialog();
        // The upload runs first and the comment request is chained on its result. Both run on the
        // IO scheduler, and the callbacks return on the main thread so they can work with the
        // dialog and toasts.
        RxQiniu.THIS.uploadFile("comment", needUploadMedias, false).flatMap(new Function<List<Media>, ObservableSource<CreateInterestingCommentResponse>>() {
            @Override
            public ObservableSource<CreateInterestingCommentResponse> apply(List<Media> resultMedias) throws Exception {
                body.medias.addAll(resultMedias);
                return InterestingService.THIS.createInterestingComment(mBusinessId, body);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DataCallback<CreateInterestingCommentResponse>() {
            @Override
            public void successful(CreateInterestingCommentResponse target, Response rawResponse) {
                dismissDialog();
                // Posted for both add and edit. ArticleDetailActivity listens for this action.
                EventBus.getDefault().post(new EventMessage<>("interesting.action.comment.success", target));
                // Add and edit both use the same create request; only the toast text differs, and
                // the page closes once the toast's delay has passed.
                if (mCurrentPageMode == PAGE_MODE_ADD) {
                    showToastDelay(getString(com.altavio.R.string.hint_create_success), new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                } else {
                    showToastDelay(getString(com.altavio.R.string.hint_update_success), new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            }

            @Override
            public void failed(String errorMessage, Call<CreateInterestingCommentResponse> rawCall) {
                // On failure the page stays open with its input kept, so the user can send again.
                dismissDialog();
                showToast(errorMessage);
            }
        });
    }

    @Override
    public int getHeadTitle() {
        // Returns 0; the toolbar title is set from the intent in initToolbar instead.
        return 0;
    }

    @Override
    public int getLayout() {
        return com.altavio.R.layout.discovery_comment_create_layout;
    }
}
