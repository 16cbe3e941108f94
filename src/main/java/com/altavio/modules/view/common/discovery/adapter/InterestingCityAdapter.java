/*
 * Shows a city picker as a sectioned list, where header rows show section text and the other rows
 * each show one city name. Tapping a city returns it to the hosting activity as a result under the
 * key "choosed_city" and closes that activity.
 */
package com.altavio.modules.view.common.discovery.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.SectionEntity;
import com.altavio.R;
import com.altavio.modules.pojo.City;

import java.util.List;

public class InterestingCityAdapter extends BaseSectionQuickAdapter<SectionEntity,BaseViewHolder> {
    public InterestingCityAdapter(List<SectionEntity> data) {
        super(R.layout.interesting_city_choose_item_layout,R.layout.interesting_city_choose_header_item_layout, data);
    }


    @Override
    protected void convertHead(BaseViewHolder helper, SectionEntity item) {
        helper.setText(R.id.interesting_tv_header_text,item.header);
    }

    @Override
    protected void convert(BaseViewHolder helper, SectionEntity sectionEntity) {
        // Non-header entries must carry a City in t; any other type fails this cast.
        final City city = (City) sectionEntity.t;
        helper.setText(R.id.interesting_tv_city,city.name);
        // Position 1 is the row right after position 0, which is the first city when the list
        // opens with a header; its separator line is hidden, and every other city row shows one.
        if (helper.getAdapterPosition()==1){
            helper.setGone(R.id.interesting_line,false);
        }else {
            helper.setGone(R.id.interesting_line,true);
        }
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("choosed_city",city);
                // The row's context is cast to Activity, so this adapter only works when hosted
                // directly in an activity.
                Activity activity = (Activity) v.getContext();
                activity.setResult(Activity.RESULT_OK,intent);
                activity.finish();
            }
        });
    }
}
