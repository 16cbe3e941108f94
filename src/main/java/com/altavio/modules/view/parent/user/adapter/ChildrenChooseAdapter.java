/*
 * Shows a sectioned list of header rows and user cells whose types come from
 * ChildrenChooseSectionEntity.getItemType. convert dispatches each row by its view type to a
 * header or user handler, then sets the row's top margin. Selection is a set of user ids:
 * setChecked adds ids to it, tapping a user cell toggles its id, and getCheckedSet gives callers
 * the live set.
 */
package com.altavio.modules.view.parent.user.adapter;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.modules.cache.UserRelationsCache;
import com.altavio.modules.pojo.org.User;
import com.altavio.utils.DateTimeUtils;
import com.altavio.utils.DensityUtil;
import com.altavio.utils.StringUtils;
import com.altavio.views.SquareFrameLayout;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChildrenChooseAdapter extends BaseMultiItemQuickAdapter<ChildrenChooseSectionEntity, BaseViewHolder> {

    public static final int ITEM_TYPE_HEADER = 1;
    public static final int ITEM_TYPE_USER = 2;
    public static final int ITEM_TYPE_SECTION_DIVIDE = 3;

    private float mScreenWidthPixels;

    /**
     * Ids of the selected users. The same set object is returned by getCheckedSet, so callers see
     * later taps.
     */
    private Set<Integer> mCheckedSet = new HashSet<>();

    public ChildrenChooseAdapter(List<ChildrenChooseSectionEntity> data) {
        super(data);
        initItemType();
        DisplayMetrics metrics = DensityUtil.getScreenMetrics(MainApplication.getInstance().getApplicationContext());
        mScreenWidthPixels = metrics.widthPixels;
    }

    private void initItemType() {
        // Only header and user rows are given layouts.
        addItemType(ITEM_TYPE_HEADER, R.layout.children_choose_header);
        addItemType(ITEM_TYPE_USER, R.layout.children_choose_item);
    }

    public Set<Integer> getCheckedSet() {
        return mCheckedSet;
    }

    /**
     * Adds to the current selection without clearing it first.
     */
    public void setChecked(List<Integer> checkedList) {
        for (int id:checkedList) {
            mCheckedSet.add(id);
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, ChildrenChooseSectionEntity item) {
        convertView(holder, item, holder.getLayoutPosition(), holder.getItemViewType());
    }

    private void convertView(BaseViewHolder helper, ChildrenChooseSectionEntity item, int position, int viewType) {
        switch (viewType) {
            case ITEM_TYPE_HEADER:
                handleHeaderItem(helper, item, position);
                break;
            case ITEM_TYPE_USER:
                handleUserItem(helper, item, position);
                break;
            default:
                break;
        }
        // Headers from position 2 onward get an 8 dp top gap, and every other row gets 0. For
        // example, a header at position 5 gets 8 dp and one at position 0 gets none. The else
        // branch resets margins that a recycled view may still carry.
        if (position >= 2 && item.isHeader) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) helper.itemView.getLayoutParams();
            marginLayoutParams.topMargin = DensityUtil.dip2px(mContext, 8f);
            helper.itemView.setLayoutParams(marginLayoutParams);
        } else {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) helper.itemView.getLayoutParams();
            marginLayoutParams.topMargin = DensityUtil.dip2px(mContext, 0f);
            helper.itemView.setLayoutParams(marginLayoutParams);
        }
    }

    private void handleUserItem(BaseViewHolder helper, ChildrenChooseSectionEntity item, final int position) {
        final User user = (User) item.data;
        final SquareFrameLayout container = (SquareFrameLayout) helper.getView(com.melsadex.santu.R.id.container);
        // A ratio of 1.0 keeps each cell square.
        container.setRatio(1.0F);

        final TextView name = (TextView) helper.getView(R.id.child_tv_name);
        ImageView portrait = (ImageView) helper.getView(R.id.child_iv_avatar);
        TextView old = (TextView) helper.getView(R.id.user_tv_old);
        final AppCompatCheckBox checkBox = (AppCompatCheckBox) helper.getView(R.id.child_cb_check);
        // A user with id 0 draws an empty cell. INVISIBLE rather than GONE keeps the cell's space
        // in the grid.
        if (user.id == 0) {
            name.setVisibility(View.INVISIBLE);
            portrait.setVisibility(View.INVISIBLE);
            old.setVisibility(View.INVISIBLE);
            checkBox.setVisibility(View.INVISIBLE);
        } else {
            name.setVisibility(View.VISIBLE);
            portrait.setVisibility(View.VISIBLE);
            old.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.VISIBLE);
            name.setText(user.getName());
            old.setText(DateTimeUtils.getAge(user.birthday));
            user.displayUserAvatarWithCache(portrait);

            // The check box shows the set's state and is not clickable, so a tap reaches the
            // container listener instead.
            checkBox.setChecked(mCheckedSet.contains(user.id));
            checkBox.setClickable(false);

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserRelationsCache.THIS.isChildGuardian(user.id);
                    // Toggles the id in the set and the box together, then rebinds the row so it
                    // reflects the new state.
                    if (mCheckedSet.contains(user.id)) {
                        checkBox.setChecked(false);
                        mCheckedSet.remove(user.id);
                    } else {
                        checkBox.setChecked(true);
                        mCheckedSet.add(user.id);
                    }
                    notifyItemChanged(position);
                }
            });
        }
    }

    private void handleHeaderItem(BaseViewHolder helper, ChildrenChooseSectionEntity item, int position) {
        TextView headerName = (TextView) helper.getView(R.id.tv_header_name);
        View tag = helper.getView(R.id.tag);
        // A header with empty text hides both its label and its tag with GONE, so they take no
        // space.
        if (StringUtils.isNotEmpty(item.header)) {
            headerName.setText(((ChildrenChooseSectionEntity<String>) item).header);
            headerName.setVisibility(View.VISIBLE);
            tag.setVisibility(View.VISIBLE);
        } else {
            headerName.setVisibility(View.GONE);
            tag.setVisibility(View.GONE);
        }
    }
}
