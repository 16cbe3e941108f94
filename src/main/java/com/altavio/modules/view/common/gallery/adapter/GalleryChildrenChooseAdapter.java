/*
 * Backs a list of users with checkboxes, where tapping a row toggles that user's id in a set the
 * caller can read back. Checked state lives only in mCheckedSet, keyed by user id.
 * onBindViewHolder derives each checkbox from that set, and the row click listener edits it and
 * rebinds every row.
 */
package com.altavio.modules.view.common.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.altavio.R;
import com.altavio.modules.pojo.org.User;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GalleryChildrenChooseAdapter extends RecyclerView.Adapter<GalleryChildrenChooseAdapter.ViewHolder> {
    private List<User> mUsers;
    private Context mContext;
    /**
     * Holds user ids, not positions, so it stays correct if the list order changes.
     */
    private Set<Integer> mCheckedSet;

    public GalleryChildrenChooseAdapter(Context context, List<User> users) {
        mCheckedSet = new HashSet<>();
        mUsers = users;
        mContext = context;
    }

    /**
     * Returns the adapter's own set, so changes the caller makes to it change what the rows show
     * after the next rebind.
     */
    public Set<Integer> getCheckedSet() {
        return mCheckedSet;
    }

    /**
     * Adds to any ids already checked without clearing them, and repeated ids collapse. No notify
     * is issued, so visible rows show the change only when they are rebound.
     */
    public void setChecked(List<Integer> ids) {
        for (int id : ids) {
            mCheckedSet.add(id);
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
        holder.checkBox.setChecked(mCheckedSet.contains(user.id));
        // Non-clickable so the box never toggles on its own; every change goes through the
        // container listener, which keeps it in step with the set.
        holder.checkBox.setClickable(false);

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckedSet.contains(user.id)) {
                    holder.checkBox.setChecked(false);
                    mCheckedSet.remove(user.id);
                } else {
                    holder.checkBox.setChecked(true);
                    mCheckedSet.add(user.id);
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(com.melsadex.santu.R.id.container)
        FrameLayout container;
        @BindView(R.id.child_tv_name)
        TextView name;
        @BindView(R.id.child_iv_avatar)
        ImageView avatar;
        @BindView(R.id.child_cb_check)
        CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
