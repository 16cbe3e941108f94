/*
 * Groups the RecyclerView holders for the notification rows, one nested class per row style. Each
 * static create inflates that style's layout with no parent and passes the root to the
 * constructor, which looks up the child views once and keeps them in public fields for the binding
 * code to fill. All but Absent extend the adapter library's BaseViewHolder and use findViewById,
 * so an id missing from the layout leaves its field null. Absent extends RecyclerView.ViewHolder
 * and is filled through ButterKnife, which throws instead.
 */
package com.altavio.modules.view.common.notification.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseViewHolder;
import com.altavio.R;
import com.altavio.views.ChildImageOverlayWithNotificationView;

public class NotificationViewHolder {

    /**
     * Holder for bulletin rows; besides the shared avatar, name, content and time views it keeps
     * redPoint, a TextView.
     */
    public static class Bulletin extends BaseViewHolder {

        public ImageView avatarImage;

        public TextView nameText;

        public TextView contentText;

        public TextView dateTimeText;

        public TextView redPoint;

        public Bulletin(View view) {
            // super stores the root as itemView, and the lookups below search only inside that
            // root.
            super(view);
            avatarImage = view.findViewById(R.id.notification_iv_avatar);
            nameText = view.findViewById(R.id.notification_tv_name);
            contentText = view.findViewById(R.id.notification_tv_content);
            dateTimeText = view.findViewById(R.id.notification_tv_datetime);
            // tv_notification_item_count is not one of the shared notification_ ids, so redPoint
            // stays null if the bulletin layout does not declare it.
            redPoint = view.findViewById(R.id.tv_notification_item_count);
        }

        /**
         * Each call inflates a new row; the adapter calls this from onCreateDefViewHolder, so rows
         * are reused through the RecyclerView pool rather than through this method.
         */
        public static Bulletin create(Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // With a null parent the inflater has nothing to build layout params from, so the
            // root's layout_ attributes are not applied here; the RecyclerView supplies params
            // when it attaches the row. Every create below inflates the same way.
            return new Bulletin(inflater.inflate(R.layout.notification_bulltin_item_layout, null));
        }

    }

    /**
     * Holder for the checkout layout, with the same four shared views as Bulletin but no redPoint.
     */
    public static class Checkout extends BaseViewHolder {

        public ImageView avatarImage;

        public TextView nameText;

        public TextView contentText;

        public TextView dateTimeText;

        public Checkout(View view) {
            super(view);
            avatarImage = view.findViewById(R.id.notification_iv_avatar);
            nameText = view.findViewById(R.id.notification_tv_name);
            contentText = view.findViewById(R.id.notification_tv_content);
            dateTimeText = view.findViewById(R.id.notification_tv_datetime);
        }

        public static Checkout create(Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            return new Checkout(inflater.inflate(R.layout.notification_checkout_item_layout, null));
        }

    }

    /**
     * Holder for report rows, which use their own ids (reportContent, reportDatetime,
     * reportRedpoint) rather than the notification_ ids of the other holders, and which has no
     * name view.
     */
    public static class Report extends BaseViewHolder {

        public ImageView avatarImage;
        public TextView contentText;
        public TextView dateTimeText;
        public TextView redPoint;

        public Report(View view) {
            super(view);
            // This id comes from the com.melsadex.santu R class, not com.altavio.R.
            // notification_report_item_layout must contain a view with that id, or avatarImage
            // stays null.
            avatarImage = view.findViewById(com.melsadex.santu.R.id.avatarImage);
            contentText = view.findViewById(R.id.reportContent);
            dateTimeText = view.findViewById(R.id.reportDatetime);
            redPoint = view.findViewById(R.id.reportRedpoint);
        }

        public static Report create(Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            return new Report(inflater.inflate(R.layout.notification_report_item_layout, null));
        }

    }

    /**
     * Holder for class invitation rows, adding two approval texts and a reason view to the four
     * shared views.
     */
    public static class ClassInvitation extends BaseViewHolder {

        public ImageView avatarImage;

        public TextView nameText;

        public TextView contentText;

        public TextView dateTimeText;

        public TextView handleApprovedText;

        public TextView approvedText;

        public TextView reason;

