/*
 * Binds chosen Ability items into read-only rows that show a name, a level badge, and info and
 * delete icons. Deleting removes the row from this adapter and then posts an "ability.delete"
 * EventMessage on the default EventBus, carrying the removed item for any subscriber to that
 * message. The info icon opens an EtuDialog whose DialogAbilityAdapter shows a header with the
 * item's full path, followed by one entry per path step that has a description.
 */
package com.altavio.modules.view.teacher.ability.adapter;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.SectionEntity;
import com.altavio.R;
import com.altavio.common.EventMessage;
import com.altavio.modules.pojo.ability.Ability;
import com.altavio.utils.StringUtils;
import com.altavio.utils.dialog.EtuDialog;
import com.altavio.utils.statistic.StatisticHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AbilityShowListAdapter extends BaseMultiItemQuickAdapter<Ability, BaseViewHolder> {

    public AbilityShowListAdapter(List<Ability> data) {
        super(data);
        addItemType(0, R.layout.ability_show_item_layout);
    }

    @Override
    protected void convert(final BaseViewHolder holder, final Ability item) {
        handleItemUI(holder, item);

        onInfoClick(holder, item);

        onDeleteClick(holder, item);
    }

    private void onDeleteClick(final BaseViewHolder holder, final Ability item) {
        holder.getView(R.id.iv_ability_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition returns a negative value (NO_POSITION) when the holder is no
                // longer bound, so a tap on a row that is already being removed does nothing.
                int position = holder.getAdapterPosition();
                if (position < 0) {
                    return;
                }
                StatisticHelper.Companion.getInstance().statisticCountEvent(mContext, "standardPickedNode_delete");
                // The row is removed from this adapter's list before the event is posted.
                // Subscribers receive the item itself, not its position.
                remove(position);
                EventBus.getDefault().post(new EventMessage<Ability>("ability.delete", item));
            }
        });
    }

    private void onInfoClick(final BaseViewHolder holder, final Ability item) {
        holder.getView(R.id.iv_ability_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticHelper.Companion.getInstance().statisticCountEvent(mContext, "standardDescription_view");
                // Like the choose list's info dialog, this requires mContext to be an Activity or
                // the cast throws.
                EtuDialog.Builder dialogBuilder = new EtuDialog.Builder((Activity) mContext);
                List<String> strings = new ArrayList<>();
                ArrayList<SectionEntity<Ability>> datas = new ArrayList<>();
                // An empty-titled header is added first. After the loop, the path header is
                // inserted in front of it, so the blank header ends up second.
                datas.add(new SectionEntity<Ability>(true, "") {
                });
                // Every path step adds its name to the header text, but only steps with a
                // non-empty description become entries. For example, with paths A (with
                // description), B (without) and C (with), the list ends as: header "A > B > C",
                // blank header, A, C.
                for(Ability path : item.paths) {
                    strings.add(path.getName());
                    if (StringUtils.isNotEmpty(path.getDescription())) {
                        datas.add(new SectionEntity<Ability>(path) {
                        });
                    }
                }
                // the full path header goes on top
                datas.add(0, new SectionEntity<Ability>(true, StringUtils.join(strings.toArray(), " > ")) {
                });
                dialogBuilder.adapter(new DialogAbilityAdapter(datas))
                        .positiveText(R.string.close)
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

    private void handleItemUI(BaseViewHolder holder, Ability item) {
        holder.setText(R.id.tv_ability_name, item.getName());
        // These views are reset on each bind because rows are recycled.
        holder.setGone(R.id.tv_ability_name_extra, false);
        holder.setVisible(R.id.tv_ability_level, false);


        // Here the badge depends only on evaluation_type, with no checked state involved, and
        // item.level must be non-null for such items.
        if ("level".equals(item.evaluation_type)) {
            holder.setVisible(R.id.tv_ability_level, true);
            holder.setText(R.id.tv_ability_level, String.valueOf(item.level.abbreviation));
        }
    }
}
