/*
 * RecyclerView adapter that lists either students or classes as avatar-and-name rows, chosen once
 * by the type passed to the constructor. setStudents and setClasses copy into the adapter's own
 * lists, but only the list matching mCurrentType is counted and bound. Neither setter notifies the
 * RecyclerView, so a refresh has to be triggered separately after data changes.
 */
package com.altavio.modules.view.teacher.feed.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.altavio.R;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.pojo.org.User;
import com.altavio.utils.GlideHelper;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ClassMemberAdapter extends RecyclerView.Adapter<ClassMemberAdapter.ClassMemberItemViewHolder> {

    /**
     * The two accepted type values; any other value makes getItemCount return 0, so nothing is
     * shown.
     */
    public static final int TYPE_STUDENT = 1;
    public static final int TYPE_CLASS = 2;

    List<User> mStudents = new ArrayList<>();
    List<OrgClass> mClasses = new ArrayList<>();

    Context mContext;
    int mCurrentType;

    public ClassMemberAdapter(Context context, int type) {
        mContext = context;
        mCurrentType = type;
    }

    /**
     * Copies the contents instead of keeping the caller's list, so later edits to that list do not
     * reach the adapter; a null list throws in addAll. Returns this so calls chain, e.g.
     * setStudents(a).setClasses(b).
     */
    public ClassMemberAdapter setStudents(List<User> students) {
        mStudents.clear();
        mStudents.addAll(students);
        return this;
    }

    public ClassMemberAdapter setClasses(List<OrgClass> classes) {
        mClasses.clear();
        mClasses.addAll(classes);
        return this;
    }

    @Override
    public ClassMemberItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ClassMemberItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.class_member_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ClassMemberItemViewHolder holder, int position) {
        switch (mCurrentType) {
            case TYPE_STUDENT:
                User user = mStudents.get(position);
                user.displayUserAvatar(holder.avatarImage);
                holder.nameText.setText(user.getChildNameWithLanguage());
                break;
            case TYPE_CLASS:
                OrgClass orgClass = mClasses.get(position);
                // A class with an empty logo falls back to a default group avatar derived from the
                // class.
                if (StringUtils.isEmpty(orgClass.logo)) {
                    GlideHelper.displayWithRoundShape(mContext, LetuUtils.getDefaultGroupAvatar(orgClass), holder.avatarImage);
                } else {
                    GlideHelper.displayWithRoundShape(mContext, orgClass.logo, holder.avatarImage);
                }
                holder.nameText.setText(orgClass.name);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Starting at 0 means an unknown type yields an empty list, so onBindViewHolder is never
        // reached for it.
        int count = 0;
        switch (mCurrentType) {
            case TYPE_STUDENT:
                count = mStudents.size();
                break;
            case TYPE_CLASS:
                count = mClasses.size();
                break;
        }
        return count;
    }

    static class ClassMemberItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.avatars_iv_avatar)
        public ImageView avatarImage;
        @BindView(R.id.avatars_tv_name)
        public TextView nameText;

        public ClassMemberItemViewHolder(View itemView) {
            super(itemView);
            // Fills avatarImage and nameText from the row view through the holder's ViewBinding
            // class.
            ButterKnife.bind(this, itemView);
        }
    }
}
