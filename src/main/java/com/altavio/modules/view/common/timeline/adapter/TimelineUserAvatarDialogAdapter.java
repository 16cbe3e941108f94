/*
 * Lists users in a dialog as rows of avatar and display name, and passes a tapped user to a
 * listener. onCreateViewHolder inflates a row whose views the holder binds through ButterKnife,
 * and onBindViewHolder fills that row from the list. The row's click handler drops fast repeat
 * taps and users without an id before it calls OnTimelineAvatarDialogListener. The list is stored
 * by reference, not copied, so the row count and the rows follow whatever the caller's list holds.
 */
package com.altavio.modules.view.common.timeline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.altavio.R;
import com.altavio.modules.pojo.org.User;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.StringUtils;

import java.util.List;

public class TimelineUserAvatarDialogAdapter extends RecyclerView.Adapter<TimelineUserAvatarDialogAdapter.AvatarItemViewHolder>{

    List<User> mAvatarUsers;        //需要展示的头像
    Context mContext;
    OnTimelineAvatarDialogListener mItemClickListener;

    /**
     * When true, the last row shows neither avatar nor arrow. The flag is fixed at construction.
     */
    boolean mShowOtherClassMembers = false;     //是否展示其他家庭群组成员菜单

    public TimelineUserAvatarDialogAdapter(Context context, List<User> avatarUsers, boolean showOtherClassMembers, OnTimelineAvatarDialogListener listener){
        mContext = context;
        mAvatarUsers = avatarUsers;
        mShowOtherClassMembers = showOtherClassMembers;
        mItemClickListener = listener;
    }

    @Override
    public AvatarItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new AvatarItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.timeline_user_avatars_dialog_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(AvatarItemViewHolder holder, int i) {
        if(mShowOtherClassMembers){
            // Example: with 4 users, rows 0 to 2 show avatar and arrow and row 3 hides both. There
            // is no else branch, so when the flag is false the layout's own visibility stays.
            holder.avatarImage.setVisibility(i != getItemCount() - 1 ? View.VISIBLE : View.GONE);
            holder.arrowImage.setVisibility(i != getItemCount() - 1 ? View.VISIBLE : View.GONE);
        }

        User user = mAvatarUsers.get(i);
        // An empty nickname shows the plain name. Otherwise the name and then the nickname are put
        // through the child_name_with_nickname format string.
        if (StringUtils.isEmpty(user.nickname)) {
            holder.nameText.setText(user.name);
        } else {
            holder.nameText.setText(String.format(mContext.getString(R.string.child_name_with_nickname), user.name, user.nickname));
        }
        user.displayUserAvatar(holder.avatarImage);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(LetuUtils.isFastClick()){
                    return;
                }
                // A user with id 0 is shown, but tapping that row does nothing, and the same
                // happens with a null listener.
                if(mItemClickListener != null && user.id != 0){
                    mItemClickListener.onItemClick(user);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mAvatarUsers.size();
    }

    static class AvatarItemViewHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.avatars_iv_avatar)
        public ImageView avatarImage;
        @BindView(R.id.avatars_tv_name)
        public TextView nameText;
        @BindView(R.id.avatar_iv_arrow)
        public ImageView arrowImage;

        /**
         * Binding runs in the constructor because onBindViewHolder reads the three fields
         * directly.
         */
        public AvatarItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface OnTimelineAvatarDialogListener{
        void onItemClick(User user);
    }
}
