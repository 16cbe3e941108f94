package com.altavio.modules.view.common.bulletin.adapter;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavio.R;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.pojo.notification.Bulletin;
import com.altavio.modules.pojo.org.User;
import com.altavio.utils.DateTimeUtils;
import com.altavio.utils.StringUtils;

import java.util.List;

public class BulletinReceiveListAdapter extends BaseMultiItemQuickAdapter<Bulletin, BaseViewHolder> {
    Context mContext;

    public BulletinReceiveListAdapter(Context context, List<Bulletin> datas) {
        super(datas);
        this.mContext = context;
        initItemType();
    }

    void initItemType() {
        addItemType(Bulletin.TYPE_BULLETIN, R.layout.bullelin_receive_list_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, Bulletin item) {
        switch (helper.getItemViewType()) {
            case Bulletin.TYPE_BULLETIN:
                BulletinReceiveTypeHolder bulletinHolder = new BulletinReceiveTypeHolder(helper);
                handleBulletinItem(bulletinHolder, item);
                break;

            default:
                break;
        }
    }

    void handleBulletinItem(BulletinReceiveTypeHolder bulletinHolder, Bulletin item) {
        if (StringUtils.isNotEmpty(item.title)) {
            bulletinHolder.mBulletinTitle.setVisibility(View.VISIBLE);
            bulletinHolder.mBulletinTitle.setText(item.title);
        } else {
            bulletinHolder.mBulletinText.setVisibility(View.VISIBLE);
            bulletinHolder.mBulletinTitle.setText(mContext.getString(R.string.bulletin_list_empty_title));
        }

        if (StringUtils.isNotEmpty(item.content)) {
            bulletinHolder.mBulletinText.setText(item.content);
        } else if (item.medias != null && !item.medias.isEmpty()) {
            bulletinHolder.mBulletinText.setText("");
            for (int i = 1; i <= item.medias.size(); i++) {
                if (i != item.medias.size()) {
                    bulletinHolder.mBulletinText.append(mContext.getString(R.string.hint_bulletin_photo_tag));
                    bulletinHolder.mBulletinText.append(" ");
                } else {
                    bulletinHolder.mBulletinText.append(mContext.getString(R.string.hint_bulletin_photo_tag));
                }
            }
        }

        try {
            bulletinHolder.mCreateTime.setText(DateTimeUtils.getNotificationDateDuration(item.created_at, 5));
        } catch (Exception e) {
            bulletinHolder.mCreateTime.setText("");
        }

        bulletinHolder.mRedPoint.setVisibility(View.GONE);
        if (item.users != null && !item.users.isEmpty()) {
            User me = OrgCache.THIS.getMyProfile();
            for (Bulletin.User user : item.users) {
                if (user.user_id == me.id) {
                    bulletinHolder.mRedPoint.setVisibility(
                            user.unread ? View.VISIBLE : View.GONE
                    );
                }
            }
        }
    }
}
