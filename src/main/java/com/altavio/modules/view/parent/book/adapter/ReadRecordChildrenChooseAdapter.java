/*
 * Shows users as avatar rows with check boxes and keeps the checked user ids in one set. A tap on
 * a row's container toggles that user's id, reports the new state to the optional listener and
 * rebinds all rows, which read their box state from the set.
 */
package com.altavio.modules.view.parent.book.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.altavio.R;
import com.altavio.base.BaseActivity;
import com.altavio.modules.pojo.org.User;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ReadRecordChildrenChooseAdapter extends RecyclerView.Adapter<ReadRecordChildrenChooseAdapter.ViewHolder> {
    private List<User> mUsers;
    private Set<Integer> mCheckedSet = new HashSet<>();
    private Context mContext;
    private OnCheckboxChanged mListener;

    public ReadRecordChildrenChooseAdapter(Context context, List<User> users) {
        this.mUsers=users;
        this.mContext=context;
    }
    /**
     * Returns the set itself, not a copy, so changes a caller makes show up on the next rebind.
     */
    public Set<Integer> getCheckedSet() {
        return mCheckedSet;
    }
    /**
     * Adds to the current selection without clearing it and without redrawing, so call it before
     * the list is shown or follow it with a notify call.
     */
    public void setChecked(List<Integer> ids) {
        for (int id : ids) {
            mCheckedSet.add(id);
        }
    }
    public void setCheckListener(OnCheckboxChanged mListener) {
        this.mListener = mListener;
    }

    public interface OnCheckboxChanged {
        void onChange(boolean check,int id);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.child_iv_avatar)
        ImageView avatar;
        @BindView(R.id.child_cb_check)
        AppCompatCheckBox checkBox;
        @BindView(com.melsadex.santu.R.id.container)
        FrameLayout container;
        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this,view);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_choose_children_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder,final int position) {
        final User user = mUsers.get(position);
        user.displayUserAvatarWithCache(holder.avatar);
        holder.checkBox.setChecked(mCheckedSet.contains(user.id));
        // The box only displays state; taps go to the container listener, so the set is the one
        // place the checked state changes.
        holder.checkBox.setClickable(false);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckedSet.contains(user.id)) {
                    // Keeps at least one user checked: removing the last id is refused with a
                    // toast, but only when the context is a BaseActivity.
                    if (mCheckedSet.size()==1 && mContext instanceof BaseActivity) {
                        ((BaseActivity) mContext).showToast(mContext.getString(R.string.book_add_record_empty_children));
                        return;
                    }
                    mCheckedSet.remove(user.id);
                }else{
                    mCheckedSet.add(user.id);
                }
                if (mListener!=null) {
                    mListener.onChange(mCheckedSet.contains(user.id),user.id);
                }
                // Rebinding every row redraws all boxes from the updated set.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }
}
