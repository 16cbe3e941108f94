/*
 * Lets a user create, edit or read a book review made of a star rating, text and up to nine media
 * items. The three static openers put a page mode and the review data into the Intent, and
 * onCreateView unpacks them before it sets up the toolbar, the MediaItemFragment and the views. On
 * the first onResume, the media the review already has are handed to the fragment, and each one is
 * indexed by URL in mChoosedMediaMap. On send, createComment keeps the media found in that map,
 * uploads the rest, and submits everything to BookService. On success it posts
 * "book.action.comment.success" on EventBus, which BookDetailActivity passes on to its web page.
 */
package com.altavio.modules.view.parent.book.activity;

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
import butterknife.OnTextChanged;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.altavio.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.common.EventMessage;
import com.altavio.constant.C;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.network.param.CreateBookCommentParam;
import com.altavio.modules.network.response.CreateBookCommentResponse;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.service.BookService;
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
 * 创建和编辑学生书评
 */
public class BookCommentActivity extends BaseHeadActivity {
    /**
     * Page modes travel in the "page_mode" extra. A missing extra reads as 0, which matches none
     * of them, so initView treats it like edit mode.
     */
    private static int PAGE_MODE_ADD = 0x01;
    private static int PAGE_MODE_EDIT = 0x02;
    private static int PAGE_MODE_DISPLAY = 0x03;

    @BindView(R.id.ratingbar)
    SimpleRatingBar mRatingBar;
    @BindView(R.id.comment_et_content)
    EditText mCommentText;
    MediaItemFragment mMediaItemFragment;
    String mPageTitle;
    List<Media> mChoosedMedias;
    int mBusinessId;
    /**
     * Kept on the server's 0–10 scale, twice the star count, and rewritten from the rating bar in
     * createComment.
     */
    int mCommentScore;
    String mComment;
    /**
     * Maps the URL of each existing review media item to its Media object, so createComment can
     * reuse it without uploading it again.
     */
    Map<String, Media> mChoosedMediaMap = new HashMap<>();
    int mCurrentPageMode;

    /**
     * onResume also runs on each return from the media picker, so this flag limits loading the
     * existing media to the first resume; without it, new picks would be overwritten.
     */
    boolean mFirstLoad = true;

