/*
 * Shows bookshelf items as cover grid cells in one of two modes chosen at construction. In
 * selectable mode a tap toggles the book in mSelectedMap, skips books in mUnableSet, reports to
 * OnBookshelfSelect and rebinds the row. Otherwise a tap opens the book's detail screen. Selection
 * can be seeded from a given map or from the books BookCache already has selected.
 * getSelectedBookshelves returns a new list of the current choice in insertion order.
 */
package com.altavio.modules.view.parent.book.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavio.R;
import com.altavio.modules.cache.BookCache;
import com.altavio.modules.pojo.book.Book;
import com.altavio.modules.view.parent.book.activity.BookDetailActivity;
import com.altavio.utils.GlideHelper;
import com.altavio.views.SquareImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BookShelfAdapter extends BaseQuickAdapter<BookShelfAdapter.IBookShelfItem, BaseViewHolder> {
    public interface IBookShelfItem {
        String getDisplayName();

        String getDisplayCoverImageUrl();

        Book getBook();

        String getDisplayReadCount();
    }

    public interface OnBookshelfSelect {
        void onBookSelect(boolean isEmpay, Book book);
    }

    /**
     * Selected books by id, in the order they were added; the first entry is the one reported by
     * setSelected().
     */
    LinkedHashMap<Integer, Book> mSelectedMap = new LinkedHashMap<>();
    /**
     * Ids whose checkbox is disabled and whose taps are ignored in selectable mode.
     */
    Set<Integer> mUnableSet = new HashSet<>();
    boolean mIsSelectable;
    private OnBookshelfSelect mOnBookshelfSelect;

    public BookShelfAdapter(List<IBookShelfItem> data, boolean isSelectable) {
        super(data);
        mIsSelectable = isSelectable;
        mLayoutResId = R.layout.book_shelf_item_layout;
    }

    private void setUnableSet(Collection<Integer> ids) {
        mUnableSet.clear();
        mUnableSet.addAll(ids);
    }

    public void setOnBookshelfSelect(OnBookshelfSelect onBookshelfSelect) {
        mOnBookshelfSelect = onBookshelfSelect;
    }

    public void setSelected(LinkedHashMap<Integer, Book> selected) {
        // Merges into the current selection without clearing it first.
        mSelectedMap.putAll(selected);
        notifyDataSetChanged();
    }

    public void setSelected() {
        // Ids of the books in this list, so that only cached selections appearing here are copied
        // in.
        Set<Integer> cacheIdList = new HashSet<>();
        List<IBookShelfItem> comLists = getData();
        for (IBookShelfItem iBookShelfItem : comLists) {
            cacheIdList.add(iBookShelfItem.getBook().id);
        }
        //取出所有在此列表里的已选择的
        Map<Integer, Book> books = BookCache.THIS.getSelectedBooksForMap();
        for (Integer integer : books.keySet()) {
            if (cacheIdList.contains(integer)) {
                mSelectedMap.put(integer, books.get(integer));
            }
        }

        // When at least one book is selected, the listener gets true and the first book in
        // insertion order. Nothing is reported when the map is empty or no listener is set.
        if (mOnBookshelfSelect != null && mSelectedMap.keySet().size() > 0) {
            List<Integer> lists_book_id = Arrays.asList(mSelectedMap.keySet().toArray(new Integer[0]));
            mOnBookshelfSelect.onBookSelect(mSelectedMap.values().size() > 0, mSelectedMap.get(lists_book_id.get(0)));
        }
    }


    /**
     * Marks every book BookCache has selected as not selectable, replacing any earlier set.
     */
    public void setUnableBooks() {
        setUnableSet(BookCache.THIS.getSelectedBooksForMap().keySet());
    }

    public List<Book> getSelectedBookshelves() {
        return new ArrayList<>(mSelectedMap.values());
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, final IBookShelfItem iBookShelfItem) {
        SquareImageView iv = (SquareImageView) baseViewHolder.getView(R.id.book_shelf_iv_image);
        TextView tvName = (TextView) baseViewHolder.getView(R.id.book_shelf_tv_name);
        TextView tv = (TextView) baseViewHolder.getView(R.id.book_shelf_tv_read_count);

        CheckBox checkBox = baseViewHolder.getView(R.id.book_shelf_cb_check);
        iv.setRatio(0.75f);
        RequestBuilder<Drawable> draw =
                GlideHelper.displayWithOptions(iv.getContext(),
                        iBookShelfItem.getDisplayCoverImageUrl(),
                        new RequestOptions().error(R.mipmap.book_empty));
        if (draw != null) {
            draw.into(iv);
        }
        tvName.setText(iBookShelfItem.getDisplayName());

        final boolean enableCheck = !mUnableSet.contains(iBookShelfItem.getBook().id);

        checkBox.setEnabled(enableCheck);
        // The checkbox only shows state; the row's own click listener is what changes the
        // selection.
        checkBox.setClickable(false);
        checkBox.setChecked(mSelectedMap.containsKey(iBookShelfItem.getBook().id));
        checkBox.setVisibility(mIsSelectable ? View.VISIBLE : View.GONE);
        //添加阅读量
        if (iBookShelfItem.getBook().read_count == 0 || mIsSelectable) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(iBookShelfItem.getDisplayReadCount());
        }

        baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsSelectable) {
                    if (!enableCheck) {
                        return;
                    }
                    int id = iBookShelfItem.getBook().id;
                    if (mSelectedMap.containsKey(id)) {
                        mSelectedMap.remove(id);
                    } else {
                        mSelectedMap.put(id, iBookShelfItem.getBook());
                    }
                    if (mOnBookshelfSelect != null) {
                        // The flag passed is true when this tap removed the book and false when it
                        // added it.
                        mOnBookshelfSelect.onBookSelect(!mSelectedMap.containsKey(id), iBookShelfItem.getBook());
                    }
                    // Rebinds just this row so its checkbox shows the new state.
                    notifyItemChanged(baseViewHolder.getAdapterPosition());
                } else {
                    Intent intent = BookDetailActivity.getBookDetailIntent(baseViewHolder.itemView.getContext(),
                            iBookShelfItem.getBook().id,
                            iBookShelfItem.getDisplayName(),
                            iBookShelfItem.getDisplayCoverImageUrl());
                    baseViewHolder.itemView.getContext().startActivity(intent);
                }
            }
        });
    }
}
