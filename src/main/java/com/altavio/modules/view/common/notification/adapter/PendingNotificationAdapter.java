/*
 * Shows the pending notification list through a multi-type adapter. The constructor registers each
 * item type the list can hold, onCreateDefViewHolder picks the matching NotificationViewHolder
 * class, and convert asks NotificationAdapterHelper for a handler per item and lets it fill the
 * row. setNotificationData builds that helper from the whole NotificationData, and it must be
 * called before any row binds, since convert uses the helper without a null check.
 */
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
        /**
         * ITEM_EMPTY is the one of these registered in the constructor; an ItemCount(ITEM_EMPTY)
         * in the data shows the empty_pending_notification layout through the default branch of
         * onCreateDefViewHolder.
         */
        public static final int ITEM_TYPE_ABSENCE = 100;
        public static final int ITEN_TYPE_NEW_MEMBERS = 101;
        public static final int ITEM_TYPE_RATING_COMMENT = 102;
        public static final int ITEM_SIZE = 3;

        public static final int ITEM_EMPTY = 404;

        /**
         * Fixed at construction and returned by getItemType, which is how the multi-item adapter
         * picks a layout and holder for the placeholder.
         */
        private int itemType;

        public ItemCount(int itemType) {
            this.itemType = itemType;
        }

        @Override
        public int getItemType() {
            return itemType;
        }
    }

    /**
     * Registers a layout per item type with the base adapter. Several types share one layout; for
     * example KITH_INVITATION, CLASS, SCHOOL and ENTRUSTMENT all map to notification_item_common.
     */
    public PendingNotificationAdapter(Context context, List<NotificationData.Notification> data) {
        super(data);
        mContext = context;

        addItemType(NotificationAdapterHelper.VIEW_TYPE_BULLETIN, R.layout.notification_bulltin_item_layout);
        addItemType(NotificationAdapterHelper.VIEW_TYPE_READLOG, R.layout.notification_story_item_layout);
        addItemType(NotificationAdapterHelper.VIEW_TYPE_GALLERY, R.layout.notification_story_item_layout);
        addItemType(NotificationAdapterHelper.VIEW_TYPE_KITH_INVITATION, R.layout.notification_item_common);
        addItemType(NotificationAdapterHelper.VIEW_TYPE_CLASS_INVITATION, R.layout.notification_item_class_invitation);
        addItemType(NotificationAdapterHelper.VIEW_TYPE_CLASS, R.layout.notification_item_common);
        addItemType(NotificationAdapterHelper.VIEW_TYPE_RECORD, R.layout.notification_record_item_layout);
        addItemType(NotificationAdapterHelper.VIEW_TYPE_ABSENCE, R.layout.notification_item_absence);
        addItemType(NotificationAdapterHelper.VIEW_TYPE_DAILY_STATE, R.layout.notification_item_common);
        addItemType(NotificationAdapterHelper.VIEW_TYPE_JOIN_SCHOOL, R.layout.notification_item_class_invitation);
        addItemType(NotificationAdapterHelper.VIEW_TYPE_USER, R.layout.notification_user_item_layout);
        addItemType(NotificationAdapterHelper.VIEW_TYPE_SCHOOL, R.layout.notification_item_common);
        addItemType(NotificationAdapterHelper.VIEW_TYPE_ENTRUSTMENT, R.layout.notification_item_common);
        addItemType(NotificationAdapterHelper.VIEW_TYPE_LESSON, R.layout.notification_item_lesson);
        addItemType(NotificationAdapterHelper.VIEW_TYPE_REPORT, R.layout.notification_report_item_layout);
        addItemType(ItemCount.ITEM_EMPTY, R.layout.empty_pending_notification);
    }

    /**
     * Builds a fresh helper for each new NotificationData; rows already bound keep what the old
     * helper wrote until they are bound again.
     */
    public void setNotificationData(NotificationData data) {
        mNotificationData = data;
        mNotificationAdapterHelper = new NotificationAdapterHelper(mContext, mNotificationData);
    }

    public void setType(int type) {
        mType = type;
    }

    /**
     * For each type in the switch the holder inflates its own layout through create, so the layout
     * registered in the constructor is not what that row shows, and a layout change for those
     * types belongs in NotificationViewHolder. Other types, ITEM_EMPTY included, fall through to
     * the base class, which inflates the registered layout.
     */
    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case NotificationAdapterHelper.VIEW_TYPE_BULLETIN:
                return NotificationViewHolder.Bulletin.create(mContext);
            case NotificationAdapterHelper.VIEW_TYPE_READLOG:
            case NotificationAdapterHelper.VIEW_TYPE_GALLERY:
                return NotificationViewHolder.Behavior.create(mContext);
            case NotificationAdapterHelper.VIEW_TYPE_KITH_INVITATION:
            case NotificationAdapterHelper.VIEW_TYPE_CLASS:
            case NotificationAdapterHelper.VIEW_TYPE_ENTRUSTMENT:
            case NotificationAdapterHelper.VIEW_TYPE_SCHOOL:
                return NotificationViewHolder.Common.create(mContext);
            case NotificationAdapterHelper.VIEW_TYPE_CLASS_INVITATION:
                return NotificationViewHolder.ClassInvitation.create(mContext);
            case NotificationAdapterHelper.VIEW_TYPE_RECORD:
                return NotificationViewHolder.Record.create(mContext);
            case NotificationAdapterHelper.VIEW_TYPE_ABSENCE:
                return NotificationViewHolder.Absence.create(mContext);
            case NotificationAdapterHelper.VIEW_TYPE_DAILY_STATE:
                return NotificationViewHolder.Checkout.create(mContext);
            case NotificationAdapterHelper.VIEW_TYPE_USER:
                return NotificationViewHolder.UserHolder.create(mContext);
            case NotificationAdapterHelper.VIEW_TYPE_JOIN_SCHOOL:
                return NotificationViewHolder.SchoolInvitation.create(mContext);
            case NotificationAdapterHelper.VIEW_TYPE_LESSON:
                return NotificationViewHolder.Lesson.create(mContext);
            case NotificationAdapterHelper.VIEW_TYPE_REPORT:
                return NotificationViewHolder.Report.create(mContext);
            default:
                return super.onCreateDefViewHolder(parent, viewType);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, NotificationData.Notification item) {

        // The helper chooses the handler from the item. A null handler leaves the row as it is,
        // which for a reused holder means the content of its previous item.
        AbsNotificationHandler handler = mNotificationAdapterHelper.getNotificationHandler(item);

        if (handler != null) {
            handler.handle(helper, helper.getLayoutPosition());
        }
    }

}
