/*
 * Horizontal row that shows up to five user avatars, the names of the shown users when there are
 * at most two, and a participant count at the end. setUsers stores the users and counts, builds
 * the child views on its first call and only refreshes them afterwards, then makes the row open a
 * dialog. The refresh path depends on the fixed child order set up by initViews: five avatar
 * ImageViews, then the name text, then the participant text last. The dialog lists every stored
 * user, adds a placeholder row for other members when that count is positive, and its rows open a
 * student page chosen by build role.
 */
package com.altavio.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.altavio.R;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.parent.user.activity.ChildInfoActivity;
import com.altavio.modules.view.teacher.student.activity.TeacherStudentDetailActivity;
import com.altavio.utils.DensityUtil;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.StringUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * 显示一组用户头像的LinearLayout：
 * 最多只能显示5个头像，显示在当前布局的左半部距，右半部分展示当前行组的头像用户名字。
 * 后面跟着参与的总人数。
 *
 * 当点击行时，弹出对话框，显示参与此组行的所有用户，有其他成员时最后一条显示其他成员数量
 * 当参与此组行的人 大于等于3时，不显示右半部分用户名称，只展示总人数
 */
public class AvatarGroupLayout extends LinearLayout {
    /**
     * The layout's own copy of the users; setUsers replaces its contents, so the caller's list is
     * not kept.
     */
    List<User> mUsers = new ArrayList<>();
    /**
     * Number of members not in mUsers; it only drives the extra placeholder row in the dialog.
     */
    int mOtherCount = 0;
    /**
     * Shown in the participant text, independently of mUsers.size().
     */
    int mTotal = 0;

    public AvatarGroupLayout(Context context) {
        super(context);
    }

