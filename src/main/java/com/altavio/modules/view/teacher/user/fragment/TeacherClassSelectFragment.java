/*
 * Shows the organisation's classes in a list so a teacher can pick some, with a row of removable
 * tags for the picks, a search box and a select-all toggle. The class data and the current
 * selection are read from ParticipantsDataControl.INSTANCE. loadData fetches the full list off the
 * main thread, and typing in the search box swaps in filtered results. Selection events with
 * action participants.checked.class toggle entries in mChosenClasses. After each selection change
 * the tag row is rebuilt and the select-all label is recomputed. The fragment listens on EventBus
 * from view creation until onDestroy.
 */
package com.altavio.modules.view.teacher.user.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.altavio.R;
import com.altavio.base.BaseLoadDataSupportFragment;
import com.altavio.common.EventMessage;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.view.teacher.user.adapter.TeacherClassParticipantsSelectAdapter;
import com.altavio.utils.StringUtils;
import com.altavio.utils.TextLayoutUtils;
import com.altavio.utils.participants.ParticipantsDataControl;
import com.altavio.utils.statistic.StatisticHelper;
import com.altavio.views.TagView;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 选择班级
 */
public class TeacherClassSelectFragment extends BaseLoadDataSupportFragment implements TagView.OnTagDeleteListener {
    /**
     * Value of the EventMessage data that makes clearChosen act on this class list.
     */
    public static final int TYPE_CLASS_PARTICIPANTS = 0;

    @BindView(R.id.ll_tags_layout)
    LinearLayout mLlTagsLayout;
    @BindView(R.id.et_search)
    EditText mEtSearch;
    @BindView(R.id.rv)
    RecyclerView mRv;
    @BindView(R.id.tv_not_participants)
    TextView mTvNotParticipants;
    @BindView(R.id.iv_delete_all)
    ImageView mIvDelete;
    @BindView(com.melsadex.santu.R.id.selectAllText)
    TextView mSelectAllText;

    TeacherClassParticipantsSelectAdapter mAdapter;
    LinearLayoutManager mLayoutManager;
    /**
     * Classes currently shown in the list: the full list after loading or clearing the search,
     * otherwise the latest search result.
     */
    private List<OrgClass> mSchoolClasses;
    /**
     * Taken once from getCurrentSelectClassList at view creation; the event and tag handlers edit
     * this reference, while the select-all toggle edits whatever list the getter returns at click
     * time.
     */
    private List<OrgClass> mChosenClasses;
    /**
     * Makes the search statistic fire once per fragment instance.
     */
    private boolean isFirstSearch = true;
    public TeacherClassSelectFragment() {
    }

    public static TeacherClassSelectFragment newInstance() {
        return new TeacherClassSelectFragment();
    }

    @Override
    public int getLayout() {
        return R.layout.teacher_feed_participants_select_layout;
    }

