/*
 * Lets the user pick up to eight story tags from four sources: recommended tags, their own custom
 * tags, recently used tags, and a server name search. Every source funnels into addTag, which
 * keeps mChoosedTags and the chosen-tags layout in step and rejects duplicates and overflow.
 * Recommended tags come from UserCache and are fetched once, by build role, when that cache is
 * empty. Custom tags are read from TagCache and written back to it in onPause. Finishing returns
 * the chosen tags through the result intent and RxRecordUtils, and records them as recent tags.
 */
package com.altavio.modules.view.common.tag.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.altavio.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.modules.cache.TagCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.pojo.Tag;
import com.altavio.modules.service.TagService;
import com.altavio.modules.service.TimelineService;
import com.altavio.modules.view.common.newrecord.utils.RxRecordUtils;
import com.altavio.modules.view.common.tag.RecentStoryTagsHelper;
import com.altavio.modules.view.common.tag.adapter.TagChooseAdapter;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.StringUtils;
import com.altavio.utils.ViewUtils;
import com.altavio.utils.statistic.StatisticHelper;
import com.altavio.views.tagview.TagContainerLayout;
import com.altavio.views.tagview.TagView;
import com.orhanobut.logger.Logger;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.validation.METValidator;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ChooseTagActivity extends BaseHeadActivity {
    /**
     * Views bound from the layout; they are usable only after the base class has bound them, which
     * is assumed to happen before onCreateView runs.
     */
    @BindView(R.id.hint_choosed_tag) TextView mChoosedTagHint;
    @BindView(R.id.choosed_tags) TagContainerLayout mChoosedTagsGroup;
    @BindView(R.id.no_tags_hint) TextView mNoTagChoosedHint;
    @BindView(R.id.recommend_tags) TagContainerLayout mRecommendTagsGroup;
    @BindView(R.id.custom_tags) TagContainerLayout mCustomTagsGroup;
    @BindView(R.id.recent_tags) TagContainerLayout mRecentTagsGroup;
    @BindView(R.id.lv_tag_search_result) ListView mSearchTagResultListView;
    @BindView(R.id.sl_search_tag) ScrollView mSlSearchTags;
    @BindView(R.id.tv_add_tag_manual) TextView mAddTagManual;
    @BindView(R.id.sl_tags) ScrollView mSlTags;
    @BindView(R.id.recent_tags_layout) LinearLayout mRecentTagsLayout;


    /**
     * Chosen tags in the order they were added; addTag keeps them unique by text and caps them at
     * MAX_TAGS. The on-screen mChoosedTagsGroup mirrors this list position by position.
     */
    List<TagView>   mChoosedTags            = new ArrayList<>();
    List<TagView>   mRecommendTags          = new ArrayList<>();
    List<TagView>   mSearchTagsResult       = new ArrayList<>();
    /**
     * Index 0 is always the "create custom" entry added first by initCustomTagData; the user's
     * saved custom tags follow it.
     */
    List<TagView>   mCustomTags             = new ArrayList<>();
    /**
     * The user's custom tags as Tag objects holding only a name; onPause writes this list to
     * TagCache.
     */
    List<Tag>       mLetuCustomTags         = new ArrayList<>();
    List<TagView>   mRecentTags             = new ArrayList<>();

    /**
     * Position of the "create custom" entry inside mCustomTagsGroup, because initCustomTagData
     * adds it before any saved tag.
     */
    private static final int CUSTOME_TAG_ID     = 0;
    private static final int MAX_TAGS           = 8;
    /**
     * Taken from the "subscribe_id" extra, 0 when absent; finishChooseTag uses it to route the
     * chosen tags through RxRecordUtils.
     */
    private int mSubscribeId    =   0;

    SearchView        mSearchView;
    MenuItem          menuSearch, menuFinish;
    /**
     * Created fresh each time showCustomTagDialog runs and read later by that dialog's
     * positive-button callback.
     */
    MaterialEditText  mCustomeTagInput;
    TagChooseAdapter  mTagAdapter;
    View              mPositiveAction;

    RecentStoryTagsHelper   mRecentTagsHelper   =   new RecentStoryTagsHelper();
    /**
     * Reads the subscription id, then starts the recommended-tag fetch before building the views.
     * initData only contacts the server when UserCache holds no story tags.
     */
    @Override
    public void onCreateView (Bundle savedInstanceState, Toolbar toolbar) {
        toolbar.setNavigationIcon(R.mipmap.icon_return);
        mSubscribeId    =   getIntent().getIntExtra("subscribe_id", 0);
        initData();
        initView();
    }


    /**
     * Fetches the role's recommended tags only when UserCache has none. On success, it caches them
     * and rebuilds the recommended group. On failure, it clears the cached tags so the next visit
     * tries again. Builds that are neither parent nor teacher fetch nothing.
     */
    private void initData() {
        if (UserCache.THIS.getStoryTags() == null) {

            if (LetuUtils.isCurrentBuildRoleParent()) {
                TimelineService.THIS.getParentTags().subscribe(
                        new DataCallback<List<Tag>>() {
                            @Override
                            public void successful(List<Tag> res, Response response) {
                                UserCache.THIS.updateStoryTags(res);
                                initRecommendTagData();
                                initRecommendTagsGroupView();
                            }

                            @Override
                            public void failed(String error, Call<List<Tag>> call) {

                                UserCache.THIS.clearStoryTags();
                            }
                        });
            }
            else if (LetuUtils.isCurrentBuildRoleTeacher()) {
                TimelineService.THIS.getTeacherTags().subscribe(
                        new DataCallback<List<Tag>>() {
                            @Override
                            public void successful(List<Tag> res, Response response) {
                                UserCache.THIS.updateStoryTags(res);
                                initRecommendTagData();
                                initRecommendTagsGroupView();
                            }

                            @Override
                            public void failed(String error, Call<List<Tag>> call) {
                                UserCache.THIS.clearStoryTags();
                            }
                        });
            }
        }
    }

    /**
     * The order matters. Chosen tags are restored before the hint is toggled, so the hint reflects
     * them, and custom tag data must exist before the custom group is filled so that position 0 is
     * the create entry.
     */
    private void initView() {
        initChoosedTagData();
        toggleChooseTagHint();
        initRecommendTagData();
        initCustomTagData();
        initRecentTagData();
        initRecommendTagsGroupView();
        initRecentTagsGroupView();
        for (TagView tagView : mCustomTags) {
            mCustomTagsGroup.addTag(tagView.getText());
        }
        // Colours position 0 green so the create-custom entry stands apart from the saved custom
        // tags.
        TagView tagView = mCustomTagsGroup.getTagView(CUSTOME_TAG_ID);

        tagView.setTagTextColor(Color.parseColor("#53a833"));
        tagView.setTagBorderColor(Color.parseColor("#53a833"));

        mCustomTagsGroup.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                Logger.e(position + "");
                // Position 0 opens the dialog for a new custom tag. Any other position chooses
                // that custom tag by building a new TagView from its text.
                if (position == CUSTOME_TAG_ID) {
                    StatisticHelper.Companion.getInstance().statisticCountEvent(ChooseTagActivity.this,"tagCustom_add");
                    showCustomTagDialog();
                }
                else {
                    StatisticHelper.Companion.getInstance().statisticCountEvent(ChooseTagActivity.this,"tagCustom_click");
                    TagView tagView = new TagView(ChooseTagActivity.this, text);
                    addTag(tagView);
                }
            }

            @Override
            public void onTagLongClick(int position, String text) {

            }

            @Override
            public void onTagCrossClick(int position) {

            }
        });

        mChoosedTagsGroup.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {

            }

            @Override
            public void onTagLongClick(int position, String text) {

            }

            @Override
            public void onTagCrossClick(int position) {
                // The cross index in the layout equals the index in mChoosedTags, because both are
                // appended together in addTag.
                deleteTag(mChoosedTagsGroup.getTagView(position), position);
            }
        });

        mTagAdapter = new TagChooseAdapter(this, mSearchTagsResult);
        mSearchTagResultListView.setAdapter(mTagAdapter);

    }

    /**
     * Clears the group before refilling it, because the fetch callback in initData can call this
     * again after initView has already filled it once.
     */
    private void initRecommendTagsGroupView() {
        mRecommendTagsGroup.removeAllTags();
        for (TagView tagView : mRecommendTags) {
            mRecommendTagsGroup.addTag(tagView.getText());
        }

        mRecommendTagsGroup.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                StatisticHelper.Companion.getInstance().statisticCountEvent(ChooseTagActivity.this,"tagRecommend_click");
                // Passes the group's own TagView to addTag, so the chosen list holds that view
                // object rather than a copy.
                addTag(mRecommendTagsGroup.getTagView(position));
            }

            @Override
            public void onTagLongClick(int position, String text) {

            }

            @Override
            public void onTagCrossClick(int position) {

            }
        });
    }

    private void initRecentTagsGroupView() {
        mRecentTagsGroup.removeAllTags();
        // With no recent tags, the whole recent section is hidden; nothing here makes it visible
        // again.
        if (mRecentTags.isEmpty()) {
            mRecentTagsLayout.setVisibility(View.GONE);
        }
        for (TagView tagView : mRecentTags) {
            mRecentTagsGroup.addTag(tagView.getText());
        }

        mRecentTagsGroup.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                addTag(mRecentTagsGroup.getTagView(position));
            }

            @Override
            public void onTagLongClick(int position, String text) {

            }

            @Override
            public void onTagCrossClick(int position) {

            }
        });
    }

    /**
     * Builds mCustomTags with the create entry first, followed by one entry per saved custom tag
     * from TagCache. Each saved tag is also mirrored into mLetuCustomTags.
     */
    private void initCustomTagData() {
        List<String> tagNames = new ArrayList<>();
        TagView createCustom = new TagView(this, getString(R.string.hint_custom));
        mCustomTags.add(createCustom);

        if (TagCache.INSTANCE.getStoryCustomTags() != null) {
            for (Tag tag : TagCache.INSTANCE.getStoryCustomTags()) {
                tagNames.add(tag.getName());
            }
        }

        for (String text : tagNames) {
            TagView tagView = new TagView(this, text);
            tagView.setCrossLineWidth(16);
            mCustomTags.add(tagView);
            mLetuCustomTags.add(cTag2LetuTag(tagView));
        }

    }
    private void initChoosedTagData() {
        // Tags already chosen by the caller arrive in the "choosedTags" extra. They go through
        // addTag, so duplicates and anything past MAX_TAGS are dropped with a toast.
        ArrayList<Tag> choosedTags = getIntent().getParcelableArrayListExtra("choosedTags");
        if (choosedTags != null) {
            for (Tag tag : choosedTags) {
                TagView tagView = new TagView(this, tag.getName());
                addTag(tagView);
            }
        }
    }
    /**
     * Appends one TagView per cached story tag. It does not clear mRecommendTags first, so every
     * call adds the cached tags again.
     */
    private void initRecommendTagData() {
        List<String>   tagNames =   new ArrayList<>();

        if (UserCache.THIS.getStoryTags() != null) {
            for (Tag tag : UserCache.THIS.getStoryTags()) {
                tagNames.add(tag.getName());
            }
        }

        for (String text : tagNames) {
            TagView tagView = new TagView(this, text);
            tagView.setCrossLineWidth(16);
            mRecommendTags.add(tagView);
        }

    }
    private void initRecentTagData() {
        List<String>   tagNames =   new ArrayList<>();

        // Recent tag names come from RecentStoryTagsHelper, which finishChooseTag fills and saves.
        if (mRecentTagsHelper.getTags() != null) {
            for (String text : mRecentTagsHelper.getTags()) {
                tagNames.add(text);
            }
        }

        for (String text : tagNames) {
            TagView tagView = new TagView(this, text);
            tagView.setCrossLineWidth(16);
            mRecentTags.add(tagView);
        }

    }

    /**
     * The limit is checked before the duplicate test. With eight tags already chosen, even a
     * duplicate gets the max-tags toast rather than the already-chosen one.
     */
    private void addTag(TagView tagView) {
        if (mChoosedTags.size() >= MAX_TAGS) {
            showToast(getString(R.string.hint_max_tag));
            return;
        }
        // Tags are compared by exact text, so names that differ only in case or in spaces both
        // count as separate tags.
        boolean choosed =   false;
        for (TagView tag : mChoosedTags) {
            if (tagView.getText().equals(tag.getText())) {
               choosed  =   true;
                break;
            }
        }
        if (choosed) {
            showToast(getString(R.string.hint_tag_choosed));
            return;
        }
        mChoosedTags.add(tagView);
        mChoosedTagsGroup.addTag(tagView.getText());
        toggleChooseTagHint();
    }

    /**
     * Removes the first list entry whose text matches; addTag keeps texts unique, so exactly one
     * entry goes. The layout entry is then removed by its position.
     */
    private void deleteTag(TagView tagView, int position) {
        for (TagView tag: mChoosedTags) {
            if (tagView.getText().equals(tag.getText())) {
                mChoosedTags.remove(tag);
                break;
            }
        }
        mChoosedTagsGroup.removeTag(position);
        toggleChooseTagHint();
    }


    private void showCustomTagDialog() {

       // autoDismiss(false) lets the positive callback keep the dialog open when validation fails;
       // each button dismisses it explicitly.
       MaterialDialog customDialog = new MaterialDialog.Builder(this)
                .title(R.string.hint_custom_tag)
                .customView(R.layout.tag_custom_edittext, true)
                .positiveText(R.string.ok)
                .positiveColorRes(R.color.baseColor)
                .negativeText(R.string.cancel)
                .negativeColorRes(R.color.common_gray)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        //hide soft input
                        InputMethodManager imm  =   (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Uses the search view's window token to hide the keyboard.
                        imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
                        // validate() runs both validators added below. If either fails, the
                        // callback returns early and the dialog stays open.
                        if (!mCustomeTagInput.validate()) {
                            return;
                        }

                            // The untrimmed input is used. Validation trims only to measure
                            // length, so "  a  " is accepted and stored with its spaces.
                            TagView tagView = new TagView(ChooseTagActivity.this, mCustomeTagInput.getText().toString());
                            addTag(tagView);
                            // The tag is chosen first and only then saved as a custom tag. A name
                            // that already exists as a custom tag is still chosen, but the
                            // duplicate toast appears.
                            addCustomTag(mCustomeTagInput.getText().toString());



                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .autoDismiss(false)
                .build();
        // Both lookups need the built dialog, so they happen after build() and before show().
        mPositiveAction = customDialog.getActionButton(DialogAction.POSITIVE);
        mCustomeTagInput    =   (MaterialEditText)customDialog.getCustomView().findViewById(R.id.tag_input);
        mCustomeTagInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The OK button is enabled only while the trimmed text is non-empty; for example,
                // "   " leaves it disabled.
                mPositiveAction.setEnabled(s.toString().trim().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mCustomeTagInput.addValidator(new METValidator(getString(R.string.hint_tag_not_empty)) {
            @Override
            public boolean isValid(@NonNull CharSequence text, boolean isEmpty) {
                return !isEmpty;

            }
        });
        // The limit is measured after trimming. Sixty-four letters plus surrounding spaces passes;
        // sixty-five letters fails.
        mCustomeTagInput.addValidator(new METValidator(getString(R.string.hint_tag_max_64_chars)) {
            @Override
            public boolean isValid(@NonNull CharSequence text, boolean isEmpty) {
                return text.toString().trim().length() <= 64;
            }

        });

        customDialog.show();
        // Runs after show() so that the OK button starts disabled for the empty field.
        mPositiveAction.setEnabled(false);
    }

    /**
     * Checks the name against every entry in mCustomTags, including the create entry at index 0.
     * If new, it appends the name to the list, the layout and mLetuCustomTags together, keeping
     * their positions aligned.
     */
    private void addCustomTag(String tag) {
        TagView tagView =   new TagView(ChooseTagActivity.this, tag);
        boolean choosed =   false;
        for (TagView tagView1 : mCustomTags) {

            if (tagView.getText().equals(tagView1.getText())) {
                choosed =   true;
                break;
            }

        }
        if (choosed) {
            showToast(getString(R.string.custom_tag_already_exists));
            return;
        }

        tagView.setCrossLineWidth(16);
        mCustomTags.add(tagView);
        mCustomTagsGroup.addTag(tagView.getText());
        mLetuCustomTags.add(cTag2LetuTag(tagView));

    }

    /**
     * Builds a Tag holding only the name; the id is left at whatever Tag's constructor sets.
     */
    private Tag cTag2LetuTag(TagView tagView) {
        Tag tag =   new Tag();
        tag.setName(tagView.getText());
        return tag;
    }

    /**
     * Shows the empty hint or the chosen-tags heading, never both; addTag, deleteTag and initView
     * call it after each change.
     */
    private void toggleChooseTagHint() {
        if (mChoosedTags == null || mChoosedTags.isEmpty()) {
            mNoTagChoosedHint.setVisibility(View.VISIBLE);
            mChoosedTagHint.setVisibility(View.GONE);
        }
        else {
            mNoTagChoosedHint.setVisibility(View.GONE);
            mChoosedTagHint.setVisibility(View.VISIBLE);
        }
    }

    private void showSearchTagContainer(boolean visible) {
        if (visible) {
            mSlSearchTags.setVisibility(View.VISIBLE);
        }
        else {
            mSlSearchTags.setVisibility(View.GONE);
        }
    }

    /**
     * The label is formatted from the story_tag_add_manual string with the typed name, so tapping
     * it adds exactly that text.
     */
    private void showManualAddTagButton(boolean visible, String name) {
        String  text    =   getResources().getString(R.string.story_tag_add_manual);
        mAddTagManual.setText(String.format(text, name));
        if (visible) {
            mAddTagManual.setVisibility(View.VISIBLE);
        }
        else {
            mAddTagManual.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the result three ways: an "is_none" flag, a "choosedTags" list, and an RxRecordUtils
     * event keyed by mSubscribeId. The same tags are also queued as recent tags and saved before
     * the activity finishes.
     */
    private void finishChooseTag() {
        Intent  intent  =   new Intent();
        intent.putExtra("is_none", mChoosedTags.isEmpty());
        ArrayList<Tag>  tags    =   new ArrayList<>();
        for (TagView tag: mChoosedTags) {
            Tag  lTag   =   new Tag();
            // The id comes from the TagView; only views built in searchTagByName have a server tag
            // id set on them.
            lTag.setId(tag.getId());
            lTag.setName(tag.getText());
            tags.add(lTag);
            mRecentTagsHelper.enqueue(tag.getText());
        }
        mRecentTagsHelper.saveTags();
        intent.putParcelableArrayListExtra("choosedTags", tags);
        // Pushes the same list to subscribers under mSubscribeId, so listeners get the tags
        // without reading the activity result.
        RxRecordUtils.getInstance().onNext(mSubscribeId, tags);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Inflates the search and finish actions, styles the search view for the toolbar, and wires
     * search input, expand and collapse, and the finish action.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);

        menuSearch  =   menu.findItem(R.id.action_search);
        menuFinish  =   menu.findItem(R.id.action_finish);
        mSearchView =   (SearchView)MenuItemCompat.getActionView(menuSearch);

        mSearchView.setLayoutMode(SearchView.LAYOUT_MODE_CLIP_BOUNDS);
        // Keeping the search field expanded inside its action view means the text box shows as
        // soon as the item expands.
        mSearchView.setIconifiedByDefault(false);

        TextView text   =   mSearchView.findViewById(R.id.search_src_text);
        text.setHintTextColor(Color.parseColor("#80FFFFFF"));
        text.setTextColor(Color.WHITE);

        mSearchView.setQueryHint(getString(R.string.hint_please_input_text_search));

       ImageView closeBtn   =   mSearchView.findViewById(R.id.search_close_btn);
        closeBtn.setImageResource(R.mipmap.icon_close);

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke starts a new search. Only a successful response whose query still
                // matches the current text clears and replaces the list.
                if (StringUtils.isEmpty(newText)) {
                    // Empty text hides the manual-add label and empties the result list without a
                    // server call.
                    showManualAddTagButton(false, "");
                    mSearchTagsResult.clear();
                    mTagAdapter.notifyDataSetChanged();
                }
                else {
                    // Every non-empty change offers the typed text as a manual tag and fires a new
                    // search.
                    showManualAddTagButton(true, newText);
                    searchTagByName(newText);
                }
                return false;
            }
        });

        // Expanding the search hides both toolbar actions and shows the result panel; collapsing
        // restores them. This is why tagClick and onAddTagManual collapse the view to return to
        // the tag screen.
        MenuItemCompat.setOnActionExpandListener(menuSearch, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                StatisticHelper.Companion.getInstance().statisticCountEvent(ChooseTagActivity.this,"tag_search");

                menuFinish.setVisible(false);
                menuSearch.setVisible(false);
                showSearchTagContainer(true);


                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                menuFinish.setVisible(true);
                menuSearch.setVisible(true);
                showSearchTagContainer(false);

                return true;
            }
        });

        getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

            // Only the finish action is handled, but true is returned for every item, so the
            // toolbar reports all clicks as handled.
            if (item.getItemId() == R.id.action_finish) {
               finishChooseTag();
            }


            return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Choosing a search result hides the keyboard and the result panel, adds the result, which
     * keeps its server id, and collapses the search view, which brings the toolbar actions back.
     */
    @OnItemClick(R.id.lv_tag_search_result)
    void tagClick(int position) {

        InputMethodManager  imm =   (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
        showSearchTagContainer(false);
        addTag(mSearchTagsResult.get(position));
        getToolbar().collapseActionView();
    }

    @OnClick(R.id.tv_add_tag_manual)
    void onAddTagManual() {
        InputMethodManager  imm =   (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
        showSearchTagContainer(false);
        // Adds the current query as a tag without a server id.
        addTag(new TagView(this, mSearchView.getQuery().toString()));
        getToolbar().collapseActionView();

    }
    /**
     * Sends one name search per call. Responses can arrive out of order, so each one is checked
     * against the live query before it is used.
     */
    private void searchTagByName(String name) {
        TagService.THIS.getTagByName(name)
                .subscribe(
                        new DataCallback<PagingResponse<Tag>>() {
                            @Override
                            public void successful(PagingResponse<Tag> res, Response response) {
                             // For example, typing "ab" then "abc" starts two searches. If the
                             // "ab" response arrives last, the query no longer equals "ab", so it
                             // is ignored.
                             if (mSearchView == null || !name.equals(mSearchView.getQuery().toString())) {
                                 return;
                             }
                             mSearchTagsResult.clear();
                             for (Tag tag : res.results) {
                                 TagView    tagView  =   new TagView(ChooseTagActivity.this, tag.getName());
                                 // Stores the server id on the view, so finishChooseTag can send
                                 // it back with the name.
                                 tagView.setId(tag.getId());
                                 mSearchTagsResult.add(tagView);
                             }

                             mTagAdapter.notifyDataSetChanged();
                             // Sets the list height to the measured height of all its rows, since
                             // the list sits inside a ScrollView.
                             int height = ViewUtils.getHeightOfListView(mSearchTagResultListView);
                             android.view.ViewGroup.LayoutParams params = mSearchTagResultListView.getLayoutParams();
                             params.height = height;
                            }

                            @Override
                            public void failed(String error, Call<PagingResponse<Tag>> call) {
                                showToast(error);
                            }
                        }
                );
    }

    /**
     * Saves the custom tags on an IO thread every time the activity pauses. Each emitted tag
     * writes the whole list again; with an empty list nothing is emitted, and TagCache is left
     * unchanged.
     */
    @Override
    protected void onPause() {
        super.onPause();

        Observable.fromIterable(mLetuCustomTags)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Tag>() {
                    @Override
                    public void accept(Tag tag) throws Exception {
                        TagCache.INSTANCE.updateStoryCustomTags((ArrayList)mLetuCustomTags);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Supplies the toolbar title resource to BaseHeadActivity.
     */
    @Override
    public int getHeadTitle() {
        return R.string.title_add_hashtags;
    }

    /**
     * Supplies the content layout resource that holds the views bound above.
     */
    @Override
    public int getLayout() {
        return R.layout.story_add_tag_layout;
    }


}
