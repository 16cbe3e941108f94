/*
 * Lists books found by ISBN scan, showing each name with a hint that says whether BookCache has
 * the book on the shelf or only scanned.
 */
package com.altavio.modules.view.parent.book.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavio.R;
import com.altavio.modules.cache.BookCache;

import java.util.List;

public class BookIsbnDecodeAdapter extends BaseQuickAdapter<BookIsbnDecodeAdapter.IBookIsbnDecode, BaseViewHolder> {

    public BookIsbnDecodeAdapter(List<? extends IBookIsbnDecode> data) {
        // The wildcard list is cast so that lists of any IBookIsbnDecode subtype can be passed;
        // the adapter reads items only through the interface.
        super((List<IBookIsbnDecode>) data);
        mLayoutResId = R.layout.book_scan_item_layout;
    }

    @Override
    protected void convert(BaseViewHolder helper, IBookIsbnDecode item) {
        helper.setText(R.id.book_scan_tv_name, item.getIsbnItemBookName());
        int hint;
        if (BookCache.THIS.isInBookshelf(item.getBookId())) {
            // 书本在书架中
            hint = R.string.hint_book_has_on_shelf;
        } else {
            //书本未在书架
            hint = R.string.hint_book_has_scanned;
        }
        helper.setText(R.id.book_scan_state, hint);
    }

    /**
     * Items need only a name to show and the book id used for the shelf check.
     */
    public interface IBookIsbnDecode {
        String getIsbnItemBookName();

        int getBookId();
    }
}
