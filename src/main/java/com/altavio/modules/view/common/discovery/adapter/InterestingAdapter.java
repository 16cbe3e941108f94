/*
 * Shows interest entries in one of three modes (want-to-go, been-to, discovery), picked by calling
 * one select method after construction; that method records the mode and registers the row layout
 * for item type 0. Each bind fills the image, title, relative time, score and tags, then wires row
 * and swipe-menu clicks according to the mode. The shared date field, set by the owner before new
 * data is shown, is the reference point each row's time text is computed against. Deleting from
 * the want-to-go list posts an event on the default EventBus and then removes the row.
 */
package com.altavio.modules.view.common.discovery.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavio.R;
import com.altavio.common.EventMessage;
import com.altavio.modules.pojo.interesting.InterestingData;
import com.altavio.modules.view.common.discovery.activity.InterestingDetailActivity;
import com.altavio.utils.GlideHelper;
import com.altavio.utils.statistic.StatisticHelper;
import com.altavio.views.HorizontalTagView;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class InterestingAdapter extends BaseMultiItemQuickAdapter<InterestingData, BaseViewHolder> {

    /**
     * Context from the owner, used for image loading and to launch the detail screen.
     */
    private Context context;
    private static final int TYPE_WANT_TO_GO_INTERESTING = 1;  //想去的有趣
    private static final int TYPE_BEEN_TO_INTERESTING = 2;     //去过的有趣
    private static final int TYPE_DISCOVERY_INTERESTING = 3;   //探索的有趣
    /**
     * Current mode, one of the three constants above; it stays 0 until a select method runs.
     */
    private int type;
    /**
     * Reference time passed to each item's date formatting; null until setDate is called.
     */
    private Date date;

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    public InterestingAdapter(Context context, List<InterestingData> data) {
        super(data);
        this.context = context;
    }

    /**
     * Each select method returns this so it can be chained onto the constructor, as in new
     * InterestingAdapter(ctx, list).selectBeenToInteresting(); calling a second one overwrites the
     * mode and re-registers the layout for type 0.
     */
    public InterestingAdapter selectWantToGoInteresting() {
        this.type = TYPE_WANT_TO_GO_INTERESTING;
        addItemType(0, R.layout.item_my_iteresting);
        return this;
    }

    public InterestingAdapter selectBeenToInteresting() {
        this.type = TYPE_BEEN_TO_INTERESTING;
        addItemType(0, R.layout.item_my_iteresting);
        return this;
    }


    /**
     * Discovery mode uses a different row layout and gets no click handlers from
     * handleSlipDeletByType.
     */
    public InterestingAdapter selectDiscoveryInteresting() {
        this.type = TYPE_DISCOVERY_INTERESTING;
        addItemType(0, R.layout.item_iteresting);
        return this;
    }

    @Override
    protected void convert(BaseViewHolder helper, InterestingData item) {

        GlideHelper.displayWithRoundCornerShape(context,item.showImg(),20,(ImageView) helper.getView(R.id.iv_interesting));
        helper.setText(R.id.tv_interesting_title,item.title);
        setDateTime(helper,item);
        showScore(helper,item);
        HorizontalTagView tagView = helper.getView(R.id.interesting_tv_types);
        tagView.setTags(item.types);
        // Runs on every bind, so listeners are replaced each time and capture the item now bound
        // to this holder, not one from an earlier bind.
        handleSlipDeletByType(helper,item);
    }

    /**
     * A display_score of 0 means no score: the placeholder text shows and the rating bar is gone;
     * any other value hides the text and shows the bar with handleScore's rating. setGone(id,
     * true) makes a view visible, and false makes it gone.
     */
    private void showScore(BaseViewHolder helper, InterestingData item) {
        if (item.display_score==0){
            helper.setGone(R.id.tv_no_score,true);
            helper.setGone(R.id.rb_score,false);
            helper.setText(R.id.tv_no_score,R.string.interesting_no_score);
        }else {
            helper.setGone(R.id.tv_no_score,false);
            helper.setGone(R.id.rb_score,true);
            RatingBar ratingBar = helper.getView(R.id.rb_score);
            ratingBar.setRating(item.handleScore());
        }
    }

    /**
     * Discovery rows return before any listener is set. Been-to rows hide the right-side menu,
     * while want-to-go rows (and any other mode) show it.
     */
    private void handleSlipDeletByType(final BaseViewHolder baseViewHolder , final InterestingData interestingData) {
        if (TYPE_DISCOVERY_INTERESTING == type){
            return;
        }else if (TYPE_BEEN_TO_INTERESTING == type){
            baseViewHolder.setGone(R.id.right,false);
        } else {
            baseViewHolder.setGone(R.id.right,true);
        }

        baseViewHolder.getView(com.melsadex.santu.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Counts the click as a statistic event, then launches the detail screen with this
                // item's id, title and cover id.
                StatisticHelper.Companion.getInstance().statisticCountEvent(mContext,"activitydetails_click");
                Intent interestingDetail = InterestingDetailActivity.getInterestingDetail(context, interestingData.id, interestingData.title, interestingData.cover_id);
                context.startActivity(interestingDetail);
            }
        });

        baseViewHolder.getView(R.id.right_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (TYPE_WANT_TO_GO_INTERESTING == type){
                    // Read at click time rather than at bind time, because earlier removals shift
                    // positions; a negative value means the holder no longer has a position, and
                    // the click is ignored.
                    int position = baseViewHolder.getAdapterPosition();
                    if (position < 0) {
                        return;
                    }
                    // Subscribers are told which item was deleted, then the row is removed from
                    // the adapter's data and view.
                    EventBus.getDefault().post(new EventMessage<InterestingData>("interesting_want_to_go_delete", interestingData));
                    remove(position);
                }else if (TYPE_BEEN_TO_INTERESTING == type){

                }
            }
        });
    }

    private void setDateTime(BaseViewHolder helper, InterestingData item) {
        // Every row in one batch is formatted against the same adapter-wide date.
        helper.setText(R.id.tv_interesting_time,item.handleDateTime(date));
    }
}
