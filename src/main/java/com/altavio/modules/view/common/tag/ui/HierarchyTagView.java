/*
 * Custom vertical layout that shows one level of a tag tree as a RecyclerView list, with a
 * breadcrumb TextView and a one-pixel divider above it. The host feeds each level through
 * setDataList. A row click first reports the tag and the current tabIndex to the
 * OnTagItemClickListener, then, for a tag with children, records that tab's breadcrumb in mTags
 * and advances tabIndex. The host reads tabIndex and mTags back through the getters to navigate
 * backwards, and mChooseTags decides which rows are highlighted.
 */
package com.altavio.modules.view.common.tag.ui;

import android.app.Activity;
import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altavio.R;
import com.altavio.modules.pojo.HierarchyTag;
import com.altavio.modules.pojo.TagNode;
import com.altavio.utils.StringUtils;
import com.altavio.utils.dialog.EtuDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HierarchyTagView extends LinearLayout {

    private Context mContext;
    private RecyclerView list;
    private TextView mTagsTextView;
    private View grayLine;
    private TagsAdapter mTagsAdapter;
    /**
     * Depth of the level now shown; 0 is the top level, where the breadcrumb header is hidden.
     */
    private int tabIndex = 0;
    private ArrayList<HierarchyTag> mDataList;
    /**
     * Scratch buffer for joining breadcrumb parts; emptied after each use.
     */
    private StringBuilder mTagStr;
    /**
     * Breadcrumb per tab index: key n holds the names chosen up to and including tab n, joined by
     * " · ".
     */
    Map<Integer, String> mTags;
    private OnTagItemClickListener mOnTagItemClickListener;
    /**
     * Ids in this list are drawn in the highlight colour.
     */
    private ArrayList<TagNode> mChooseTags;

    public HierarchyTagView(Context context) {
        super(context);
        init(context);
    }

    public HierarchyTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HierarchyTagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public Map<Integer, String> getTags() {
        return mTags;
    }

    public void setChooseTags(ArrayList<TagNode> chooseTags) {
        mChooseTags = chooseTags;
    }

    /**
     * Every constructor ends here; the breadcrumb, divider and list are added in that order, so
     * they stack top to bottom, and showTags hides the header because tabIndex starts at 0.
     */
    private void init(Context context) {
        removeAllViews();
        mContext = context;

        setOrientation(LinearLayout.VERTICAL);

        mTagsTextView = newTags();
        addView(mTagsTextView);

        grayLine = new View(mContext);
        grayLine.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        grayLine.setBackgroundColor(mContext.getResources().getColor(R.color.grayLine));
        addView(grayLine);

        list = new RecyclerView(mContext);
        list.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        list.setLayoutManager(new LinearLayoutManager(mContext));

        addView(list);
        showTags(tabIndex);

        mTags = new HashMap<>();
        mTagStr = new StringBuilder();
    }

    private TextView newTags() {
        TextView ttv = new TextView(mContext);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins and padding are raw pixels, not dp.
        layoutParams.setMargins(32, 0, 0, 0);
        ttv.setLayoutParams(layoutParams);
        ttv.setPadding(4, 13, 0, 13);

        ttv.setTextSize(18);
        ttv.setTextColor(mContext.getResources().getColor(R.color.btn_border_enable));
        return ttv;
    }

    public void setOnTagItemClickListener(OnTagItemClickListener onTagItemClickListener) {
        mOnTagItemClickListener = onTagItemClickListener;
    }

    /**
     * A null or empty list is ignored and the previous list stays shown, and only the first
     * element's type is checked. The adapter is created on the first non-empty list, so
     * getItemCount never sees a null mDataList.
     */
    public void setDataList(ArrayList dataList) {
        if (dataList == null || dataList.size() <= 0) {
            return;
        }
        if (!(dataList.get(0) instanceof HierarchyTag)) {
            throw new RuntimeException("TagsSelector mDataList must implements HierarchyTag");
        }
        mDataList = dataList;
        if (mTagsAdapter == null) {
            mTagsAdapter = new TagsAdapter();
            list.setAdapter(mTagsAdapter);
        }
        mTagsAdapter.notifyDataSetChanged();
    }

    public void setTagsText(String text) {
        mTagsTextView.setText(text);
        mTagsAdapter.notifyDataSetChanged();
    }

    public void showTags(int currentTab) {
        if (currentTab == 0) {
            mTagsTextView.setVisibility(GONE);
            grayLine.setVisibility(GONE);
        } else {
            mTagsTextView.setVisibility(VISIBLE);
            grayLine.setVisibility(VISIBLE);
        }
    }

    private class TagsAdapter extends RecyclerView.Adapter<TagsAdapter.MyViewHolder> {

        class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView tv;
            public LinearLayout itemView;
            public ImageView img;

            public MyViewHolder(View itemView) {
                super(itemView);
                this.itemView = (LinearLayout) itemView.findViewById(R.id.ll_tag);
                tv = (TextView) itemView.findViewById(R.id.item_tag_tv);
                img = (ImageView) itemView.findViewById(R.id.item_tag_img);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_tag, parent, false));
        }

        /**
         * Rows are recycled, so each branch resets icon visibility, listener and text colour
         * rather than relying on the holder's previous state.
         */
        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {

            holder.tv.setText(mDataList.get(position).getName());
            // Tags with children get a non-clickable arrow; leaves get an info icon only when they
            // have a description, otherwise no icon.
            if (mDataList.get(position).getChild_list().size() != 0) {
                holder.img.setVisibility(View.VISIBLE);
                holder.img.setImageResource(R.drawable.bitmap_arrow);
                // Clears an info-dialog listener left by a leaf row that previously used this
                // holder.
                holder.img.setOnClickListener(null);
                holder.img.setClickable(false);
            } else {
                if (StringUtils.isEmpty(mDataList.get(position).getDescription())) {
                    holder.img.setVisibility(GONE);
                } else {
                    holder.img.setImageResource(R.drawable.icon_info);
                    holder.img.setVisibility(View.VISIBLE);
                    onImgClickListener(holder, position);
                }
            }

            // Default colour is set first; only a matching chosen id switches it to the highlight
            // colour.
            holder.tv.setTextColor(getResources().getColor(R.color.hierarchy_tag_text));
            if (mChooseTags != null) {
                for (TagNode tagNode : mChooseTags) {
                    if (mDataList.get(position).getId() == tagNode.id) {

                        holder.tv.setTextColor(getResources().getColor(R.color.baseColor));
                        break;
                    }

                    holder.tv.setTextColor(getResources().getColor(R.color.hierarchy_tag_text));
                }
            }


            // The bound tag is stored on the row so the click handler reads it from the view
            // rather than capturing the position.
            holder.itemView.setTag(mDataList.get(position));
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnTagItemClickListener == null) {
                        return;
                    }

                    HierarchyTag tag = (HierarchyTag) v.getTag();
                    // The listener sees the tab that was clicked, because tabIndex is only
                    // incremented afterwards; the activity relies on this when it uses tabPosition
                    // + 1.
                    mOnTagItemClickListener.itemClick(HierarchyTagView.this, tag, tabIndex);
                    String currentTag = tag.getName();
                    // Leaf clicks change no breadcrumb or tab state here.
                    if (tag.getChild_list().size() != 0) {
                        // Example: clicking "Sports" on tab 0 stores {0: "Sports"}; then clicking
                        // "Ball" on tab 1 stores {1: "Sports · Ball"} and tabIndex becomes 2.
                        if (tabIndex == 0) {
                            mTags.put(0, currentTag);
                        } else {
                            mTagStr.append(mTags.get(tabIndex - 1)).append(" · ").append(currentTag);
                            mTags.put(tabIndex, mTagStr.toString());
                            mTagStr.delete(0, mTagStr.length());
                        }
                        mTagsTextView.setText(mTags.get(tabIndex));
                        mTagsTextView.setVisibility(VISIBLE);
                        grayLine.setVisibility(VISIBLE);

                        if (tag.getChild_list().size() != 0) {
                            tabIndex++;
                        }
                    }
                }
            });
        }

        /**
         * The dialog shows the row's description; mContext is cast to Activity, so a view built
         * with a non-Activity context throws ClassCastException here.
         */
        private void onImgClickListener(MyViewHolder holder, final int position) {
            holder.img.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new EtuDialog.Builder((Activity) mContext)
                            .title(R.string.hint_tag_detail)
                            .content(mDataList.get(position).getDescription())
                            .positiveText(mContext.getString(R.string.ok))
                            .show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }
    }
}
