/*
 * Shows a book's detail web page and links it to native code. onCreateView registers on EventBus
 * and builds a JavascriptInterfaceManager with this activity as its action listener. It then loads
 * the book URL in a CommonWebFragment that exposes this activity to page scripts as "NativeAPI".
 * The script-callable methods hand their work to the manager, which reports an action id through
 * onActionEvent. When BookCommentActivity posts a comment success, that saved id and the response
 * are sent back into the web view.
 */
package com.altavio.modules.view.parent.book.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.JavascriptInterface;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.melsadex.santu.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.common.EventMessage;
import com.altavio.modules.network.response.CreateBookCommentResponse;
import com.altavio.modules.pojo.book.Book;
import com.altavio.modules.view.common.webview.CommonWebFragment;
import com.altavio.modules.view.common.webview.JavascriptInterfaceManager;
import com.altavio.utils.UrlUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description : 书详情的 web 页面
 */
public class BookDetailActivity extends BaseHeadActivity implements JavascriptInterfaceManager.OnAction {
    int mBookId;
    String mBookTitle;
    private String mCover;
    /**
     * Filled from page data by syncDetail.
     */
    private Book mCurrentBook;
    private CommonWebFragment mWebFragment;
    private JavascriptInterfaceManager mInterfaceManager;
    @Override
    public int getLayout() {
        return com.altavio.R.layout.common_fragment_content_appbar_layout;
    }

    @Override
    public int getHeadTitle() {
        return com.altavio.R.string.title_book;
    }

    public static Intent getBookDetailIntent(Context context, int bookId, String bookTitle, String cover) {
        Intent intent = new Intent(context, BookDetailActivity.class);
        intent.putExtra("extra_book_id", bookId);
        intent.putExtra("extra_book_title", bookTitle);
        intent.putExtra("extra_cover", cover);
        return intent;
    }

    /**
     * The action id most recently reported by the manager. onBookComment uses it to tell the page
     * which pending action the comment result answers.
     */
    private String mActionId;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookComment(EventMessage<CreateBookCommentResponse> response) {
        if ("book.action.comment.success".equals(response.action)) {//发表评论成功通知 html
            // Forwards the created comment to the page under the saved action id; other actions on
            // the bus are ignored.
            JavascriptInterfaceManager.sendEvent(mWebFragment.getWebView(), mActionId, response.data);
        }
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolbar) {
        // EventBus rejects a second registration of the same subscriber, so any earlier one is
        // removed first.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
        mBookId = getIntent().getIntExtra("extra_book_id", 0);
        mBookTitle = getIntent().getStringExtra("extra_book_title");
        mCover = getIntent().getStringExtra("extra_cover");
        mInterfaceManager = new JavascriptInterfaceManager(this);
        mInterfaceManager.setOnAction(this);

        mWebFragment = CommonWebFragment.getInstance(UrlUtils.getBookDetailUrl(mBookId));
        // Page scripts call the methods marked @JavascriptInterface below through the "NativeAPI"
        // object; WebView runs these calls off the main thread.
        mWebFragment.addJavascriptInterface(this, "NativeAPI");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.content, mWebFragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreateView, so the finished activity stops getting
        // comment events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onActionEvent(String actionID) {
        // Each new action id replaces the previous one; only the latest is sent with a comment
        // result.
        mActionId = actionID;
    }

    @JavascriptInterface
    public void showMedias(String image) {
        mInterfaceManager.showMedias(image);
    }

    //看过该书
    @JavascriptInterface
    public void setChildRead(String event) {
        mInterfaceManager.setChildRead(event);
    }

    //添加到书架
    @JavascriptInterface
    public void addToBookshelf(String event) {
        mInterfaceManager.addToBookshelf(event);
    }

    //从书架移除
    @JavascriptInterface
    public void removeFromBookshelf(String event) {
        mInterfaceManager.removeFromBookshelf(event);
    }

    //阅读并评论
    @JavascriptInterface
    public void readAndComment(String event) {
        mInterfaceManager.readAndComment(event);
    }

    //同步图书详情
    @JavascriptInterface
    public void syncDetail(String bookStr) {
        // Parses the page's JSON into a Book and then rebuilds the options menu.
        mCurrentBook = mInterfaceManager.getDetail(bookStr, Book.class);
        invalidateOptionsMenu();
    }

    @JavascriptInterface
    public void openUrl(String openUrl) {
        mInterfaceManager.openUrl(openUrl);
    }
}
