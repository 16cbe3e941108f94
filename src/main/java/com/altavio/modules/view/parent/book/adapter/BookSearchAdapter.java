/*
 * Shows book search results in item_book rows. Each row has a cover thumbnail with a fallback
 * image, an on-shelf tag, the highlighted name rendered from HTML, a star rating with a text
 * score, the author, publisher and publish date. The search term is only stored and returned here.
 */
package com.altavio.modules.view.parent.book.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavio.R;
import com.altavio.modules.pojo.book.Book;
import com.altavio.modules.pojo.search.book.BookSearchResult;
import com.altavio.utils.GlideHelper;
import com.altavio.utils.UrlUtils;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 书籍查询adapter
 */

public class BookSearchAdapter extends BaseMultiItemQuickAdapter<BookSearchResult, BaseViewHolder> {
    private Context context;

    private String mSearchName;

    public String getSearchName() {
        return mSearchName;
    }

    public void setSearchName(String name) {
        mSearchName = name;
    }

    public BookSearchAdapter(Context context, List<BookSearchResult> data) {
        super(data);
        this.context = context;
        addItemType(1, R.layout.item_book);
    }


    @Override
    protected void convert(BaseViewHolder holder, BookSearchResult item) {
        Book book = item.data;
        //书封
        RequestBuilder<Drawable> draw =
                GlideHelper.displayWithOptions(context,
                        UrlUtils.getThumbnailUrl(book.cover_id, 540),
                        new RequestOptions().error(R.mipmap.book_empty));
        // The Glide request may be null, in which case the cover image is left as it is.
        if (draw != null) {
            draw.into((ImageView) holder.getView(R.id.iv_book));
        }
        //书籍是否在书架
        boolean onBookShelfs = book.on_bookshelf;
        // on_bookshelf is passed straight in as the tag's visibility flag.
        holder.setGone(R.id.tv_book_shelf, onBookShelfs);
        //书名
        holder.setText(R.id.tv_name, Html.fromHtml(item.highlight));
        //评分
        RatingBar ratingBar = (RatingBar) holder.getView(R.id.rb_score);
        // The stars come from handleScore and the text from limitScore, both based on avg_rate.
        ratingBar.setRating(handleScore(book.avg_rate));
        holder.setText(R.id.tv_score, limitScore(book.avg_rate));
        //作者
        holder.setText(R.id.tv_author, book.author);
        //出版社
        holder.setText(R.id.tv_press, book.publisher);
        //出版时间
        holder.setText(R.id.tv_date, book.publish_date);
    }

    //格式化评分
    private String limitScore(double score) {
        // Always shows one decimal place; for example, 8 gives "8.0" and 7.3 gives "7.3".
        DecimalFormat df = new DecimalFormat("0.0");
        return df.format(score);
    }

    /**
     * Turns a 10-point score into stars out of 5, first rounding any fraction up to the next whole
     * point. For example, 7.3 becomes 8 and gives 4.0 stars, while 7.0 gives 3.5.
     */
    private float handleScore(double score) {
        int integerPart = (int) score;
        float scoreF = ((float) score - ((float) integerPart));
        return scoreF > 0 ? (float) (integerPart + 1) / 2 : (float) integerPart / 2;
    }
}
