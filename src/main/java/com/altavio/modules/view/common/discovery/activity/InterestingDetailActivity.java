/*
 * Shows one interesting item as a web page inside a CommonWebFragment and gives that page a
 * JavaScript bridge named NativeAPI. onCreateView reads the id, title and cover from the launch
 * Intent, builds the page URL from the id, and adds the fragment. Most bridge calls go on to a
 * JavascriptInterfaceManager, which reports an action id back through onActionEvent. That id is
 * kept so a later comment-success event from EventBus can be sent to the page under it. The page's
 * syncDetail call stores the item's data and rebuilds the menu, so a share entry appears.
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
import com.altavio.modules.pojo.interesting.InterestingData;
import com.altavio.modules.view.common.shared.BottomSheetFragment;
import com.altavio.modules.view.common.shared.ShareData;
import com.altavio.modules.view.common.webview.CommonWebFragment;
import com.altavio.modules.view.common.webview.JavascriptInterfaceManager;
import com.altavio.utils.UrlUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InterestingDetailActivity extends BaseHeadActivity implements JavascriptInterfaceManager.OnAction {
    private CommonWebFragment mWebFragment;
    /**
     * Last action id reported by the manager, and onInterestingComment sends to the page under it;
     * it stays null until the manager first calls onActionEvent.
     */
    private String mActionId;
    private String mCover;
    private String mInterestingTitle;
    private int mInterestingId;
    private JavascriptInterfaceManager mInterfaceManager;
    private String mShareId;
    /**
     * Stays null until syncDetail fills it, and while it is null the menu has no share item.
     */
    private InterestingData mCurrentInteresting;

    /**
     * Builds the launch Intent; these extra keys must match the ones read in onCreateView.
     */
    public static Intent getInterestingDetail(Context context, int id, String title, String cover) {
        Intent intent = new Intent(context, InterestingDetailActivity.class);
        intent.putExtra("extra_interesting_id", id);
        intent.putExtra("extra_interesting_title", title);
        intent.putExtra("extra_cover", cover);
        return intent;
    }

    /**
     * Runs on the main thread. Only events whose action equals the comment-success string reach
     * the page, with the response passed as the event data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInterestingComment(EventMessage<CreateInterestingCommentResponse> event) {
        if ("interesting.action.comment.success".equals(event.action)) {
            mWebFragment.sendEvent(mActionId, event.data);
        }
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolbar) {

        // EventBus throws if the same subscriber registers twice, so any earlier registration is
        // removed before registering again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().register(this);

        mInterfaceManager = new JavascriptInterfaceManager(getBaseActivity());
        mInterfaceManager.setOnAction(this);

        // A missing id extra reads as 0, and the detail URL is still built from it.
        mInterestingId = getIntent().getIntExtra("extra_interesting_id", 0);
        mInterestingTitle = getIntent().getStringExtra("extra_interesting_title");
        mCover = getIntent().getStringExtra("extra_cover");
        mWebFragment = CommonWebFragment.getInstance(UrlUtils.getInterestingDetailUrl(mInterestingId));
        // Page scripts reach the annotated methods below through the name NativeAPI.
        mWebFragment.addJavascriptInterface(this, "NativeAPI");

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.content, mWebFragment);
        // Lets the add go through even after state has been saved, where a plain commit would
        // throw.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public int getHeadTitle() {
        return com.altavio.R.string.title_interesting;
    }

    @Override
    public int getLayout() {
        return com.altavio.R.layout.interesting_detail_activity;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Before syncDetail delivers data there is nothing to share, so the menu is left as the
        // superclass builds it.
        if (mCurrentInteresting == null) {
            return super.onCreateOptionsMenu(menu);
        }

        MenuItem shareItem = menu.add(com.altavio.R.string.share);
        shareItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                BottomSheetFragment fragment = BottomSheetFragment.getInstance();
                ShareData shareData = ShareData.getInstance();
                // The share sheet works from the shared ShareData instance, whose fields are
                // filled from the synced item just before the sheet is shown.
                shareData.url = UrlUtils.getShareUrl(mCurrentInteresting.share_id);
                shareData.thumbUrl = UrlUtils.getThumbnailUrl(mCurrentInteresting.cover_id, 240);
                shareData.desc = mCurrentInteresting.title;
                shareData.title = mCurrentInteresting.title;
                fragment.show(getSupportFragmentManager(), "share");
                return true;
            }
        });
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {

        // Undoes the registration made in onCreateView, so the bus stops delivering events to this
        // finished activity.
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @android.webkit.JavascriptInterface
    public void showMedias(String requestId) {
        mInterfaceManager.showMedias(requestId);
    }

    @android.webkit.JavascriptInterface
    public void interestingDetail(String requestId) {
        mInterfaceManager.interestingDetail(requestId);
    }

    @android.webkit.JavascriptInterface
    public void articleDetail(String requestId) {
        mInterfaceManager.articleDetail(requestId);
    }

    @android.webkit.JavascriptInterface
    public void interestedAndComment(String requestId) {
        mInterfaceManager.interestedAndComment(requestId);
    }

    /**
     * Unlike the other bridge calls it takes no argument from the page and uses the id from the
     * launch Intent.
     */
    @JavascriptInterface
    public void wantToGo() {
        mInterfaceManager.wantToGo(mInterestingId);
    }

    @Override
    public void onActionEvent(String actionId) {
        mActionId = actionId;
    }

    @android.webkit.JavascriptInterface
    public void syncDetail(String requestId) {
        // The manager turns the request id into an InterestingData. invalidateOptionsMenu then
        // reruns onCreateOptionsMenu, which adds the share item once the result is non-null.
        mCurrentInteresting = mInterfaceManager.getDetail(requestId, InterestingData.class);
        invalidateOptionsMenu();
    }

    @android.webkit.JavascriptInterface
    public void openUrl(String json) {
        mInterfaceManager.openUrl(json);
    }
}