        public ClassInvitation(View view) {
            super(view);
            avatarImage = view.findViewById(R.id.notification_iv_avatar);
            nameText = view.findViewById(R.id.notification_tv_name);
            contentText = view.findViewById(R.id.notification_tv_content);
            dateTimeText = view.findViewById(R.id.notification_tv_datetime);
            handleApprovedText = view.findViewById(R.id.notification_tv_handle_approved);
            approvedText = view.findViewById(R.id.notification_tv_approved);
            reason = view.findViewById(R.id.notification_reason);
        }

        public static ClassInvitation create(Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            return new ClassInvitation(inflater.inflate(R.layout.notification_item_class_invitation, null));
        }

    }

    /**
     * Holder for the common layout: the four shared views plus the iv_right image.
     */
    public static class Common extends BaseViewHolder {

        public ImageView avatarImage;

        public TextView nameText;

        public TextView contentText;

        public TextView dateTimeText;

        public ImageView ivRight;

        public Common(View view) {
            super(view);
            avatarImage = view.findViewById(R.id.notification_iv_avatar);
            nameText = view.findViewById(R.id.notification_tv_name);
            contentText = view.findViewById(R.id.notification_tv_content);
            dateTimeText = view.findViewById(R.id.notification_tv_datetime);
            ivRight = view.findViewById(R.id.iv_right);

        }

        public static Common create(Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            return new Common(inflater.inflate(R.layout.notification_item_common, null));
        }
    }

    /**
     * Holder for lesson rows with avatar, content and time only, so binding code for this type has
     * no name view to fill.
     */
    public static class Lesson extends BaseViewHolder {

        public ImageView avatarImage;

        public TextView contentText;

        public TextView dateTimeText;

        public Lesson(View view) {
            super(view);
            avatarImage = view.findViewById(R.id.notification_iv_avatar);
            contentText = view.findViewById(R.id.notification_tv_content);
            dateTimeText = view.findViewById(R.id.notification_tv_datetime);

        }

        public static Lesson create(Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            return new Lesson(inflater.inflate(R.layout.notification_item_lesson, null));
        }

    }

    /**
     * Holder for absence rows; its right arrow is looked up as iv_right_arrow, not the iv_right id
     * used by Common and UserHolder, and it adds contentTimeText from
     * notification_tv_content_time.
     */
    public static class Absence extends BaseViewHolder {

        public ImageView avatarImage;

        public TextView nameText;

        public TextView contentText;

        public TextView dateTimeText;

        public TextView contentTimeText;

        public ImageView ivRight;

        public Absence(View view) {
            super(view);

            avatarImage = view.findViewById(R.id.notification_iv_avatar);
            nameText = view.findViewById(R.id.notification_tv_name);
            contentText = view.findViewById(R.id.notification_tv_content);
            dateTimeText = view.findViewById(R.id.notification_tv_datetime);

            contentTimeText = view.findViewById(R.id.notification_tv_content_time);

            ivRight = view.findViewById(R.id.iv_right_arrow);
        }

        public static Absence create(Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            return new Absence(inflater.inflate(R.layout.notification_item_absence, null));
        }
    }

    /**
     * Holder for school invitation rows, adding rejected, approved and stated views to the four
     * shared ones.
     */
    public static class SchoolInvitation extends BaseViewHolder {

        public ImageView avatarImage;

        public TextView nameText;

        public TextView contentText;

        public TextView dateTimeText;

        public TextView rejectedText;

        public TextView approvedText;

        public TextView statedText;

        public SchoolInvitation(View view) {
            super(view);

            avatarImage = view.findViewById(R.id.notification_iv_avatar);
            nameText = view.findViewById(R.id.notification_tv_name);
            contentText = view.findViewById(R.id.notification_tv_content);
            dateTimeText = view.findViewById(R.id.notification_tv_datetime);

            rejectedText = view.findViewById(R.id.notification_tv_rejected);
            approvedText = view.findViewById(R.id.notification_tv_approved);
            // statedText comes from notification_stated, which lacks the tv_ part carried by the
            // other text ids.
            statedText = view.findViewById(R.id.notification_stated);

        }

        public static SchoolInvitation create(Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            return new SchoolInvitation(inflater.inflate(R.layout.notification_item_school_invitation, null));
        }

    }