    @OnTextChanged(value = R.id.comment_et_content, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void afterTextChanged(Editable editable) {
        // Strips span styling from the text after every edit through SpannableUtils.
        SpannableUtils.removeSpanStyle(editable);
    }

    @Override
    public int getLayout() {
        return R.layout.book_comment_create_layout;
    }

    @Override
    public int getHeadTitle() {
        // Returns 0 because initToolbar sets the book title on the toolbar directly.
        return 0;
    }

    /**
     * 打开创建评论的页面
     *
     * @param context    上下文
     * @param businessId 书籍ID
     * @param title      书籍标题
     */
    public static void openCreateBookCommentActivity(Context context, int businessId, String title) {
        Intent intent = new Intent(context, BookCommentActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("business_id", businessId);
        // No score, text or media are passed, so initView leaves the rating bar and text box
        // empty.
        intent.putExtra("page_mode", PAGE_MODE_ADD);
        context.startActivity(intent);
    }

    /**
     * 编辑书籍评论
     *
     * @param context      上下问
     * @param comment_text 评论
     * @param businessId   书籍ID
     * @param commentScore 评分
     * @param title        标题
     * @param medias       评论图片
     */
    public static void openEditBookCommentActivity(Context context, String title, int businessId, int commentScore, String comment_text, List<Media> medias) {
        Intent intent = new Intent(context, BookCommentActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("page_mode", PAGE_MODE_EDIT);
        intent.putExtra("business_id", businessId);
        intent.putExtra("comment_score", commentScore);
        intent.putExtra("comment_text", comment_text);
        // The list is cast to Serializable for the Intent extra, and onCreateView casts it back to
        // List<Media>.
        intent.putExtra("comment_medias", (Serializable) medias);
        context.startActivity(intent);
    }

    /**
     * 显示评论,进来后是只读状态
     *
     * @param context      上下问
     * @param comment_text 评论
     * @param commentScore 评分
     * @param title        标题
     * @param medias       评论图片
     */
    public static void openDisplayBookCommentActivity(Context context, String title, int commentScore, String comment_text, List<Media> medias) {
        Intent intent = new Intent(context, BookCommentActivity.class);
        intent.putExtra("title", title);
        // No business id is passed, so it reads as 0. That is unused here, since display mode
        // shows no send action.
        intent.putExtra("page_mode", PAGE_MODE_DISPLAY);
        intent.putExtra("comment_score", commentScore);
        intent.putExtra("comment_text", comment_text);
        intent.putExtra("comment_medias", (Serializable) medias);
        context.startActivity(intent);
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolbar) {
        mBusinessId = getIntent().getIntExtra("business_id", 0);
        mPageTitle = getIntent().getStringExtra("title");
        mCurrentPageMode = getIntent().getIntExtra("page_mode", 0);
        mCommentScore = getIntent().getIntExtra("comment_score", 0);
        mComment = getIntent().getStringExtra("comment_text");
        // Null for add mode; onResume skips the media setup when it is null.
        mChoosedMedias = (List<Media>) getIntent().getSerializableExtra("comment_medias");

        // initChooseMedia has to run before onResume, because onResume calls setMedias on the
        // fragment it creates.
        initToolbar();
        initChooseMedia();
        initView();
        mCommentText.requestFocus();
    }

    void initView() {
        // Edit and display modes prefill the saved review. The score is halved back to stars, so 7
        // becomes 3.5. A score of 0 leaves the bar untouched.
        if (mCurrentPageMode != PAGE_MODE_ADD) {
            if (mCommentScore != 0)
                mRatingBar.setRating(mCommentScore / 2f);
            mCommentText.setText(StringUtils.isNotEmpty(mComment) ? mComment : "");
            if (mCurrentPageMode == PAGE_MODE_DISPLAY)
                mCommentText.setEnabled(false);
            // In display mode the rating bar becomes an indicator and the text box is disabled, so
            // nothing can be changed.
            mRatingBar.setIndicator(mCurrentPageMode == PAGE_MODE_DISPLAY);
        }
    }

    private void initChooseMedia() {
        mMediaItemFragment = new MediaItemFragment();
        if (mCurrentPageMode == PAGE_MODE_DISPLAY) {
            //不是编辑模式的话，隐藏添加按钮
            mMediaItemFragment.isShowAddButton(false);
        }
        // The nine-item limit matches the count passed to takePictures when the add button is
        // tapped.
        mMediaItemFragment.setMaxSelector(9);
        mMediaItemFragment.setOnMediaAdd(new MediaItemFragment.OnMediaAdd() {
            @Override
            public void onMediaAdd() {
                mMediaItemFragment.takePictures(9);
                // Hides the keyboard so it doesn't cover the picker being opened.
                KeyboardUtil.hide(mCommentText);
            }
        });
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.comment_fl_medias, mMediaItemFragment);
        // Commits at once, so the fragment is attached before onResume passes it the existing
        // media.
        transaction.commitNowAllowingStateLoss();
    }

    private void initToolbar() {
        if (StringUtils.isNotEmpty(mPageTitle))
            getToolbar().setTitle(mPageTitle);
        getToolbar().setNavigationIcon(R.mipmap.icon_close);
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without saving; any unsent text or media are dropped.
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mFirstLoad) {
            if (mChoosedMedias != null) {
                mMediaItemFragment.setMedias(LetuUtils.convertMedia(mChoosedMedias));
                for (Media media : mChoosedMedias) {
                    // The key must equal the url of the matching MediaBean in the fragment.
                    // Otherwise createComment treats the item as new and uploads it again.
                    mChoosedMediaMap.put(UrlUtils.getUrl(media.media_id), media);
                }
            }
            mFirstLoad = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request MEDIA_SELECT is passed on to the media fragment. Other results stop here.
        if (requestCode == C.RequestCode.MEDIA_SELECT) {
            mMediaItemFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The send action is left out in display mode, so createComment can't be reached from a
        // read-only page.
        if (mCurrentPageMode != PAGE_MODE_DISPLAY)
            menu.add(R.string.send).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Quick repeated taps are consumed here, so only one submission starts.
        if (LetuUtils.isFastClick()) return true;
        // Every menu item that reaches this point triggers a submission.
        createComment();
        return super.onOptionsItemSelected(item);
    }

    private void createComment() {
        // Doubles before the cast: 4 stars give 8, and 3.5 stars give 7. A score of 0
        // means no stars were chosen.
        mCommentScore = (int) (mRatingBar.getRating() * 2);
        // Stops before any upload or network call when no stars are chosen.
        if (mCommentScore == 0) {
            showToast(getString(R.string.hint_discovery_comment_input_score));
            return;
        }
        final CreateBookCommentParam body = new CreateBookCommentParam();
        body.medias = new ArrayList<>();
        body.content = mCommentText.getText().toString();
        body.rate = mCommentScore;

        // Splits the fragment's current media: URLs found in the map are existing server media and
        // go into the body as they are; the rest are new files still to upload. Media removed in
        // the fragment drop out of both lists.
        final List<String> urls = new ArrayList<>();
        for (MediaBean mediaBean : mMediaItemFragment.getMedias()) {
            if (!mChoosedMediaMap.containsKey(mediaBean.url)) {
                urls.add(mediaBean.url);
            } else {
                body.medias.add(mChoosedMediaMap.get(mediaBean.url));
            }
        }
        showLoadingDialog();
        // The upload result is chained into the create call, so the review is submitted only after
        // every new file has uploaded and its Media has joined the kept ones.
        RxQiniu.THIS.uploadFile("comment", urls, false)
                .flatMap((Function<List<Media>, ObservableSource<CreateBookCommentResponse>>) medias -> {
                    body.medias.addAll(medias);
                    // Used for both add and edit; only the success message depends on the mode.
                    return BookService.THIS.createBookComment(mBusinessId, body);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DataCallback<CreateBookCommentResponse>() {
                    @Override
                    public void successful(CreateBookCommentResponse data, Response rawResponse) {
                        dismissDialog();
                        // BookDetailActivity listens for this action and passes the response on to
                        // its web page.
                        EventBus.getDefault().post(new EventMessage<CreateBookCommentResponse>("book.action.comment.success", data));
                        if (mCurrentPageMode == PAGE_MODE_ADD)
                            showToastDelay(getString(R.string.hint_create_success), () -> finish());
                        else
                            showToastDelay(getString(R.string.hint_update_success), () -> finish());
                    }

                    @Override
                    public void failed(String msg, Call<CreateBookCommentResponse> call) {
                        // On a failed upload or submit, the page stays open with its inputs, so
                        // the user can send again.
                        dismissDialog();
                        showToast(msg);
                    }
                });
    }
}
