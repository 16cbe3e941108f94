/*
 * Holds four text views of a received-bulletin row, each fetched once in the constructor from the
 * given BaseViewHolder by its layout id.
 */
package com.altavio.modules.view.common.bulletin.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.altavio.R;

public class BulletinReceiveTypeHolder {
    TextView mBulletinText;
    TextView mCreateTime;
    TextView mRedPoint;//小红点
    TextView mBulletinTitle;//通知标题

    /**
     * Every id must exist in the row layout; the fields stay package-private so code in this
     * package can read them directly.
     */
    public BulletinReceiveTypeHolder(BaseViewHolder holder) {
        mBulletinText = holder.getView(R.id.bulletin_text);
        mCreateTime = holder.getView(R.id.bulletin_datetime);
        mRedPoint = holder.getView(R.id.bulletin_tv_redpoint);
        mBulletinTitle = holder.getView(R.id.bulletin_title);
    }
}
