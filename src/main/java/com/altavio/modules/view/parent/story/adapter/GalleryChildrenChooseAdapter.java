/*
 * Shows users as rows with a name, avatar and check box, and keeps the ids of checked users in a
 * set that callers seed with setChecked and read back with getCheckedSet. Tapping a row's
 * container toggles that user's id in the set, logs an analytics point only when checking, and
 * redraws the list. The check box just mirrors the set and is made unclickable, so taps go through
 * the container's listener.
 */
package com.altavio.modules.view.parent.story.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.altavio.R;
import com.altavio.modules.pojo.org.User;
import com.altavio.utils.UmengUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GalleryChildrenChooseAdapter extends RecyclerView.Adapter<GalleryChildrenChooseAdapter.ViewHolder>{
    private List<User> mUsers;
    /**
     * Holds user ids, not list positions; getCheckedSet returns this same set object, so callers
     * see live state.
     */
    private Set<Integer> mCheckedSet = new HashSet<>();
    private Context mContext;

    public GalleryChildrenChooseAdapter(Context context, List<User> users) {
        this.mUsers = users;
        mContext = context;
    }

    public Set<Integer> getCheckedSet(){
        return mCheckedSet;
    }

    /**
     * Adds to existing checks without clearing them, and duplicates collapse. Rows already bound
     * keep their old check state until rebound.
     */
    public void setChecked(List<Integer> userIds) {
        for(int userId : userIds){
            mCheckedSet.add(userId);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_children_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final User user = mUsers.get(position);
        holder.name.setText(user.getName());
        user.displayUserAvatar(holder.avatar);
        // Rows are recycled, so the check state is reset from the set on each bind rather than
        // left from a previous user.
        holder.checkBox.setChecked(mCheckedSet.contains(user.id));
        holder.checkBox.setClickable(false);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckedSet.contains(user.id)) {
                    holder.checkBox.setChecked(false);
                    mCheckedSet.remove(user.id);
                }else{
                    UmengUtils.umengPoint(mContext, "parGalleryChildrenChoose");
                    holder.checkBox.setChecked(true);
                    mCheckedSet.add(user.id);
                }
                // Rebinds all rows so every holder matches the set again.
                GalleryChildrenChooseAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.child_tv_name) TextView name;
        @BindView(R.id.child_iv_avatar) ImageView avatar;
        @BindView(R.id.child_cb_check) CheckBox checkBox;
        @BindView(com.melsadex.santu.R.id.container) FrameLayout container;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
