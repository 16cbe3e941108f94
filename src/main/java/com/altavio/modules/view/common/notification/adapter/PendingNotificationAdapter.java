package com.altavio.modules.view.common.notification.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavio.R;
import com.altavio.modules.pojo.notification.NotificationData;
import com.altavio.modules.view.common.notification.ui.AbsNotificationHandler;
import com.altavio.modules.view.common.notification.ui.NotificationAdapterHelper;

import java.util.List;

/**
 * Multi-type adapter. Each notification's item type selects both the layout and the holder class
 * built in onCreateDefViewHolder.
 */
public class PendingNotificationAdapter extends BaseMultiItemQuickAdapter<NotificationData.Notification, BaseViewHolder> {

    private Context mContext;

    private NotificationData mNotificationData;

    public static final int PENDING_TYPE = 0;
    public static final int TYPE_ABSENCE = 1;
    public static final int TYPE_NEW_MEMBERS = 2;
    public static final int TYPE_RATING_COMMENT = 3;

    private NotificationAdapterHelper mNotificationAdapterHelper;

    private int mType;

    public List<Integer> mCounts;

    // Placeholder items with fixed view types
    public static class ItemCount extends NotificationData.Notification {
        public static final int ITEM_TYPE_ABSENCE = 100;
        public static final int ITEN_TYPE_NEW_MEMBERS = 101;
        public static final int ITEM_TYPE_RATING_COMMENT = 102;
        /**
         * This matches the three placeholder types 100, 101 and 102.
         */
        public static final int ITEM_SIZE = 3;

        public static final int ITEM_EMPTY = 404;

        private int itemType;

        public ItemCount(int itemType) {
            this.itemType = itemType;
        }

        @Override
        public int getItemType() {
            return itemType;
        }
    }

    public PendingNotificationAdapter(Context context, List<NotificationData.Notification> data) {
        super(data);
        mContext = context;

        // Several types share a layout. For example, 3, 5, 9 and 11 all use
        // notification_item_common, but the switch below can still give them different holders.
        addItemType(7, R.layout.notification_bulltin_item_layout);
        addItemType(1, R.layout.notification_story_item_layout);
        addItemType(4, R.layout.notification_story_item_layout);
        addItemType(3, R.layout.notification_item_common);
        addItemType(2, R.layout.notification_item_class_invitation);
        addItemType(5, R.layout.notification_item_common);
        addItemType(6, R.layout.notification_record_item_layout);
        addItemType(8, R.layout.notification_item_absence);
        addItemType(10, R.layout.notification_item_common);
        addItemType(13, R.layout.notification_item_class_invitation);
        addItemType(12, R.layout.notification_user_item_layout);
        addItemType(11, R.layout.notification_item_common);
        addItemType(9, R.layout.notification_item_common);
        addItemType(14, R.layout.notification_item_lesson);
        addItemType(15, R.layout.notification_report_item_layout);
        // ITEM_EMPTY has no case in the switch, so its holder comes from the base adapter's
        // default path.
        addItemType(ItemCount.ITEM_EMPTY, R.layout.empty_pending_notification);
    }

    /**
     * This must be called before any row binds, because convert uses the helper it creates.
     * Calling it again replaces the helper for rows bound afterwards.
     */
    public void setNotificationData(NotificationData data) {
        mNotificationData = data;
        mNotificationAdapterHelper = new NotificationAdapterHelper(mContext, mNotificationData);
    }

    public void setType(int type) {
        mType = type;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 7:
                return NotificationViewHolder.Bulletin.create(mContext);
            case 1:
            case 4:
                return NotificationViewHolder.Behavior.create(mContext);
            case 3:
            case 5:
            case 9:
            case 11:
                return NotificationViewHolder.Common.create(mContext);
            case 2:
                return NotificationViewHolder.ClassInvitation.create(mContext);
            case 6:
                return NotificationViewHolder.Record.create(mContext);
            case 8:
                return NotificationViewHolder.Absence.create(mContext);
            case 10:
                return NotificationViewHolder.Checkout.create(mContext);
            case 12:
                return NotificationViewHolder.UserHolder.create(mContext);
            case 13:
                return NotificationViewHolder.SchoolInvitation.create(mContext);
            case 14:
                return NotificationViewHolder.Lesson.create(mContext);
            case 15:
                return NotificationViewHolder.Report.create(mContext);
            default:
                // This covers every type registered without a custom holder, such as ITEM_EMPTY.
                return super.onCreateDefViewHolder(parent, viewType);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, NotificationData.Notification item) {

        AbsNotificationHandler handler = mNotificationAdapterHelper.getNotificationHandler(item);

        // A null handler leaves the row showing its layout exactly as inflated.
        if (handler != null) {
            handler.handle(helper, helper.getLayoutPosition());
        }
    }

}
