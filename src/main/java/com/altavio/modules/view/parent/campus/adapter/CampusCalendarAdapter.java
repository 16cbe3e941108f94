/*
 * Binds each ICampusCalendarData row to one item layout. Holiday rows show only the holiday label;
 * other rows show their start and end times instead. Every row also gets its title and a colour
 * bar from getLessonColor.
 */
package com.altavio.modules.view.parent.campus.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavio.R;
import com.altavio.modules.view.parent.campus.ui.ICampusCalendarData;

import java.util.List;

public class CampusCalendarAdapter extends BaseQuickAdapter<ICampusCalendarData,BaseViewHolder> {

    public CampusCalendarAdapter(List<ICampusCalendarData> data) {
        super(data);
        // Assigned after super(data) because the one-argument parent constructor takes no layout
        // id, and items are inflated from this field.
        mLayoutResId = R.layout.campus_calendar_item_layout;
    }

    @Override
    protected void convert(BaseViewHolder helper, ICampusCalendarData item) {
        // In this holder setGone(id, true) makes a view visible and false hides it, so the two
        // branches are exact mirror images.
        if (item.isHoliday()) {
            helper.setGone(R.id.campus_calendar_tv_holiday,true);
            helper.setGone(R.id.campus_calendar_tv_start,false);
            helper.setGone(R.id.campus_calendar_tv_end,false);
        } else {
            helper.setGone(R.id.campus_calendar_tv_holiday,false);
            helper.setGone(R.id.campus_calendar_tv_start,true);
            helper.setGone(R.id.campus_calendar_tv_end,true);
            helper.setText(R.id.campus_calendar_tv_start, item.getStartTime());
            helper.setText(R.id.campus_calendar_tv_end, item.getEndTime());
        }
        helper.setText(R.id.campus_calendar_tv_event,item.getTitle());
        helper.setBackgroundColor(R.id.campus_calendar_view_color,item.getLessonColor());
    }
}
