/*
 * Binds each Ability to a selectable recycler row: convert fills the name, an optional level
 * badge, a check box or a next-arrow view, and an info icon. Markable items are passed to
 * AbilityDataControl.INSTANCE on every bind, and their check box shows isChecked. Other items hide
 * the check box and use the arrow view instead. Tapping the info icon opens an EtuDialog that
 * lists the item's name and description through DialogSelectAbilityInfoAdapter, using the Info
 * entries defined at the end of this class.
 */
package com.altavio.modules.view.teacher.ability.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.altavio.R;
import com.altavio.modules.pojo.ability.Ability;
import com.altavio.modules.view.teacher.ability.AbilityDataControl;
import com.altavio.utils.StringUtils;
import com.altavio.utils.dialog.EtuDialog;
import com.altavio.utils.statistic.StatisticHelper;

import java.util.ArrayList;
import java.util.List;

public class AbilityChooseListAdapter extends BaseMultiItemQuickAdapter<Ability, BaseViewHolder> {

    public AbilityChooseListAdapter(List<Ability> data) {
        super(data);
        addItemType(0, R.layout.ability_choose_item_layout);
    }

    @Override
    protected void convert(final BaseViewHolder holder, Ability item) {
        // Runs on every bind of a markable row, before any of the row's views are filled.
        if (item.isMarkAble()) {
            AbilityDataControl.INSTANCE.contain(item);
        }

        handleItemNameAndLevel(holder, item);

        handleItemCheckBox(holder, item);

        onInfoClick(holder, item);
    }

    private void handleItemNameAndLevel(final BaseViewHolder holder, final Ability item) {
        holder.setText(R.id.tv_ability_name, item.getName());
        // Rows are recycled, so the extra-name view and the level badge are reset on each bind.
        // The checked-level case below may then show the badge again.
        holder.setGone(R.id.tv_ability_name_extra, false);
        holder.setVisible(R.id.tv_ability_level, false);

        if (item.isChecked && "level".equals(item.evaluation_type)) {
            holder.setVisible(R.id.tv_ability_level, true);
            // Assumes item.level is non-null whenever the item is checked and its evaluation_type
            // is "level".
            holder.setText(R.id.tv_ability_level, String.valueOf(item.level.abbreviation));
            holder.setTextColor(R.id.tv_ability_level, Color.parseColor("#212121"));
        }
    }

    private void handleItemCheckBox(BaseViewHolder holder, Ability item) {
        AppCompatCheckBox cbAbilityChecked = holder.getView(R.id.cb_ability_checked);

        // INVISIBLE keeps the check box's space in the layout, and the check state is not updated
        // for these rows.
        if (!item.isMarkAble()) {
            cbAbilityChecked.setVisibility(View.INVISIBLE);
            holder.setGone(R.id.iv_ability_next, true);
        } else {
            cbAbilityChecked.setChecked(item.isChecked);
            cbAbilityChecked.setVisibility(View.VISIBLE);
            holder.setVisible(R.id.iv_ability_next, false);
        }
    }

    private void onInfoClick(final BaseViewHolder holder, final Ability item) {
        if (item.isRoot) {
            holder.setGone(R.id.iv_ability_info, StringUtils.isNotEmpty(item.description));
        } else {
            holder.setGone(R.id.iv_ability_info, true);
        }
        // The listener is replaced on each bind so that it captures the current item. It is set
        // whatever flag was passed to setGone above.
        holder.getView(R.id.iv_ability_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticHelper.Companion.getInstance().statisticCountEvent(mContext, "standardDescription_view");
                // Requires the adapter's context to be an Activity; any other context throws
                // ClassCastException here.
                EtuDialog.Builder dialogBuilder = new EtuDialog.Builder((Activity) mContext);
                // Double-brace initialization builds an anonymous ArrayList subclass that holds
                // exactly one Info for this item.
                dialogBuilder.adapter(new DialogSelectAbilityInfoAdapter(new ArrayList<Info>() {{
                    add(new Info(item.getName(), item.getDescription()));
                }}))
                        .positiveText(R.string.ok)
                        .setOnPositive(new EtuDialog.EtuDialogButtonClickListener() {
                            @Override
                            public void onClick(AlertDialog dialog, View positiveBtn, View cancelBtn) {
                                dialog.dismiss();
                            }
                        });
                dialogBuilder.show();
            }
        });
    }

    /**
     * Inner, non-static class, so creating an Info needs an adapter instance and each Info keeps a
     * reference to it. It always reports item type 0.
     */
    public class Info implements MultiItemEntity {
        public Info(String title, String description) {
            this.title = title;
            this.description = description;
        }

        @Override
        public int getItemType() {
            return 0;
        }

        public String title;
        public String description;
    }
}
