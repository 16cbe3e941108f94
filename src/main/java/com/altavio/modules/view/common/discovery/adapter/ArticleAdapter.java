/*
 * Binds article items to a fixed list row: the title and subtitle texts plus a cover thumbnail
 * loaded into a square image view.
 */
package com.altavio.modules.view.common.discovery.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavio.R;
import com.altavio.modules.view.common.discovery.bean.IArticleItem;
import com.altavio.utils.GlideHelper;
import com.altavio.utils.UrlUtils;
import com.altavio.views.SquareImageView;

import java.util.List;

public class ArticleAdapter extends BaseQuickAdapter<IArticleItem,BaseViewHolder> {
    public ArticleAdapter(List<? extends IArticleItem> data) {
        super((List<IArticleItem>) data);
        // The base constructor used here takes no layout, so the row layout is assigned to the
        // inherited field directly; it has to be set before any row is created.
        mLayoutResId = R.layout.article_list_item_layout;
    }

    @Override
    protected void convert(BaseViewHolder helper, IArticleItem item) {
        helper.setText(R.id.article_tv_title,item.getTitle())
                .setText(R.id.article_tv_subtitle,item.getSubTitle());
        SquareImageView imageView = helper.getView(R.id.article_iv_image);
        // Set on every bind, since a recycled holder reuses the same image view.
        imageView.setRatio(1);
        GlideHelper.displayWithUrl(helper.itemView.getContext(), UrlUtils.getThumbnailUrl(item.getCoverPicture(),900),imageView);
    }
}
