/*
 * Screen for publishing reading records for the books collected earlier in BookCache. initData
 * copies the cached selection into the list the adapter is built from. On publish, each book must
 * have a score, and then one BookRecordParamItem per book goes to BookService; on success the
 * cache is cleared and an add-success event is posted before closing. The add-book menu item
 * writes the edited books back to the cache and opens BookEntranceActivity, so the edits can be
 * restored. Back and the close icon both ask for confirmation, and confirming clears the cache and
 * posts a cancel event.
 */
package com.altavio.modules.view.parent.book.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.altavio.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.common.EventMessage;
import com.altavio.modules.cache.BookCache;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.network.DataCallbackWithError;
import com.altavio.modules.network.error.CreateReadRecordError;
import com.altavio.modules.network.param.BookRecordParamItem;
import com.altavio.modules.pojo.book.Book;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.service.BookService;
import com.altavio.modules.view.parent.book.adapter.AddReadRecordAdapter;
import com.altavio.utils.DensityUtil;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.dialog.EtuDialog;
import com.altavio.utils.statistic.StatisticHelper;
import com.altavio.views.EndOffsetItemDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class ReadRecordAddActivity extends BaseHeadActivity {

    /**
     * Filled in place by initData and passed to the adapter's constructor.
     */
    List<Book> mSelectedBooks = new ArrayList<>();
    AddReadRecordAdapter mBookListAdapter;
    @BindView(R.id.selected_book_list)
    RecyclerView mBookList;
    @BindView(com.melsadex.santu.R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.checkBox)
    CheckBox mCheckBox;

    /**
     * Kept so onDestroy can dismiss the exit dialog if it is still showing.
     */
    AlertDialog mMaterialDialog;

    @Override
    public int getHeadTitle() {
        return R.string.title_read_record;
    }

    @Override
    public int getLayout() {
        return R.layout.book_add_read_record_layout;
    }

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, ReadRecordAddActivity.class));
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolbar) {
        // initData must run before initRecycleView so the list already holds the cached books when
        // the adapter is created.
        initData();
        initToolbar();
        initRecycleView();
    }

    private void initData() {
        mSelectedBooks.clear();
        // Copies the values of the cache's map, so row order follows that map's iteration order.
        mSelectedBooks.addAll(BookCache.THIS.getSelectedBooksForMap().values());
        List<User> guardianUsers = OrgCache.THIS.getMyGuardianUsers();
        // Missing guardian children only produce a warning; the screen still opens.
        if (guardianUsers == null || guardianUsers.isEmpty()) {
            showToast(getString(R.string.hint_has_no_guardian_children));
        }
    }

    private void initToolbar() {
        getToolbar().setNavigationIcon(R.mipmap.icon_close);
        // The close icon goes to the same confirmation dialog as the back key.
        getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExitAddReadRecordDialog();
            }
        });
    }

    private void initRecycleView() {
        final LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        manager.setRecycleChildrenOnDetach(true);
        mBookList.setLayoutManager(manager);
        mBookList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(Color.TRANSPARENT)
                .size(DensityUtil.dip2px(this, 8))
                .build());
        mBookList.addItemDecoration(new EndOffsetItemDecoration(DensityUtil.dip2px(this, 56)));

        SimpleItemAnimator animator = (SimpleItemAnimator) mBookList.getItemAnimator();
        // Turns off change animations so updating a row redraws it in place instead of
        // cross-fading.
        animator.setSupportsChangeAnimations(false);

        mBookListAdapter = new AddReadRecordAdapter(this, mSelectedBooks);
        mBookList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                int type = adapter.getItemViewType(position);
                if (type == AddReadRecordAdapter.TYPE_BOOK && LetuUtils.isFastClick()) {
                }
            }
        });
        mBookList.setAdapter(mBookListAdapter);
    }

    @OnClick(R.id.btn_publish)
    public void onAddBookClick() {
        if (LetuUtils.isFastClick()) {
            return;
        }
        // The event is counted before validation, so it is recorded even when submitData rejects
        // the input.
        StatisticHelper.Companion.getInstance().statisticCountEvent(this,"readingStoryCreatePage_view");
        submitData();
    }

    @OnClick(R.id.check_layout)
    void onPublicPermissionClick() {
        // The whole row toggles the checkbox, whose state becomes teacher_visible for every book
        // at submit time.
        mCheckBox.setChecked(!mCheckBox.isChecked());
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back only leaves through the dialog's positive button.
        showExitAddReadRecordDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.btn_book_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // onOptionsItemSelected does not check the item id, so any item routed here takes the
        // add-book path.
        if (LetuUtils.isFastClick()) {
            return true;
        }
        StatisticHelper.Companion.getInstance().statisticCountEvent(this,"readingStoryBookAdd_click");
        // The edited books are written back first, because a new instance of this screen reloads
        // its list from the cache in initData.
        saveBookCache();
        Intent instance = BookEntranceActivity.getInstance(this);
        instance.putExtra("is_continue_add", true);
        startActivity(instance);
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here stops the dialog's window from outliving the activity.
        if (mMaterialDialog != null && mMaterialDialog.isShowing()) {
            mMaterialDialog.dismiss();
        }
        mMaterialDialog = null;
        super.onDestroy();
    }

    private void submitData() {

        if (!validateRequestData()) {
            return;
        }
        List<BookRecordParamItem> createReadRecordParamList = new ArrayList<>();
        // Reads the adapter's data, which holds the scores, child ids and comments entered on this
        // screen.
        List<Book> allBooks = mBookListAdapter.getData();
        for (Book allBook : allBooks) {
            BookRecordParamItem item = new BookRecordParamItem();
            item.book_id = allBook.id;
            item.rate = allBook.score;
            item.user_ids = allBook.choosedChildrenIds;
            item.content = allBook.commentText;
            // One checkbox applies to all books, so every item gets the same visibility.
            item.teacher_visible = mCheckBox.isChecked();
            createReadRecordParamList.add(item);
        }

        showLoadingDialog(getString(R.string.hint_publishing));
        BookService.THIS.createBookRecord(createReadRecordParamList).subscribe(new DataCallbackWithError<ResponseBody, CreateReadRecordError>() {
            @Override
            public void successful(ResponseBody data, Response response) {
                dismissDialog();
                // The cache is cleared only on success; on failure the selection stays so the user
                // can retry.
                BookCache.THIS.clearSelectedBooks();
                // The event is posted and the screen finished only after the delayed toast runs.
                showToastDelay(getString(R.string.hint_publish_success), new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new EventMessage("book.readrecord.add.success"));
                        finish();
                    }
                });
            }

            @Override
            public void failed(String msg, Call<ResponseBody> call) {
                dismissDialog();
                showToast(msg);
            }

            @Override
            public void error(int code, com.altavio.modules.network.error.Error<CreateReadRecordError> errorData) {
                dismissDialog();
                // A 403 shows only the first error's reason, and nothing is shown when errorData
                // or its error list is null or empty.
                if (code == 403) {
                    parseErrorContent(errorData, CreateReadRecordError.class);

                    if (errorData == null || errorData.errors == null || errorData.errors.isEmpty()) {
                        return;
                    }

                    CreateReadRecordError error = errorData.errors.get(0);
                    showToast(error.reason);
                } else if (code == 400) {
                    parseErrorContent(errorData, CreateReadRecordError.class);
                    // A 400 shows the detail text in a Chinese locale and the first error's reason
                    // otherwise; codes other than 400 and 403 only dismiss the loading dialog.
                    if (LetuUtils.isCurrentLanguageChina()) {
                        showToast(errorData.detail);
                    } else {
                        if (errorData == null || errorData.errors == null || errorData.errors.isEmpty()) {
                            return;
                        }
                        showToast(errorData.errors.get(0).reason);
                    }
                }
            }
        });
    }

    private boolean validateRequestData() {
        List<Book> allBooks = mBookListAdapter.getData();
        if (allBooks.isEmpty()) {
            showToast(getString(R.string.book_select_at_last_one_book));
            return false;
        }
        for (Book allBook : allBooks) {
            // A book is rejected only when both score and my_rate are 0, and the first such book
            // stops the check with a toast.
            if (allBook.score == 0 && allBook.my_rate == 0) {
                showToast(getString(R.string.book_add_record_empty_score));
                return false;
            }
        }
        return true;
    }

    private void saveBookCache() {
        // 增加或更新数据
        List<Book> allBooks = mBookListAdapter.getData();
        for (Book book : allBooks) {
            BookCache.THIS.selectBookWithUpdate(book);
        }
    }

    private void showExitAddReadRecordDialog() {
        EtuDialog.Builder builder = new EtuDialog.Builder(this);
        builder.title(R.string.tip);
        builder.content(R.string.hint_read_reacord_confirm_exit);
        builder.positiveText(R.string.hint_read_reacord_confirm_exit_yes);
        builder.negativeText(R.string.hint_read_reacord_confirm_exit_no);
        builder.positiveColor(ContextCompat.getColor(this, R.color.baseColor));
        builder.negativeColor(ContextCompat.getColor(this, R.color.etu_dialog_text_color));
        builder.onPositive(new EtuDialog.EtuDialogButtonClickListener() {
                    @Override
                    public void onClick(AlertDialog dialog, View v, View view) {
                        // The positive button clears the cached selection, posts the cancel event,
                        // and closes both the dialog and the screen.
                        BookCache.THIS.clearSelectedBooks();
                        EventBus.getDefault().post(new EventMessage("book.readrecord.add.cancel"));
                        dialog.dismiss();
                        finish();
                    }
                });
        // Each call builds a new dialog and replaces the stored reference that onDestroy
        // dismisses.
        mMaterialDialog = builder.build();
        mMaterialDialog.show();
    }
}
