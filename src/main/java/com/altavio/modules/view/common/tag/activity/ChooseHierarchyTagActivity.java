/*
 * Lets the user pick one leaf tag from a tag tree held in UserCache and returns the resulting
 * chosen-tag list to the caller. init indexes every cached HierarchyTag by id, finds the tag whose
 * type is "root" and shows its children as tab 0 in a HierarchyTagView. Clicking a tag that has
 * children loads those children as the next tab, and each tab's list is kept in mTagTabMap so the
 * toolbar back arrow can step back. Clicking a leaf appends it and finishes with RESULT_OK.
 * mTagsListId is scratch state: the click handler sets it, showTagsList reads it and releaseList
 * clears it.
 */
package com.altavio.modules.view.common.tag.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.View;

import butterknife.BindView;

import com.melsadex.santu.R;
import com.altavio.base.BaseActivity;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.pojo.HierarchyTag;
import com.altavio.modules.pojo.TagNode;
import com.altavio.modules.view.common.tag.ui.HierarchyTagView;
import com.altavio.modules.view.common.tag.ui.OnTagItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseHierarchyTagActivity extends BaseActivity {

    private ArrayList<HierarchyTag> mHierarchyTagList;
    /**
     * Child ids of the tag being expanded; set just before use and nulled by releaseList
     * afterwards.
     */
    private List<Integer> mTagsListId;
    /**
     * Every cached tag keyed by id, used to turn child id lists into tag objects.
     */
    private HashMap<Integer, HierarchyTag> mTagsSumMap;
    private List<HierarchyTag> mSearchHierarchyTagsResult;
    private HierarchyTagView mTagsSelector;
    /**
     * Tags already chosen, received from the calling Intent; may be null, and a newly picked leaf
     * is appended here.
     */
    private ArrayList<TagNode> mChoosedTags;
    /**
     * Tag list shown at each tab index, so going back can restore an earlier level without
     * rebuilding it.
     */
    private HashMap<Integer, ArrayList<HierarchyTag>> mTagTabMap;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initToolbar runs before init; its back listener only reads mTagsSelector when clicked,
        // after init has set it.
        initToolbar();
        init();
    }

    private void initToolbar() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        if (getHeadTitle() != 0) {
            mToolbar.setTitle(getHeadTitle());
            mToolbar.setTitleTextColor(Color.WHITE);
        }
        if (showReturn()) {
            mToolbar.setNavigationIcon(com.altavio.R.mipmap.icon_return);

            View.OnClickListener clickListener = getNavigationClick();
            if (clickListener == null) {
                clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // On tab 0 the back arrow returns the current choices unchanged; on any
                        // deeper tab it steps the selector back one level instead of closing.
                        int currentIndex = mTagsSelector.getTabIndex();
                        if (currentIndex == 0) {
                            Intent intent = new Intent();
                            intent.putParcelableArrayListExtra("choosedTags", mChoosedTags);
                            // is_none tells the caller whether anything is chosen; a null list
                            // counts as none.
                            if (mChoosedTags != null) {
                                intent.putExtra("is_none", mChoosedTags.isEmpty());
                            } else {
                                intent.putExtra("is_none", true);
                            }
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            // Example: on tab 2 this sets tab 1, shows the list stored for tab 1
                            // and the breadcrumb stored at key 0, which is the path leading to
                            // that list.
                            mTagsSelector.setTabIndex(--currentIndex);
                            Map<Integer, String> tags = mTagsSelector.getTags();
                            mTagsSelector.setDataList(mTagTabMap.get(currentIndex));
                            mTagsSelector.setTagsText(tags.get(currentIndex - 1));
                            mTagsSelector.showTags(currentIndex);
                        }
                    }
                };
            }
            mToolbar.setNavigationOnClickListener(clickListener);
        }
    }

    public boolean showReturn() {
        return true;
    }

    public void setTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Subclasses may return a listener to replace the default back behaviour; null keeps the
     * default.
     */
    public View.OnClickListener getNavigationClick() {
        return null;
    }

    @Override
    public int getLayout() {
        return com.altavio.R.layout.activity_hierarchy_tag;
    }

    private void init() {

        mTagsSumMap = new HashMap<>();
        mTagTabMap = new HashMap<>();
        // -1 marks that no root was found; tab 0 then stays an empty list.
        int rootId = -1;

        mChoosedTags = getIntent().getParcelableArrayListExtra("choosedTags");
        mSearchHierarchyTagsResult = UserCache.THIS.getHierarchyTags();
        for (HierarchyTag tag : mSearchHierarchyTagsResult) {
            mTagsSumMap.put(tag.getId(), tag);
            if (tag.getType().equals("root")){
                rootId = tag.getId();
            }
        }

        if (rootId != -1) {
            // Only the root's direct children form the top level.
            mTagsListId = mTagsSumMap.get(rootId).getChild_list();
        }

        mHierarchyTagList = new ArrayList<>();
        if (mTagsListId != null) {
            for (int i : mTagsListId) {
                mHierarchyTagList.add(mTagsSumMap.get(i));
            }
        }

        // Tab 0 is stored even when empty so the back arrow can always look it up.
        mTagTabMap.put(0, mHierarchyTagList);

        releaseList();

        mTagsSelector = (HierarchyTagView) findViewById(com.altavio.R.id.hierarchyTag);
        // The selector gets the same list instance that addChooseTag appends to, so it can
        // highlight the incoming choices.
        mTagsSelector.setChooseTags(mChoosedTags);
        mTagsSelector.setDataList(mTagTabMap.get(0));

        mTagsSelector.setOnTagItemClickListener(new OnTagItemClickListener() {
            @Override
            public void itemClick(HierarchyTagView addressSelector, HierarchyTag tag, int tabPosition) {

                // The view calls this before it advances its own tabIndex, so tabPosition is still
                // the index of the tab that was clicked.
                mTagsListId = tag.getChild_list();
                if (mTagsListId.size() != 0) {
                    showTagsList(addressSelector, tabPosition);
                } else {

                    // Picking a leaf that is already chosen only shows a hint and keeps the screen
                    // open.
                    if (mChoosedTags != null) {
                        for (TagNode tagNode : mChoosedTags) {
                            if (tagNode.id == tag.getId()) {
                                showToast(getString(com.altavio.R.string.hint_tag_choosed));
                                return;
                            }
                        }
                    }

                    TagNode tagNode = new TagNode();
                    String finalTags;
                    // The label is the parent breadcrumb plus the leaf name; e.g. after opening
                    // "Sports" on tab 0, picking leaf "Football" on tab 1 gives "Sports ·
                    // Football".
                    if (tabPosition < 1) {
                        finalTags = tag.getName();
                    } else {
                        finalTags = addressSelector.getTags().get(tabPosition - 1) + " · " + tag.getName();
                    }
                    tagNode.id = tag.getId();
                    tagNode.name = finalTags;
                    ArrayList<TagNode> TagList = addChooseTag(tagNode);

                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("choosedTags", TagList);
                    intent.putExtra("is_none", TagList.isEmpty());
                    setResult(Activity.RESULT_OK, intent);
                    finish();

                }
            }
        });
    }

    /**
     * Creates the chosen list when the caller passed none, appends the node, and returns that list
     * for the result Intent.
     */
    private ArrayList<TagNode> addChooseTag(TagNode tagNode) {
        if (mChoosedTags == null) {
            mChoosedTags = new ArrayList<>();
        }

        mChoosedTags.add(tagNode);

        return mChoosedTags;
    }

    public int getHeadTitle() {
        return com.altavio.R.string.story_tag;
    }

    /**
     * Builds the children into a new ArrayList so lists already stored for earlier tabs stay
     * untouched, then stores and shows it as the next tab.
     */
    private void showTagsList(HierarchyTagView addressSelector, int tabPosition) {
        if (mTagsListId != null) {
            mHierarchyTagList = new ArrayList<>();
            for (int i : mTagsListId) {
                mHierarchyTagList.add(mTagsSumMap.get(i));
            }
        }

        mTagTabMap.put(tabPosition + 1, mHierarchyTagList);
        addressSelector.setDataList(mTagTabMap.get(tabPosition + 1));

        releaseList();
    }

    private void releaseList() {
        if (mTagsListId != null) {
            mTagsListId = null;
        }
    }
}
