/*
 * Shows an article page in a web fragment and bridges it to native code. onCreateView registers on
 * the EventBus, reads the article id, title and cover from the launch intent, and adds a
 * CommonWebFragment for the article URL, with this activity exposed to page script as "NativeAPI".
 * Script calls are handed to a JavascriptInterfaceManager. syncDetail stores the parsed article
 * and rebuilds the menu so a share item appears. When a comment-success event arrives, its data is
 * sent back to the page under the action id last reported through onActionEvent.
 */
package com.altavio.modules.view.common.discovery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.melsadex.santu.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.common.EventMessage;
import com.altavio.modules.network.response.CreateInterestingCommentResponse;
import com.altavio.modules.pojo.Article;
import com.altavio.modules.view.common.shared.BottomSheetFragment;
import com.altavio.modules.view.common.shared.ShareData;
import com.altavio.modules.view.common.webview.CommonWebFragment;
import com.altavio.modules.view.common.webview.JavascriptInterfaceManager;
import com.altavio.utils.UrlUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 趣物详情
 */
public class ArticleDetailActivity extends BaseHeadActivity implements JavascriptInterfaceManager.OnAction {

    /**
     * Builds the launch intent. The extra keys must match the ones read in onCreateView, where a
     * missing article id becomes 0.
     */
    public static Intent getArticleDetail(Context context, int articleId, String articleTitle, String cover) {
        Intent intent = new Intent(context, ArticleDetailActivity.class);
        intent.putExtra("extra_article_id", articleId);
        intent.putExtra("extra_article_title", articleTitle);
        intent.putExtra("extra_cover", cover);
        return intent;
    }

    private JavascriptInterfaceManager mInterfaceManager;
    private int mArticleId;
    private String mArticleTitle;
    private String mCover;
    /**
     * Null until the page calls syncDetail; while it is null the menu gets no share item.
     */
    private Article mCurrentArticle;
    private CommonWebFragment mWebFragment;
    private String mShareId;
    /**
     * Set by onActionEvent and used as the event id when a comment result is sent back to the
     * page; null until the manager reports one.
     */
    private String mActionId;

    /**
     * 兴趣点评论创建成功事件
     *
     * @param result
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInterestingComment(EventMessage<CreateInterestingCommentResponse> result) {
        // Only events with this action are forwarded. InterestingCommentActivity posts it after a
        // comment is sent, and the subscription delivers it on the main thread.
        if ("interesting.action.comment.success".equals(result.action)) {
            mWebFragment.sendEvent(mActionId, result.data);
        }
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolbar) {
        // EventBus throws if the same subscriber registers twice, so any earlier registration is
        // removed first.
        if (EventBus.getDefault().isRegistered(ArticleDetailActivity.this)) {
            EventBus.getDefault().unregister(ArticleDetailActivity.this);
        }
        EventBus.getDefault().register(ArticleDetailActivity.this);
        mInterfaceManager = new JavascriptInterfaceManager(this);
        mInterfaceManager.setOnAction(this);
        mArticleId = getIntent().getIntExtra("extra_article_id", 0);
        mArticleTitle = getIntent().getStringExtra("extra_article_title");
        mCover = getIntent().getStringExtra("extra_cover");
        mWebFragment = CommonWebFragment.getInstance(UrlUtils.getArticleDetailUrl(mArticleId));
        mWebFragment.addJavascriptInterface(this, "NativeAPI");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.content, mWebFragment);
        // commitAllowingStateLoss does not throw if the activity state has already been saved, but
        // the transaction can then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(ArticleDetailActivity.this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Without article data there is nothing to share, so the menu is left as the superclass
        // builds it.
        if (mCurrentArticle == null) {
            return super.onCreateOptionsMenu(menu);
        }
        MenuItem menuItem;
        menuItem = menu.add(com.altavio.R.string.share);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                BottomSheetFragment shareFragment = BottomSheetFragment.getInstance();
                //分享数据准备
                ShareData shareData = ShareData.getInstance();
                shareData.url = UrlUtils.getShareUrl(mCurrentArticle.share_id);
                shareData.thumbUrl = UrlUtils.getThumbnailUrl(mCurrentArticle.getCoverPicture(), 540);
                shareData.desc = mCurrentArticle.content;
                shareData.title = mCurrentArticle.title;
                shareFragment.show(getSupportFragmentManager(), "share");
                return true;
            }
        }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @JavascriptInterface
    public void showMedias(String mediasString) {
        mInterfaceManager.showMedias(mediasString);
    }

    @JavascriptInterface
    public void interestingDetail(String id) {
        mInterfaceManager.interestingDetail(id);
    }

    @JavascriptInterface
    public void articleDetail(String id) {
        mInterfaceManager.articleDetail(id);
    }

    @JavascriptInterface
    public void interestedAndComment(String actionId) {
        mInterfaceManager.interestedAndComment(actionId);
    }

    @JavascriptInterface
    public void wantToGo() {
        mInterfaceManager.wantToGo(mArticleId);
    }

    @Override
    public void onActionEvent(String actionId) {
        mActionId = actionId;
    }

    @JavascriptInterface
    public void syncDetail(String response) {
        // The manager turns the page's response string into an Article. invalidateOptionsMenu
        // makes onCreateOptionsMenu run again so the share item can appear.
        mCurrentArticle = mInterfaceManager.getDetail(response, Article.class);
        invalidateOptionsMenu();
    }


    @Override
    public int getHeadTitle() {
        return com.altavio.R.string.title_Article;
    }

    @Override
    public int getLayout() {
        return com.altavio.R.layout.article_detail_activity;
    }
}
