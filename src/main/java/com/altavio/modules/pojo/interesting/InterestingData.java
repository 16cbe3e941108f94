/*
 * A discovery-list item with cover, score and start time that formats those for display and
 * reports one item type to the multi-type list adapter.
 */
package com.altavio.modules.pojo.interesting;

import com.altavio.utils.DateTimeUtils;
import com.altavio.utils.UrlUtils;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.Date;
import java.util.List;

public class InterestingData implements MultiItemEntity {
    public int id;
    public String title;
    public String cover_id;
    public String share_id;
    public String begin_at;
    public double display_score;
    public List<String> types;

    public String showImg() {
        return UrlUtils.getThumbnailUrl(cover_id, 240);
    }

    /**
     * The 10-point score as stars: a fractional part rounds up, then it is halved.
     */
    public float handleScore() {
        // For example 7.3 gives tmp 7 with a fractional part left over, so (7 + 1) / 2 = 4.0
        // stars, while exactly 7.0 gives 3.5.
        int tmp = (int) display_score;
        return display_score - tmp > 0 ? (float) (tmp + 1) / 2 : (float) tmp / 2;
    }

    public String handleDateTime(Date date) {
        // With no reference date the start time is formatted on its own; otherwise it is shown as
        // its difference from date.
        return date == null ? DateTimeUtils.getInterestingTime(begin_at) : DateTimeUtils.getDateDifference(begin_at, date);
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
