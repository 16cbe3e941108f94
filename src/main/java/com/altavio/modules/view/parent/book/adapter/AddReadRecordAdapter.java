/*
 * Binds the list of books picked for a reading record, one item_add_book row per book. Each row
 * has a cover, name, score or add-score button, delete button, on-shelf tag and a nested
 * horizontal list of children to tick. Changes made in a row are written straight into the Book
 * object and pushed to BookCache, so the adapter's data and the cache stay in step. Rating goes
 * through showRatingDialog, whose confirm callback stores the score and rebinds that row. Each
 * row's horizontal scroll spot is kept in mChildPosition by row position and restored when the row
 * is bound again.
 */
package com.altavio.modules.view.parent.book.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavio.R;
import com.altavio.modules.cache.BookCache;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.pojo.book.Book;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.parent.book.ui.ReadRecordScoreView;
import com.altavio.utils.DensityUtil;
import com.altavio.utils.GlideHelper;
import com.altavio.utils.StringUtils;
import com.altavio.utils.UrlUtils;
import com.altavio.utils.statistic.StatisticHelper;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class AddReadRecordAdapter extends BaseMultiItemQuickAdapter<Book, BaseViewHolder> {
    public static final int TYPE_BOOK = 1;
    /**
     * Children shown in every row's nested list. They are read once from OrgCache in the
     * constructor, so later cache changes don't show here.
     */
    List<User> mUsers = new ArrayList<>();
    Context mContext;
    /**
     * One 8dp transparent spacer shared by all nested lists. handleBookItem removes it before
     * adding it, so a recycled row never stacks two.
     */
    RecyclerView.ItemDecoration mItemDecoration;
    /**
     * The dialog last opened by showRatingDialog; its close and confirm callbacks dismiss whatever
     * this field holds.
     */
    MaterialDialog mMaterialDialog;
    /**
     * Maps a row position to the child index its nested list should scroll to when that row is
     * bound again; a missing key means 0.
     */
    SparseArray<Integer> mChildPosition = new SparseArray<>();

    public AddReadRecordAdapter(Context context, List<Book> data) {
        super(data);
        mContext = context;
        initItemType();
        mUsers = OrgCache.THIS.getMyBornChildrenWithGuardian();
        mItemDecoration = new VerticalDividerItemDecoration.Builder(mContext)
                .color(Color.TRANSPARENT)
                .size(DensityUtil.dip2px(mContext, 8.0F)).build();
    }

    void initItemType() {
        addItemType(TYPE_BOOK, R.layout.item_add_book);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Book book) {
        int itemViewType = baseViewHolder.getItemViewType();
        switch (itemViewType) {
            // Any other view type leaves the row unbound.
            case TYPE_BOOK:
                // A new holder wrapper is built on each bind, and the layout position is captured
                // for the click and scroll callbacks.
                handleBookItem(new AddReadRecordHolder(baseViewHolder), book, baseViewHolder.getLayoutPosition());
                break;
            default:
                break;
        }
    }

    void handleBookItem(final AddReadRecordHolder holder, final Book book, final int position) {
        //书封
        if (StringUtils.isNotEmpty(book.cover_id)) {
            GlideHelper.displayWithRoundCornerShape(mContext, UrlUtils.getThumbnailUrl(book.cover_id, 540), 5, holder.mBookCover);

        } else {
            holder.mBookCover.setImageDrawable(new ColorDrawable(Color.parseColor("#f1f4f1")));
        }
        //书名
        holder.mBookName.setText(book.name);
        //书籍评分
        int score = book.score == 0 ?
                book.my_rate :
                book.score;
        // The shown score is book.score, or my_rate when score is 0. The stars are half of it, so 7
        // gives 3.5 stars.
        if (score != 0) {
            holder.mRatingContainer.setVisibility(View.VISIBLE);
            holder.mRatingBar.setRating(score / 2f);
            holder.mRatingScore.setText(String.valueOf(score));
            holder.mBtnAddScore.setVisibility(View.GONE);

            // Only a score that came from book.score (my_rate is 0) opens the dialog, prefilled
            // with that score; a score from my_rate leaves the row not clickable.
            if (book.my_rate == 0) {
                int currentScore = score;
                holder.mRatingContainer.setOnClickListener((v) -> showRatingDialog(position, book, currentScore, book.commentText));
            } else {
                holder.mRatingContainer.setOnClickListener(null);
            }
        } else {
            holder.mRatingContainer.setVisibility(View.GONE);
            holder.mBtnAddScore.setVisibility(View.VISIBLE);
            // With no score yet, the add button opens the dialog starting at 0 and carries any
            // saved comment.
            holder.mBtnAddScore.setOnClickListener((v) -> showRatingDialog(position, book, 0, book.commentText));
        }
        //删除操作
        holder.mBtnDelete.setOnClickListener(v -> {
            StatisticHelper.Companion.getInstance().statisticCountEvent(mContext, "readingStoryBookDelete_click");
            // The cache entry is cleared first, then the row is dropped by the position captured
            // at bind time.
            BookCache.THIS.unselectedBooks(book.id);
            remove(position);
        });

        //设置书籍是否上架
        holder.mBookShelf.setVisibility(book.on_bookshelf ? View.VISIBLE : View.GONE);
        //列表
        List<Integer> checked = new ArrayList<>();
        // An empty choice means all children: the ids from OrgCache are used and also written back
        // into the book, so later binds and the cache see the same default.
        if (!book.choosedChildrenIds.isEmpty()) {
            checked.addAll(book.choosedChildrenIds);
        } else {
            checked.addAll(OrgCache.THIS.getMyBornChildrenWithGuardianIds());
            book.choosedChildrenIds.addAll(checked);
        }
        LinearLayoutManager childrenLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        holder.mChildrenList.setLayoutManager(childrenLayoutManager);
        holder.mChildrenList.removeItemDecoration(mItemDecoration);
        holder.mChildrenList.addItemDecoration(mItemDecoration);
        // A fresh child adapter is made on each bind and carries this book's ticks; its listener
        // edits this book only.
        ReadRecordChildrenChooseAdapter mAdapter = new ReadRecordChildrenChooseAdapter(mContext, mUsers);
        mAdapter.setChecked(checked);
        mAdapter.setCheckListener(new ReadRecordChildrenChooseAdapter.OnCheckboxChanged() {
            @Override
            public void onChange(boolean check, int user_id) {

                if (check && !book.choosedChildrenIds.contains(user_id)) {
                    book.choosedChildrenIds.add(user_id);
                } else {
                    // Integer.valueOf makes List.remove treat the id as a value, not an index; for
                    // example, id 3 removes the entry 3 rather than the fourth item.
                    book.choosedChildrenIds.remove(Integer.valueOf(user_id));
                }
                // Every tick change pushes the whole book back to BookCache.
                BookCache.THIS.selectBookWithUpdate(book);
            }
        });
        holder.mChildrenList.setAdapter(mAdapter);
        // Restores the saved index for this row, or 0 if it was never scrolled.
        holder.mChildrenList.scrollToPosition(mChildPosition.get(position, 0));
        // Dropping old listeners keeps a recycled view from still writing offsets under the row it
        // showed before.
        holder.mChildrenList.clearOnScrollListeners();
        holder.mChildrenList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                //当前第一个可见的元素
                int pos = layoutManager.findFirstCompletelyVisibleItemPosition();
                int last = layoutManager.findLastCompletelyVisibleItemPosition();
                // When the last child is fully in view, the last index is stored so the end stays
                // visible on restore; for example, 5 children with index 4 fully visible stores 4.
                // Otherwise the first fully visible index is stored.
                if (last == mAdapter.getItemCount() - 1) {
                    //当前页面完全显示最后一个item
                    mChildPosition.append(position, mAdapter.getItemCount() - 1);
                } else {
                    //保存所有可见的在左边的个数
                    mChildPosition.append(position, pos);
                }
            }
        });
    }

    //设置书籍评分
    private void showRatingDialog(int position, Book book, float score, String commentText) {
        StatisticHelper.Companion.getInstance().statisticCountEvent(mContext, "readingStoryBookRating_click");
        ReadRecordScoreView readRecordScoreView = new ReadRecordScoreView(mContext);
        // The row position handed to the view comes back in onSure, which uses it to replace and
        // refresh that row.
        readRecordScoreView.setData(position, book.name)
                .setActionListener(new ReadRecordScoreView.OnReadRecordScoreListener() {
                    @Override
                    public void onClose() {
                        mMaterialDialog.dismiss();
                    }

                    @Override
                    public void onSure(int position, int score, String comment) {
                        //更新数据源
                        book.score = score;
                        book.commentText = comment;
                        // After the score and comment are set on the book, the entry is replaced
                        // in the data, the book is stored in BookCache, and the row is rebound to
                        // show the new score.
                        getData().set(position, book);
                        BookCache.THIS.selectBook(book);
                        notifyItemChanged(position);
                        mMaterialDialog.dismiss();
                    }
                }).setScore(score)
                .setComment(commentText);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
        builder.theme(Theme.LIGHT);
        builder.customView(readRecordScoreView, false);
        // With auto dismiss off, the dialog closes only through the view's close or confirm
        // callbacks.
        builder.autoDismiss(false);
        mMaterialDialog = builder.build();
        mMaterialDialog.show();
    }
}