    /**
     * The only holder filled by annotation: ButterKnife.bind runs the
     * NotificationViewHolder$Absent_ViewBinding class, which sets these four fields and throws if
     * notification_item_absent lacks one of the ids.
     */
    public static class Absent extends RecyclerView.ViewHolder {

        @BindView(R.id.notification_iv_avatar)
        public ImageView avatarImage;

        @BindView(R.id.notification_tv_name)
        public TextView nameText;

        @BindView(R.id.notification_tv_content)
        public TextView contentText;

        @BindView(R.id.notification_tv_datetime)
        public TextView dateTimeText;

        public Absent(View view) {
            super(view);

            // The Unbinder returned here is discarded, so nothing in this class clears the fields
            // again.
            ButterKnife.bind(this, view);
        }

        public static Absent create(Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            return new Absent(inflater.inflate(R.layout.notification_item_absent, null));
        }
    }

    /**
     * Holder for reading log and gallery rows; the adapter builds it for both types.
     */
    public static class Behavior extends BaseViewHolder {

        /**
         * findViewById casts to the field's type, so the layout's notification_iv_avatar must be a
         * ChildImageOverlayWithNotificationView, unlike the plain ImageView the other holders
         * expect under that id.
         */
        public ChildImageOverlayWithNotificationView userOverlayAvatar;

        public TextView nameText;

        public TextView contentText;

        public TextView datetimeText;

        public ImageView mediaImage;

        public TextView textText;

        public ImageView heartImage;

        public ImageView readingStoryImage;
        public Behavior(View view) {
            super(view);
            userOverlayAvatar = view.findViewById(R.id.notification_iv_avatar);
            nameText = view.findViewById(R.id.notification_tv_name);
            contentText = view.findViewById(R.id.notification_tv_content);
            datetimeText = view.findViewById(R.id.notification_tv_datetime);
            mediaImage = view.findViewById(R.id.notification_iv_media);
            textText = view.findViewById(R.id.notification_tv_text);
            readingStoryImage = view.findViewById(R.id.notification_iv_reading);
        }

        public static Behavior create(Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            return new Behavior(inflater.inflate(R.layout.notification_story_item_layout, null));
        }

    }

    /**
     * Holder for record rows, adding a media image, a text view, a heart image and a comment view
     * to the shared four; here and in Behavior the time field is named datetimeText, not
     * dateTimeText.
     */
    public static class Record extends BaseViewHolder {

        public ImageView avatarImage;

        public TextView nameText;

        public TextView contentText;

        public TextView datetimeText;

        public ImageView mediaImage;

        public TextView textText;

        public ImageView heartImage;

        public TextView comment;

        public Record(View view) {
            super(view);
            avatarImage = view.findViewById(R.id.notification_iv_avatar);
            nameText = view.findViewById(R.id.notification_tv_name);
            contentText = view.findViewById(R.id.notification_tv_content);
            datetimeText = view.findViewById(R.id.notification_tv_datetime);

            mediaImage = view.findViewById(R.id.notification_iv_media);
            textText = view.findViewById(R.id.notification_tv_text);

            heartImage = view.findViewById(R.id.notification_iv_heart);

            comment = view.findViewById(R.id.notification_tv_comment);
        }

        public static Record create(Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            return new Record(inflater.inflate(R.layout.notification_record_item_layout, null));
        }

    }

    /**
     * Looks up the same five ids as Common, but in the user item layout.
     */
    public static class UserHolder extends BaseViewHolder {
        public ImageView avatarImage;
        public TextView nameText;
        public TextView contentText;
        public TextView dateTimeText;
        public ImageView ivRight;

        public UserHolder(View view) {
            super(view);
            avatarImage = view.findViewById(R.id.notification_iv_avatar);
            nameText = view.findViewById(R.id.notification_tv_name);
            contentText = view.findViewById(R.id.notification_tv_content);
            dateTimeText = view.findViewById(R.id.notification_tv_datetime);
            ivRight = view.findViewById(R.id.iv_right);

        }

        public static UserHolder create(Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            return new UserHolder(inflater.inflate(R.layout.notification_user_item_layout, null));
        }
    }

}