    @Override
    public void onCreateView(View view, Bundle savedInstanceState) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Read before showChosenTagViewLayout, which iterates this list and so needs it non-null.
        mChosenClasses = ParticipantsDataControl.INSTANCE.getCurrentSelectClassList();
        showSelectAllTextView(true);
        showChosenTagViewLayout();
        // Creates mAdapter, which refreshAdapter and the click listener dereference, so this runs
        // before either can be triggered.
        initRecyclerView();
        listener();
        onVisible();
    }

    @Override
    public void loadData() {
        refreshAdapter();
    }

    public void refreshAdapter() {
        // The emitter calls getClassList on the io thread; the result is applied on the main
        // thread because it updates views.
        Observable<List<OrgClass>> observable = Observable.create(new ObservableOnSubscribe<List<OrgClass>>() {
            @Override
            public void subscribe(ObservableEmitter<List<OrgClass>> e) throws Exception {
                e.onNext(ParticipantsDataControl.INSTANCE.getClassList());
                e.onComplete();
            }
        });

        observable.subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new Consumer<List<OrgClass>>() {
                      @Override
                      public void accept(List<OrgClass> classRoomList) throws Exception {
                          mSchoolClasses = classRoomList;
                          mAdapter.setNewData(mSchoolClasses);
                          showTvNotParticipants(mSchoolClasses);
                          // The label reads "select all" while the selection is incomplete and
                          // "unselect all" once it is complete.
                          showSelectAllState(!isAllSelected());
                      }
                  });
    }

    private void initRecyclerView() {
        // The tag row appears only when the data control allows tags and at least one class is
        // chosen; showChosenTagViewLayout applies the same rule again.
        mLlTagsLayout.setVisibility(ParticipantsDataControl.INSTANCE.isShowTagView() && (mChosenClasses != null && !mChosenClasses.isEmpty()) ? View.VISIBLE : View.GONE);
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRv.setLayoutManager(mLayoutManager);
        mRv.setHasFixedSize(true);
        mRv.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).color(Color.parseColor("#D9D9D9")).size(1).build());
        // Starts empty; loadData fills it.
        mAdapter = new TeacherClassParticipantsSelectAdapter(getActivity(), new ArrayList<OrgClass>());
        mAdapter.bindToRecyclerView(mRv);
        mTvNotParticipants.setText(getString(R.string.hint_search_class_empty));
    }

    private void listener() {
        mSelectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured before the selection changes, so it decides both the direction of the
                // toggle and the new label.
                Boolean isAllSelected = isAllSelected();
                if (isAllSelected) {
                    StatisticHelper.Companion.getInstance().statisticCountEvent(this, "selectPerson_cancelSelectAll");
                } else {
                    StatisticHelper.Companion.getInstance().statisticCountEvent(this, "selectPerson_selectAll");
                }
                // Clearing first means select-all replaces the selection with every class from
                // getClassList instead of appending duplicates, and deselect leaves it empty.
                ParticipantsDataControl.INSTANCE.getCurrentSelectClassList().clear();
                if (!isAllSelected) {
                    ParticipantsDataControl.INSTANCE.getCurrentSelectClassList().addAll(ParticipantsDataControl.INSTANCE.getClassList());
                }
                // Example: 4 of 4 selected, so isAllSelected is true, the list is cleared and the
                // label goes back to "select all".
                showSelectAllState(isAllSelected);
                showChosenTagViewLayout();
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Toggles one class in the selection; other actions and null data are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void chosenClass(EventMessage<OrgClass> message) {
        if (!"participants.checked.class".equals(message.action)) {
            return;
        }
        OrgClass data = message.data;
        if (data == null) {
            return;
        }

        boolean isAdd = true;
        // Matches by id, not by reference. Example: chosen ids [3, 5]; an event for id 5 removes
        // it, leaving [3]; an event for id 7 appends it, giving [3, 7].
        for (Iterator<OrgClass> iterator = mChosenClasses.iterator(); iterator.hasNext(); ) {
            OrgClass e = iterator.next();
            if (e.id == data.id) {
                iterator.remove();
                isAdd = false;
                break;
            }
        }
        if (isAdd) {
            mChosenClasses.add(data);
        }
        showSelectAllState(!isAllSelected());
        showChosenTagViewLayout();
    }

    /**
     * Compares counts only, not ids: true when the selection has as many entries as
     * getCurrentDataMaxSize reports.
     */
    private Boolean isAllSelected() {
        return ParticipantsDataControl.INSTANCE.getCurrentDataMaxSize() == ParticipantsDataControl.INSTANCE.getCurrentSelectClassList().size();
    }

    private void showChosenTagViewLayout() {
        // Rebuilds every tag from scratch, so tag order always follows mChosenClasses.
        mLlTagsLayout.removeAllViews();
        for (OrgClass orgClass : mChosenClasses) {
            // The class id is stored on the tag so onTagViewDelete can find the matching entry.
            TagView tagView = getTagView(orgClass.name).setUniqueId(orgClass.id);
            mLlTagsLayout.addView(tagView);
        }
        mLlTagsLayout.invalidate();
        mLlTagsLayout.setVisibility(ParticipantsDataControl.INSTANCE.isShowTagView() && (mChosenClasses != null && !mChosenClasses.isEmpty()) ? View.VISIBLE : View.GONE);
    }


    private TagView getTagView(String text) {
        TagView tagView = (new TagView(getActivity()).setTagText(text));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 6 dp end margin, converted to pixels for the screen density.
        layoutParams.setMarginEnd(TextLayoutUtils.dp2px(getActivity(), 6.0F));
        tagView.setLayoutParams(layoutParams);
        tagView.setOnTagDeleteListener(this);
        return tagView;
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onTagViewDelete(TagView view) {
        // Removes every entry carrying the tag's id, not only the first.
        Iterator<OrgClass> it = mChosenClasses.iterator();
        while (it.hasNext()) {
            OrgClass next = it.next();
            if (next.id == view.getUniqueId()) {
                it.remove();
            }
        }
        // The label is set to "select all" unconditionally, without calling isAllSelected.
        showSelectAllState(true);
        mLlTagsLayout.removeView(view);
        mLlTagsLayout.invalidate();
        // Redraws the rows so the list reflects the shortened selection.
        mAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.iv_delete_all)
    public void onViewClicked() {
        // Acts only when the box holds non-blank text; setText("") already triggers
        // searchTextChanged with empty text, and the full list is then set again here.
        if (StringUtils.isNotEmpty(mEtSearch.getText().toString().trim())) {
            mEtSearch.setText("");
            mSchoolClasses = ParticipantsDataControl.INSTANCE.getClassList();
            mAdapter.setNewData(mSchoolClasses);
        }
    }

    /**
     * Runs after each edit of the search box. Blank text shows the select-all control and hides
     * the clear icon, and non-blank text does the opposite; the search itself runs on the trimmed
     * text every time, including blank text.
     */
    void searchTextChanged(Editable s) {
        if (StringUtils.isNotEmpty(s.toString().trim())) {
            showSelectAllTextView(false);
            mIvDelete.setVisibility(View.VISIBLE);
        } else {
            showSelectAllTextView(true);
            mIvDelete.setVisibility(View.GONE);
        }
        //进行搜索
        mSchoolClasses = ParticipantsDataControl.INSTANCE.searchClass(s.toString().trim());
        mAdapter.setNewData(mSchoolClasses);
        showTvNotParticipants(mSchoolClasses);
        if (isFirstSearch) {
            isFirstSearch = false;
            StatisticHelper.Companion.getInstance().statisticCountEvent(this, "selectPerson_search");
        }
    }

    /**
     * A null or empty list hides the RecyclerView and shows the hint text set in initRecyclerView.
     */
    private void showTvNotParticipants(List<OrgClass> schoolClasses) {
        if (schoolClasses == null || schoolClasses.isEmpty()) {
            mTvNotParticipants.setVisibility(View.VISIBLE);
            mRv.setVisibility(View.GONE);
        } else {
            mTvNotParticipants.setVisibility(View.GONE);
            mRv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When isMultiple is false, select-all stays hidden whatever visible says.
     */
    private void showSelectAllTextView(Boolean visible) {
        if (ParticipantsDataControl.INSTANCE.isMultiple()) {
            mSelectAllText.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            mSelectAllText.setVisibility(View.GONE);
        }
    }

    /**
     * Callers pass the negation of isAllSelected, so true means the selection is incomplete.
     */
    public void showSelectAllState(Boolean status) {
        if (status) {
            mSelectAllText.setText(getActivity().getString(R.string.select_all));
        } else {
            mSelectAllText.setText(getActivity().getString(R.string.un_select_all));
        }
    }

    /**
     * For data TYPE_CLASS_PARTICIPANTS this empties the tag row and redraws the list, but leaves
     * mChosenClasses unchanged. message.data must be non-null, since the switch unboxes the
     * Integer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void clearChosen(EventMessage<Integer> message) {
        if (!"participants.clear.choosed".equals(message.action)) {
            return;
        }
        switch (message.data) {
            case TYPE_CLASS_PARTICIPANTS:
                mLlTagsLayout.removeAllViews();
                mLlTagsLayout.invalidate();
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Reloads the full class list; if the adapter does not exist yet, it builds and binds one and
     * also draws the tag row.
     */
    public void notifyView() {
        mSchoolClasses = ParticipantsDataControl.INSTANCE.getClassList();
        if (mAdapter != null) {
            mAdapter.setNewData(mSchoolClasses);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = new TeacherClassParticipantsSelectAdapter(getActivity(), mSchoolClasses);
            showChosenTagViewLayout();
            mAdapter.bindToRecyclerView(mRv);
        }
    }
}
