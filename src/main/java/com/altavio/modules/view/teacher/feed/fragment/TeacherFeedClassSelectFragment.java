/*
 * Fragment that lists school classes for picking participants, with a search box and a row of
 * removable tags for the chosen classes. The chosen list is read once from ParticipantsDataControl
 * in onCreateView and then edited in place. A "participants.checked.class" event toggles a class
 * in it and rebuilds the tags. Deleting a tag removes that class and refreshes the list rows. A
 * "participants.clear.choosed" event for TYPE_CLASS_PARTICIPANTS empties the tag row. Each search
 * edit replaces the adapter data with ParticipantsDataControl.searchClass results and shows an
 * empty hint when nothing matches. EventBus stays registered from onCreateView until onDestroy.
 */
package com.altavio.modules.view.teacher.feed.fragment;

import android.graphics.Color;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.altavio.R;
import com.altavio.base.BaseSupportFragment;
import com.altavio.common.EventMessage;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.view.teacher.feed.adapter.TeacherClassParticipantsSelectAdapter;
import com.altavio.utils.StringUtils;
import com.altavio.utils.TextLayoutUtils;
import com.altavio.utils.UmengUtils;
import com.altavio.utils.participants.ParticipantsDataControl;
import com.altavio.views.TagView;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeacherFeedClassSelectFragment extends BaseSupportFragment implements TagView.OnTagDeleteListener{

    /**
     * Payload that "participants.clear.choosed" must carry for clearChoosed to act;
     * TeacherStudentParticipantsSelectAdapter posts it.
     */
    public static final int TYPE_CLASS_PARTICIPANTS = 0;
    /**
     * Per-instance flag, cleared by the first text change.
     */
    private boolean isFirstSearch = true;


    LinearLayoutManager mLayoutManager;
    @BindView(R.id.iv_delete_all)
    ImageView mIvDelete;

    @BindView(R.id.ll_tags_layout)
    LinearLayout mLlTagsLayout;

    @BindView(R.id.et_search)
    EditText mEtSearch;

    @BindView(R.id.rv)
    RecyclerView mRv;

    @BindView(R.id.tv_not_participants)
    TextView mTvNotParticipants;

    /**
     * Null until initRecylerview runs; notifyView checks for that.
     */
    TeacherClassParticipantsSelectAdapter mAdapter;
    private List<OrgClass> mChoosedClasses;
    /**
     * The data last pushed to the adapter, either the full class list or a search result.
     */
    private List<OrgClass> mSchoolClasses;

    public TeacherFeedClassSelectFragment() {
    }

    @Override
    public int getLayout() {
        return R.layout.teacher_feed_participants_select_layout;
    }

    public static TeacherFeedClassSelectFragment newInstance() {
        return new TeacherFeedClassSelectFragment();
    }

    @Override
    public void onCreateView(View containerView, Bundle savedInstanceState) {
        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // Must be assigned before initRecylerview, which builds the tags from this list.
        mChoosedClasses = ParticipantsDataControl.INSTANCE.getClassSelectedList();
        initRecylerview();
        refreshAdapter();

    }

    private void refreshAdapter(){
        // Observable.just reads getClassList on the calling thread right away. subscribeOn only
        // moves the emission, and the adapter update runs on the main thread.
        Observable.just(ParticipantsDataControl.INSTANCE.getClassList())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<OrgClass>>() {
                    @Override
                    public void accept(List<OrgClass> orgClasses) throws Exception {
                        mSchoolClasses = orgClasses;
                        mAdapter.setNewData(mSchoolClasses);
                    }
                });
    }

    private void initRecylerview() {
        // The tag row is shown or hidden once, from the ParticipantsDataControl flag.
        mLlTagsLayout.setVisibility(ParticipantsDataControl.INSTANCE.isShowTagView() ? View.VISIBLE : View.GONE);
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRv.setLayoutManager(mLayoutManager);
        mRv.setHasFixedSize(true);
        mRv.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(getActivity())
                        .color(Color.parseColor("#D9D9D9"))
                        .size(1)
                        .build()
        );

        // Starts empty; refreshAdapter fills it once the class list is emitted.
        mAdapter = new TeacherClassParticipantsSelectAdapter(getActivity(), new ArrayList<>());
        // Tags for classes chosen earlier are drawn before the adapter is attached.
        showchooedTagViewLayout();
        mAdapter.bindToRecyclerView(mRv);
        mTvNotParticipants.setText(getString(R.string.hint_search_class_empty));

    }

    /**
     * Both subscribers take EventMessage, and generic types are erased, so each one receives every
     * EventMessage and filters on action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void chooedClass(EventMessage<OrgClass> message) {
        if ("participants.checked.class".equals(message.action)) {
            OrgClass orgClass = message.data;
            if (orgClass != null) {
                // toggle: remove if already chosen, otherwise add
                boolean isAdd = true;
                // Classes are matched by id, not equals. For example, with chosen ids [4, 7], an
                // event for 7 removes it and stops, while an event for 9 is appended.
                Iterator<OrgClass> iterator = mChoosedClasses.iterator();
                while (iterator.hasNext()) {
                    OrgClass choosedClass = iterator.next();
                    if (choosedClass.id == orgClass.id) {
                        iterator.remove();
                        isAdd = false;
                        break;
                    }
                }
                if (isAdd) {
                    mChoosedClasses.add(orgClass);
                }
                // Rebuilds the whole tag row from the list, so the tags follow list order.
                showchooedTagViewLayout();
            }
        }
    }

    private void showchooedTagViewLayout() {
        mLlTagsLayout.removeAllViews();
        for (OrgClass orgClass : mChoosedClasses) {
            TagView tagView = getTagView(orgClass.name);
            // The id lets onTagViewDelete find the class that belongs to this tag.
            tagView.setUniqueId(orgClass.id);
            mLlTagsLayout.addView(tagView);
        }
        mLlTagsLayout.invalidate();
    }

    private TagView getTagView(String text) {
        TagView tagView = new TagView(getActivity()).setTagText(text);
        // Full width (-1, MATCH_PARENT) and wrap-content height (-2), with a 6dp end margin.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.setMarginEnd(TextLayoutUtils.dp2px(getActivity(), 6));
        tagView.setLayoutParams(layoutParams);
        tagView.setOnTagDeleteListener(this);
        return tagView;
    }


    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onTagViewDelete(TagView tagView) {
        // Removes every class with the tag's id because there is no break. Only that one view is
        // dropped instead of rebuilding the row, and the adapter is notified so the row checkboxes
        // redraw.
        Iterator<OrgClass> iterator = mChoosedClasses.iterator();
        while (iterator.hasNext()) {
            OrgClass classes = iterator.next();
            if (classes.id == tagView.getUniqueId())
                iterator.remove();
        }
        mLlTagsLayout.removeView(tagView);
        mLlTagsLayout.invalidate();
        mAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.iv_delete_all)
    public void onViewClicked() {
        // Acts only when there is search text. setText("") triggers searchTextChanged with empty
        // text, and the full list is then assigned again explicitly.
        if (StringUtils.isNotEmpty(mEtSearch.getText().toString().trim())) {
            mEtSearch.setText("");
            mSchoolClasses = ParticipantsDataControl.INSTANCE.getClassList();
            mAdapter.setNewData(mSchoolClasses);
        }
    }

    @OnTextChanged(value = R.id.et_search, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void searchTextChanged(Editable editable) {
        // The delete icon is visible only for non-blank text.
        if (StringUtils.isNotEmpty(editable.toString().trim())) {
            mIvDelete.setVisibility(View.VISIBLE);
        } else {
            mIvDelete.setVisibility(View.GONE);
        }
        // The text is trimmed, so surrounding spaces do not change the search; a null result is
        // handled below.
        mSchoolClasses = ParticipantsDataControl.INSTANCE.searchClass(editable.toString().trim());
        mAdapter.setNewData(mSchoolClasses);
        // A null or empty result hides the list and shows the "no class" hint.
        if (mSchoolClasses == null || mSchoolClasses.isEmpty()) {
            mTvNotParticipants.setVisibility(View.VISIBLE);
            mRv.setVisibility(View.GONE);
        } else {
            mTvNotParticipants.setVisibility(View.GONE);
            mRv.setVisibility(View.VISIBLE);
        }
        // only the first search of this screen is tracked
        if(isFirstSearch){
            isFirstSearch = false;
            int source = ParticipantsDataControl.INSTANCE.getSource();
            // Only sources 1 and 3 log an event; for any other source the flag is still cleared
            // with nothing logged.
            switch (source){
                case 1:
                    UmengUtils.umengPoint(getContext(),"teacher_feed_search_class");
                    break;
                case 3:
                    UmengUtils.umengPoint(getContext(),"teacher_student_story_search_class");
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void clearChoosed(EventMessage<Integer> message) {
        if ("participants.clear.choosed".equals(message.action)) {
            if (message.data == TYPE_CLASS_PARTICIPANTS) {
                mLlTagsLayout.removeAllViews();
                mLlTagsLayout.invalidate();
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reloads the full class list, dropping any search filter. Before the view exists only the
     * list is read; onCreateView loads it into the adapter later.
     */
    public void notifyView(){
        // The search text is cleared only once the adapter exists.
        if(mAdapter != null && StringUtils.isNotEmpty(mEtSearch.getText().toString().trim())){
            mEtSearch.setText("");
        }
        // Read even before the view exists, so mSchoolClasses is current when the fragment is
        // shown later.
        mSchoolClasses = ParticipantsDataControl.INSTANCE.getClassList();
        if(mAdapter != null){
            mAdapter.setNewData(mSchoolClasses);
            mAdapter.notifyDataSetChanged();
            // The list is forced visible, hiding an empty hint a search may have left.
            mTvNotParticipants.setVisibility(View.GONE);
            mRv.setVisibility(View.VISIBLE);
        } else if (mRv != null) {
            // Reached when views are bound but no adapter has been set; it builds one that already
            // holds the list.
            mAdapter = new TeacherClassParticipantsSelectAdapter(getActivity(), mSchoolClasses);
            showchooedTagViewLayout();
            mAdapter.bindToRecyclerView(mRv);

        }
    }
}