    public AvatarGroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * 设置显示的头像数据
     *
     * @param users  需要显示在AvatarGroupLayout内部的头像数据
     * @param total  包括展示在头像列表中的总用户数，比如参与某行动的所有用户数量
     * @param others 不包括展示在头像列表中的其他所有用户数量，仅做显示总人数的补充提醒显示，比如：包括外部班级成员
     */
    public void setUsers(List<User> users, int others, int total) {
        // Fields are set before the views are built or refreshed, because both read them.
        mUsers.clear();
        mUsers.addAll(users);
        mOtherCount = others;
        mTotal = total;

        // No children means initViews has not run yet; after that, refreshViews reuses the seven
        // children it created.
        if (getChildCount() == 0) {
            initViews();
        } else {
            refreshViews();
        }

        // Registered again on every call; the dialog reads mUsers at click time, so it reflects
        // the latest data.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAvatarsDialog();
            }
        });
    }

    /**
     * 设置显示的头像数据
     *
     * @param users  需要显示在AvatarGroupLayout内部的头像数据
     * @param total  包括展示在头像列表中的总用户数，比如参与某行动的所有用户数量
     * @param others 不包括展示在头像列表中的其他所有用户数量，仅做显示总人数的补充提醒显示，比如：包括外部班级成员
     */
    public void setUsers(List<User> users, int others, int total, boolean isClickable) {
        // Same as the three-argument form, plus control over whether the row reacts to clicks.
        mUsers.clear();
        mUsers.addAll(users);
        mOtherCount = others;
        mTotal = total;

        if (getChildCount() == 0) {
            initViews();
        } else {
            refreshViews();
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAvatarsDialog();
            }
        });

        // Must follow setOnClickListener, which in Android makes the view clickable; calling it
        // earlier would let the listener undo a false value.
        setClickable(isClickable);
    }


    private void initViews() {
        setOrientation(HORIZONTAL);
        // Each avatar is a 32dp square.
        int px = DensityUtil.dip2px(getContext(), 32);
        // Five avatar views are always created, including hidden ones, so refreshViews can index
        // children 0 to 4 without checking.
        int max = 5;
        for (int i = 0; i < max; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(px, px);
            ImageView avatarImage = createAvatar(i < mUsers.size() ? mUsers.get(i) : null);
            // Slots past the user count are created empty and hidden, so a later refresh with more
            // users can show them.
            avatarImage.setVisibility(i < mUsers.size() ? VISIBLE : GONE);
            addView(avatarImage, params);
        }

        // other users name
        TextView userNameText = createUserNameText();
        // Zero width with weight 1 lets the names take all space left between the avatars and the
        // count, pushing the count to the end.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        params.gravity = Gravity.CENTER_VERTICAL;
        // With three or more users the names are cleared and hidden; e.g. two users A and B show
        // "A、B".
        if (mUsers.size() > 2) {
            userNameText.setText("");
            userNameText.setVisibility(GONE);
        }
        addView(userNameText, params);

        // participant count
        LinearLayout.LayoutParams participantParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        participantParams.gravity = Gravity.CENTER_VERTICAL;
        addView(createParticipantText(), participantParams);
    }

    // 视图已创建时，只刷新人数、名字和头像
    private void refreshViews() {
        // The participant text is always the last child and the names the second to last, as
        // initViews added them.
        TextView participants = (TextView) getChildAt(getChildCount() - 1);
        participants.setText(String.format(getContext().getString(R.string.hint_participant), mTotal));

        TextView userNames = (TextView) getChildAt(getChildCount() - 2);
        // More than two users clears the names but leaves visibility as it was; two or fewer makes
        // them visible again and joins the names anew.
        if (mUsers.size() > 2) {
            userNames.setText("");
        } else {
            userNames.setVisibility(VISIBLE);
            List<String> names = new ArrayList<>();
            for (User user : mUsers) {
                names.add(user.getChildName());
            }
            userNames.setText(StringUtils.join(names.toArray(), "、"));
        }

        // Children 0 to 4 are the avatars, so users past the fifth never appear in the row.
        for (int i = 0; i < 5; i++) {
            ImageView avatar = (ImageView) getChildAt(i);
            avatar.setVisibility(i < mUsers.size() ? VISIBLE : GONE);
            if (i < mUsers.size()) {
                mUsers.get(i).displayUserAvatar(avatar);
            }
        }
    }

    /**
     * Returns the live list; showAvatarsDialog copies it before adding a placeholder.
     */
    private List<User> getShowDialogUsers() {
        return mUsers;
    }

    private ImageView createAvatar(User student) {
        ImageView avatarImage = new ImageView(getContext());

        int padding = DensityUtil.dip2px(getContext(), 2);
        avatarImage.setPadding(padding, padding, padding, padding);
        avatarImage.setScaleType(ImageView.ScaleType.FIT_XY);

        // A null user yields a padded blank image, which initViews uses for the hidden slots.
        if (student == null) {
            return avatarImage;
        }

        student.displayUserAvatar(avatarImage);
        return avatarImage;
    }


    private TextView createText(String content) {
        TextView text = new TextView(getContext());
        text.setTextSize(16);
        text.setTextColor(Color.parseColor("#666666"));
        text.setSingleLine(true);
        text.setText(content);
        return text;
    }

    private TextView createParticipantText() {
        // AutofitTextView shrinks the count text to fit its width instead of wrapping it.
        AutofitTextView text = new AutofitTextView(getContext());
        text.setTextSize(16);
        text.setTextColor(Color.parseColor("#666666"));
        text.setSingleLine(true);
        text.setText(String.format(getContext().getString(R.string.hint_participant), mTotal));
        text.setGravity(Gravity.END);
        return text;
    }

    private TextView createUserNameText() {
        List<String> names = new ArrayList<>();
        for (User user : mUsers) {
            names.add(user.getChildName());
        }

        String nameStr = StringUtils.join(names.toArray(), "、");
        TextView textView = createText(nameStr);
        textView.setPadding(DensityUtil.dip2px(getContext(), 8), 0, 0, 0);
        textView.setGravity(Gravity.START);
        return textView;
    }

    private void showAvatarsDialog() {
        // Copied so the placeholder row added below never ends up in mUsers.
        List<User> showDialogUsers = new ArrayList<>(getShowDialogUsers());
        // No dialog is shown when there are no users, even if mOtherCount is positive.
        if (showDialogUsers.isEmpty()) return;

        boolean showOtherClassMembers = false;
        // The placeholder row, named with the formatted other-member count, is appended last,
        // which the adapter relies on to hide its avatar.
        if (mOtherCount > 0) {
            showOtherClassMembers = true;
            User user = new User(); // only for display
            user.name = String.format(getContext().getString(R.string.hint_with_others), mOtherCount);
            showDialogUsers.add(user);
        }

        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getContext());
        dialogBuilder.canceledOnTouchOutside(true);
        // Inflated without a parent because the dialog hosts it as its custom view.
        RecyclerView avatarsRecyclerView = (RecyclerView) LayoutInflater.from(getContext()).inflate(R.layout.avatars_list_layout, null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        avatarsRecyclerView.setLayoutManager(layoutManager);

        HorizontalDividerItemDecoration itemDecoration = new HorizontalDividerItemDecoration.Builder(getContext())
                .margin(DensityUtil.dip2px(getContext(), 12), DensityUtil.dip2px(getContext(), 12))
                .color(Color.parseColor("#818781"))
                .size(1)
                .build();

        avatarsRecyclerView.addItemDecoration(itemDecoration);
        // The flag tells the adapter that the last row is the placeholder.
        avatarsRecyclerView.setAdapter(new AvatarItemAdapter(getContext(), showDialogUsers, showOtherClassMembers));
        dialogBuilder.customView(avatarsRecyclerView, false);
        dialogBuilder.show();
    }


    /**
     * Row views are bound by ButterKnife through the generated ViewBinding class.
     */
    static class AvatarItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.avatars_iv_avatar)
        public ImageView avatarImage;
        @BindView(R.id.avatars_tv_name)
        public TextView nameText;

        public AvatarItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public static class AvatarItemAdapter extends RecyclerView.Adapter<AvatarItemViewHolder> {
        Context mContext;
        List<User> mAvatarUsers;
        boolean mShowOtherClassMembers = false;

        public AvatarItemAdapter(Context context, List<User> users, boolean showOtherClassMember) {
            mContext = context;
            mAvatarUsers = users;
            mShowOtherClassMembers = showOtherClassMember;
        }

        @Override
        public AvatarItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AvatarItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.avatars_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(AvatarItemViewHolder holder, int position) {
            // Only when a placeholder was added is the last row's avatar hidden; the other rows
            // are set visible, so a recycled holder does not stay hidden.
            if (mShowOtherClassMembers) {
                int visibility = (position == getItemCount() - 1) ? GONE : VISIBLE;
                holder.avatarImage.setVisibility(visibility);
            }

            final User item = mAvatarUsers.get(position);
            // An empty nickname shows the name alone; otherwise both go into the
            // child_name_with_nickname format.
            if (StringUtils.isEmpty(item.nickname)) {
                holder.nameText.setText(item.name);
            } else {
                holder.nameText.setText(String.format(mContext.getString(R.string.child_name_with_nickname), item.name, item.nickname));
            }
            item.displayUserAvatar(holder.avatarImage);

            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows whose id is 0 do nothing; otherwise teacher builds open the student
                    // detail page, parent builds open the child info page, and any other build
                    // does nothing.
                    if (item.id != 0) {
                        if (LetuUtils.isCurrentBuildRoleTeacher()) {
                            mContext.startActivity(TeacherStudentDetailActivity.Companion.getIntent(mContext, item.id));
                        } else if (LetuUtils.isCurrentBuildRoleParent()) {
                            ChildInfoActivity.openChildInfoActivity(mContext, item.id);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mAvatarUsers.size();
        }
    }
}
