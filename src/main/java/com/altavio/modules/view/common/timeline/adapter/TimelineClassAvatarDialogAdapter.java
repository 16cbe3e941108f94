/*
 * A RecyclerView adapter that lists classes with their logo and name. Each holder's views are
 * looked up once by ButterKnife when the holder is created. onBindViewHolder then fills them from
 * the OrgClass at that position. The list is kept as the caller's reference, so changes to it
 * appear only after the adapter is notified.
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
import com.altavio.modules.pojo.org.OrgClass;

import java.util.List;

public class TimelineClassAvatarDialogAdapter extends RecyclerView.Adapter<TimelineClassAvatarDialogAdapter.AvatarItemViewHolder> {

    List<OrgClass> mAvatarClasses;
    Context mContext;

    public TimelineClassAvatarDialogAdapter(Context context, List<OrgClass> avatarClasses) {
        this.mContext = context;
        this.mAvatarClasses = avatarClasses;
    }

    @Override
    public AvatarItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies RecyclerView's layout params without
        // adding the view, which RecyclerView does itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.timeline_class_avatars_dialog_item, parent, false);
        return new AvatarItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AvatarItemViewHolder holder, int position) {
        OrgClass cls = mAvatarClasses.get(position);
        // OrgClass draws its own logo into the given image view.
        cls.displayLogo(holder.avatarImage);
        holder.nameText.setText(cls.name);
    }

    @Override
    public int getItemCount() {
        // A null list passed to the constructor fails here with a NullPointerException.
        return mAvatarClasses.size();
    }


    static class AvatarItemViewHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.avatars_iv_avatar)
        public ImageView avatarImage;
        @BindView(R.id.avatars_tv_name)
        public TextView nameText;

        public AvatarItemViewHolder(View itemView) {
            super(itemView);
            // Fills avatarImage and nameText from itemView through the matching _ViewBinding
            // class.
            ButterKnife.bind(this, itemView);
        }
    }

}
