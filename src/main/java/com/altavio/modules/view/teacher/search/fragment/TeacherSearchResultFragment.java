/*
 * Shows teacher-side search results in a pull-to-refresh list, with an optional header that
 * summarises matching tags and people. Refresh and load-more requests are passed to one of two
 * host-supplied listener interfaces, chosen by the paging type: page numbers or a position cursor.
 * The host then reports back through the view callbacks refreshComplete, loadMoreComplete,
 * showEmpty and stopLoad. Results build up in one TeacherSearch object that the adapter shares,
 * and notifyView rebuilds the header from it and redraws the list. An event-bus subscription
 * redraws the view when a user cache refresh is announced, and the empty-school states swap the
 * list for a separate placeholder view.
 */
package com.altavio.modules.view.teacher.search.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.altavio.R;
import com.altavio.base.BaseSupportFragment;
import com.altavio.common.EventMessage;
import com.altavio.constant.C;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.pojo.Tag;
import com.altavio.modules.pojo.org.School;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.pojo.search.teacher.TeacherSearch;
import com.altavio.modules.view.parent.search.ui.ParentSearchLoadMoreView;
import com.altavio.modules.view.teacher.school.ui.EmptySchoolView;
import com.altavio.modules.view.teacher.search.activity.TeacherSearchByTagActivity;
import com.altavio.modules.view.teacher.search.activity.TeacherSearchPersonActivity;
import com.altavio.modules.view.teacher.search.adapter.TeacherSearchResultAdapter;
import com.altavio.modules.view.teacher.search.ui.ITeacherSearchView;
import com.altavio.modules.view.teacher.student.activity.TeacherStudentDetailActivity;
import com.altavio.modules.view.teacher.user.activity.TeacherInfoActivity;
import com.altavio.utils.DensityUtil;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.StringUtils;
import com.altavio.utils.statistic.StatisticHelper;
import com.altavio.views.AutoNewLineLayout;
import com.altavio.views.EndOffsetItemDecoration;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeacherSearchResultFragment extends BaseSupportFragment implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener, ITeacherSearchView {
    @BindView(R.id.srl_refresh)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.lv_list)
    RecyclerView mRecycleView;
    @BindView(R.id.tv_empty_result)
    TextView mEmptyLayout;
    @BindView(R.id.empty_school)
    EmptySchoolView mEmptySchoolView;

    TeacherSearchResultAdapter mAdapter;

    TeacherSearch mTeacherSearch;
    /**
     * Custom empty-result text read from the arguments; when it is null or empty, showEmpty falls
     * back to the default search-empty string.
     */
    String mHintEmpty;
    PagePagingLoadDataListener mPagePagingLoadDataListener;
    PositionPagingLoadDataListener mPositionPagingLoadDataListener;

    /**
     * Page number of the last loaded page. Refresh resets it to 1, each load-more asks for the next
     * page and raises it once that page arrives, so the first load-more asks for page 2.
     */
    int mCurrentPage = 1;
    /**
     * Read from the arguments in onCreateView; while false, notifyView never builds the tag and
     * person header.
     */
    boolean mShowSearchHeader = false;

    /**
     * Most person rows drawn inline in the header; any beyond this are reached through the "more"
     * link.
     */
    private static final int HEADER_MAX_PERSON = 5;

    /**
     * Chooses which listener onRefresh and onLoadMoreRequested use; any value other than
     * PAGING_TYPE_PAGE or PAGING_TYPE_POSITION makes both calls do nothing.
     */
    int mCurrentPagingType = 1;
    /**
     * Cursor for position paging: cleared on refresh, set to the latest response's min_position
     * while more results remain, and passed to onLoadMore.
     */
    String maxPosition = "";

    public static final int PAGING_TYPE_PAGE = 1;
    public static final int PAGING_TYPE_POSITION = 2;

    /**
     * Inflated on first use and then reused, so header refreshes rebuild its children instead of
     * adding new headers.
     */
    View mHeaderView;
    /**
     * When true, refreshComplete posts a completion event on the default bus; load-more never
     * posts it.
     */
    boolean observeLoadDataComplete = true;

    /**
     * Host contract for page-number paging: onLoadMore receives the number of the page to fetch.
     */
    public interface PagePagingLoadDataListener {
        public void onRefresh();

        public void onLoadMore(int page);
    }

    /**
     * Host contract for cursor paging: onLoadMore receives the last stored cursor string.
     */
    public interface PositionPagingLoadDataListener {
        public void onRefresh();

        public void onLoadMore(String maxPage);
    }

    /**
     * Stores only the header flag, so showEmpty uses the default empty-result text.
     */
    public static TeacherSearchResultFragment getInstance(boolean showSearchHeader) {
        TeacherSearchResultFragment feedsFragment = new TeacherSearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_search_header", showSearchHeader);
        feedsFragment.setArguments(bundle);
        return feedsFragment;
    }

    /**
     * Also stores a custom empty-result hint that showEmpty shows in place of the default text.
     */
    public static TeacherSearchResultFragment getInstance(boolean showSearchHeader, String hintEmpty) {
        TeacherSearchResultFragment feedsFragment = new TeacherSearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_search_header", showSearchHeader);
        bundle.putString("empty_data_hint", hintEmpty);
        feedsFragment.setArguments(bundle);
        return feedsFragment;
    }

    /**
     * Delivered on the main thread because notifyView touches views; any other action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userCacheRefresh(EventMessage eventMessage) {
        if ("cache.user.refresh".equals(eventMessage.action))
            notifyView();
    }

    public void setPagePagingLoadDataListener(PagePagingLoadDataListener pagePagingLoadDataListener) {
        mPagePagingLoadDataListener = pagePagingLoadDataListener;
    }

    public void setPositionPagingLoadDataListener(PositionPagingLoadDataListener positionPagingLoadDataListener) {
        mPositionPagingLoadDataListener = positionPagingLoadDataListener;
    }

    /**
     * Read on each refresh and load-more, so changing it mid-list switches which listener and
     * which completion branch apply.
     */
    public void setPagingType(int pagingType) {
        mCurrentPagingType = pagingType;
    }

    public void setObserveLoadDataComplete(boolean observeLoadDataComplete) {
        this.observeLoadDataComplete = observeLoadDataComplete;
    }

    @Override
    public void onCreateView(View view, Bundle savedInstanceState) {
        // Registering an already registered subscriber makes EventBus throw, so any earlier
        // registration is dropped first; a repeated view creation then does not fail.
        EventBus eventBus = EventBus.getDefault();
        if (eventBus.isRegistered(this))
            eventBus.unregister(this);
        eventBus.register(this);

        // Assumes arguments were set, as getInstance does; a fragment created another way fails
        // here on null arguments.
        mShowSearchHeader = getArguments().getBoolean("show_search_header");
        mHintEmpty = getArguments().getString("empty_data_hint");

        mTeacherSearch = new TeacherSearch();
        // The host activity must implement OnEmptySchoolRefreshListener, or this cast throws.
        mEmptySchoolView.setListener((EmptySchoolView.OnEmptySchoolRefreshListener) getActivity());
        initRecycleView();
    }

    void initRecycleView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,
                false);
        linearLayoutManager.setRecycleChildrenOnDetach(true);
        mRecycleView.setLayoutManager(linearLayoutManager);
        // Adds an end offset of 56 dp, converted to pixels for the current screen.
        mRecycleView.addItemDecoration(new EndOffsetItemDecoration(DensityUtil.dip2px(getActivity(), 56)));
        mSwipeRefreshLayout.setOnRefreshListener(this);
        ((SimpleItemAnimator) mRecycleView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Starts with an empty row list; the adapter is given the same TeacherSearch instance the
        // fragment later clears and refills.
        mAdapter = new TeacherSearchResultAdapter(getActivity(), new ArrayList<>());
        mAdapter.setSourceData(mTeacherSearch);
        mAdapter.setOnLoadMoreListener(this, mRecycleView);
        mAdapter.setLoadMoreView(new ParentSearchLoadMoreView());
        mRecycleView.setAdapter(mAdapter);

        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color
                .baseColor));
    }

    void initRecycleHeaderView() {
        // Inflates a header only when the adapter has none or none is cached; otherwise the
        // existing header is refilled below.
        if (mAdapter.getHeaderLayoutCount() == 0 || mHeaderView == null) {
            mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout
                    .teacher_search_result_fragment_header, null);
            mAdapter.addHeaderView(mHeaderView);
        }

        View tagEmptyView = mHeaderView.findViewById(R.id.empty_tag);
        View recordEmptyView = mHeaderView.findViewById(R.id.empty_record);
        View personEmptyView = mHeaderView.findViewById(R.id.empty_person);

        AutoNewLineLayout tagLayout = (AutoNewLineLayout) mHeaderView.findViewById(com.melsadex.santu.R.id.tagLayout);
        LinearLayout personLayout = (LinearLayout) mHeaderView.findViewById(R.id.person_content_ll);

        // With no search object, both the tag and person sections show their empty placeholders.
        if (mTeacherSearch == null) {
            tagEmptyView.setVisibility(View.VISIBLE);
            personEmptyView.setVisibility(View.VISIBLE);
            tagLayout.setVisibility(View.GONE);
            personLayout.setVisibility(View.GONE);
        } else {
            if (mTeacherSearch.tagSearchResult == null || mTeacherSearch.tagSearchResult.isEmpty()) {
                tagEmptyView.setVisibility(View.VISIBLE);
                tagLayout.setVisibility(View.GONE);
            } else {
                tagEmptyView.setVisibility(View.GONE);
                tagLayout.setVisibility(View.VISIBLE);
                // Children are cleared before refilling, so repeated notifyView calls do not
                // duplicate tag chips.
                tagLayout.removeAllViews();
                for (Tag tag : mTeacherSearch.tagSearchResult) {
                    addTagItemView(tagLayout, tag.getName(), tag.getId(), mTeacherSearch.keyword);
                }
            }

            if (mTeacherSearch.personSearchResult == null || mTeacherSearch.personSearchResult.isEmpty()) {
                personEmptyView.setVisibility(View.VISIBLE);
                personLayout.setVisibility(View.GONE);
            } else {
                personEmptyView.setVisibility(View.GONE);
                personLayout.setVisibility(View.VISIBLE);
                personLayout.removeAllViews();
                // Draws at most HEADER_MAX_PERSON rows; for example, 8 results give 5 rows plus
                // the "more" link.
                for (int i = 0; i < mTeacherSearch.personSearchResult.size() && i < HEADER_MAX_PERSON; i++) {
                    addPersonItemView(personLayout, mTeacherSearch.personSearchResult.get(i), mTeacherSearch.keyword);
                }

                // The link appears only when results exceed the inline limit, and opens a screen
                // with the full person list.
                if (mTeacherSearch.personSearchResult.size() > HEADER_MAX_PERSON) {
                    TextView more = new TextView(getContext());
                    more.setTextSize(14);
                    more.setTextColor(ContextCompat.getColor(getActivity(), R.color.baseColor));
                    more.setMaxLines(1);
                    more.setText(getString(R.string.hint_search_person_more));
                    more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Drops rapid repeat taps as judged by isFastClick, so only one screen
                            // opens.
                            if (LetuUtils.isFastClick())
                                return;
                            TeacherSearchPersonActivity.Companion.openTeacherSearchPersonActivity(getActivity(),
                                    mTeacherSearch.personSearchResult);
                        }
                    });
                    more.setPadding(DensityUtil.dip2px(getActivity(), 12), 0, DensityUtil.dip2px(getActivity(), 12), 0);
                    more.setGravity(Gravity.CENTER);
                    LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams
                            (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.gravity = Gravity.CENTER;
                    more.setLayoutParams(layoutParams);
                    personLayout.addView(more, layoutParams);
                }
            }
        }

        // The record placeholder depends on the adapter's list rows, not on the header data, so it
        // also updates when mTeacherSearch is null.
        recordEmptyView.setVisibility(mAdapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns without adding a chip when the tag or the keyword is empty, so no tags appear
     * without a keyword.
     */
    void addTagItemView(AutoNewLineLayout viewGroup, String tag, int tagId, String search) {
        if (StringUtils.isEmpty(tag) || StringUtils.isEmpty(search))
            return;

        // The full name is kept for the click target, while the shown text may be cut; a
        // 15-character tag shows its first 12 characters plus "...".
        final String tagName = tag;
        if (tag.length() > 12) {
            tag = tag.substring(0, 12) + "...";
        }
        // Highlight the searched keyword inside the tag text
        if (tag.contains(search)) {
            // Matching runs after truncation, so a keyword that falls across the cut is not
            // highlighted; every occurrence left is wrapped for Html.fromHtml.
            tag = tag.replace(search, "<font color='#53a833'>" + search + "</font>");
        }

        TextView tagTextView = new TextView(getContext());
        int padding = DensityUtil.dip2px(getContext(), 6);
        int paddingV = DensityUtil.dip2px(getContext(), 3);

        LinearLayoutCompat.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams
                (LinearLayoutCompat.LayoutParams.WRAP_CONTENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.rightMargin = DensityUtil.dip2px(getContext(), 4);
        tagTextView.setLayoutParams(layoutParams);

        tagTextView.setPadding(padding, paddingV, padding, paddingV);
        tagTextView.setText(Html.fromHtml(tag));
        tagTextView.setTextSize(14);
        tagTextView.setMaxEms(12);
        tagTextView.setTextColor(Color.parseColor("#757575"));
        tagTextView.setEllipsize(TextUtils.TruncateAt.END);
        tagTextView.setBackgroundResource(R.drawable.bg_search_tag);
        tagTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LetuUtils.isFastClick())
                    return;

                StatisticHelper.Companion.getInstance().statisticCountEvent(TeacherSearchResultFragment.this,
                        "storySearchChooseTag_click");
                TeacherSearchByTagActivity.openTeacherSearchByTagActivity(getActivity(), tagName, tagId);
            }
        });

        viewGroup.addView(tagTextView, layoutParams);
    }

    /**
     * Skips null users and empty keywords, so the header gets no row in either case.
     */
    void addPersonItemView(LinearLayout viewGroup, User user, String search) {
        if (user == null || StringUtils.isEmpty(search))
            return;

        View view = LayoutInflater.from(getContext()).inflate(R.layout.search_teacher_person_item, null, false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView name = (TextView) view.findViewById(R.id.name);
        ImageView avatar = (ImageView) view.findViewById(R.id.avatar);

        if (StringUtils.isNotEmpty(user.name)) {
            String nameStr = user.name;
            // Names longer than five characters become five characters plus "..." before
            // highlighting; a 7-character name shows 5 characters and the ellipsis.
            if (user.name.length() > 5)
                nameStr = user.name.substring(0, 5) + "...";
            if (nameStr.contains(search))
                nameStr = nameStr.replace(search, "<font color='#53a833'>" + search + "</font>");
            name.setText(Html.fromHtml(nameStr));
        } else {
            name.setText("");
        }
        user.displayUserAvatar(avatar);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LetuUtils.isFastClick())
                    return;

                // is_student chooses the student detail screen or the teacher info screen, and
                // each logs its own statistics event.
                if (user.is_student) {
                    StatisticHelper.Companion.getInstance().statisticCountEvent(TeacherSearchResultFragment.this,
                            "studentsphoto_click", "source", "homepage");
                    getActivity().startActivity(TeacherStudentDetailActivity.Companion.getIntent(getActivity(), user.id));
                } else {
                    StatisticHelper.Companion.getInstance().statisticCountEvent(TeacherSearchResultFragment.this,
                            "teachersphoto_click", "source", "homepage");
                    getActivity().startActivity(TeacherInfoActivity.Companion.getIntent(getActivity(), user.id));
                }
            }
        });

        viewGroup.addView(view, layoutParams);
    }

    @Override
    public void onRefresh() {
        // Resets the page or cursor, and turns off load-more so it cannot run during the refresh.
        // It then shows the spinner and hands off to the listener; with no listener set, nothing
        // happens.
        if (mCurrentPagingType == PAGING_TYPE_PAGE) {
            if (mPagePagingLoadDataListener != null) {
                mCurrentPage = 1;
                mAdapter.setEnableLoadMore(false);
                mSwipeRefreshLayout.setRefreshing(true);
                mPagePagingLoadDataListener.onRefresh();
            }
        } else if (mCurrentPagingType == PAGING_TYPE_POSITION) {
            if (mPositionPagingLoadDataListener != null) {
                maxPosition = "";
                mAdapter.setEnableLoadMore(false);
                mSwipeRefreshLayout.setRefreshing(true);
                mPositionPagingLoadDataListener.onRefresh();
            }
        }
    }

    @Override
    public void onLoadMoreRequested() {
        if (mCurrentPagingType == PAGING_TYPE_PAGE) {
            if (mPagePagingLoadDataListener != null) {
                // Pull-to-refresh stays disabled during load-more until stopLoad turns it back on.
                mSwipeRefreshLayout.setEnabled(false);
                // For example, after page 2 has arrived mCurrentPage is 2, so this requests page
                // 3.
                mPagePagingLoadDataListener.onLoadMore(mCurrentPage + 1);
            }
        } else if (mCurrentPagingType == PAGING_TYPE_POSITION) {
            if (mPositionPagingLoadDataListener != null) {
                mSwipeRefreshLayout.setEnabled(false);
                mPositionPagingLoadDataListener.onLoadMore(maxPosition);
            }
        }
    }

    @Override
    public void refreshComplete(TeacherSearch source) {
        // Replaces all accumulated data with the new response and rewrites the adapter rows, then
        // redraws the header.
        mSwipeRefreshLayout.setRefreshing(false);

        mCurrentPage = 1;
        hideEmpty();
        mTeacherSearch.clear();
        mTeacherSearch.addAll(source);
        mAdapter.setSourceData(mTeacherSearch);
        mAdapter.replaceData(source.results);
        notifyView();

        // The scroll to the top runs 300 ms later on the calling thread's looper, after the
        // replaced rows are laid out.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRecycleView.scrollToPosition(0);
            }
        }, 300);

        if (mCurrentPagingType == PAGING_TYPE_PAGE) {
            // count is treated as the total number of results: fewer than one page means no
            // further pages, so load-more ends at once.
            if (mTeacherSearch.count < C.Page.PAGE_SIZE)
                mAdapter.loadMoreEnd();
        } else if (mCurrentPagingType == PAGING_TYPE_POSITION) {
            // Without more results, load-more ends; otherwise the response's min_position becomes
            // the cursor for the next request.
            if (!mTeacherSearch.has_more_results)
                mAdapter.loadMoreEnd();
            else
                maxPosition = mTeacherSearch.min_position;
        }

        // Only a refresh posts this event; loadMoreComplete does not.
        if (observeLoadDataComplete)
            EventBus.getDefault().post(new EventMessage<>("search.teacher.load.completely"));
    }

    @Override
    public void loadMoreComplete(TeacherSearch source) {
        // Adds the new page into the shared search object, then appends only the new rows to the
        // adapter.
        mTeacherSearch.addAll(source);
        mAdapter.setSourceData(mTeacherSearch);
        mAdapter.addData(source.results);
        notifyView();

        if (mCurrentPagingType == PAGING_TYPE_PAGE) {
            // The page counter rises only here, after a page has arrived. With count 45 and a page
            // size of 20, page 2 gives 40 and keeps loading, while page 3 gives 60 and ends.
            mCurrentPage++;
            if (mCurrentPage * C.Page.PAGE_SIZE >= mTeacherSearch.count)
                mAdapter.loadMoreEnd();
        } else if (mCurrentPagingType == PAGING_TYPE_POSITION) {
            if (!mTeacherSearch.has_more_results)
                mAdapter.loadMoreEnd();
            else
                maxPosition = mTeacherSearch.min_position;
        }
    }

    @Override
    public void showEmpty() {
        // Clears the shared data and adapter rows first, so the header and list reflect nothing,
        // then swaps the list for the empty text.
        mTeacherSearch.clear();
        mAdapter.setSourceData(mTeacherSearch);
        mAdapter.replaceData(new ArrayList<>());
        notifyView();

        mEmptySchoolView.hide();
        mRecycleView.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.VISIBLE);

        if (StringUtils.isEmpty(mHintEmpty))
            mEmptyLayout.setText(getString(R.string.hint_search_empty_result));
        else
            mEmptyLayout.setText(mHintEmpty);
    }

    @Override
    public void hideEmpty() {
        mEmptyLayout.setVisibility(View.GONE);
        mEmptySchoolView.hide();
        mRecycleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmptySchool() {
        // Null-checked because this may be called when the view is not bound.
        if (mRecycleView != null)
            mRecycleView.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.GONE);
        mEmptySchoolView.show();
    }

    @Override
    public void hideEmptySchool() {
        // Unlike showEmptySchool, this does not null-check the list.
        mRecycleView.setVisibility(View.VISIBLE);
        mEmptySchoolView.hide();
        mEmptyLayout.setVisibility(View.GONE);
    }

    @Override
    public void showEmptySchoolWithApprovalHint() {
        if (mRecycleView != null)
            mRecycleView.setVisibility(View.GONE);
        mEmptyLayout.setVisibility(View.GONE);
        mEmptySchoolView.showWithApprovalHint();
    }

    @Override
    public void emptySchoolRefreshComplete(PagingResponse<School> source) {
        // When at least one school is returned, switches the app role to the first school and
        // closes the activity; a null or empty response does nothing.
        if (source != null && source.count > 0) {
            School firstSchool = source.results.get(0);
            LetuUtils.switchAppRole(getActivity(), LetuUtils.getCurrentBuildRole(), firstSchool.id);
            getActivity().finish();
        }
    }

    @Override
    public void stopLoad() {
        // Reverses the disabling done by onRefresh (load-more) and onLoadMoreRequested (swipe),
        // and ends the adapter's loading footer.
        if (mAdapter != null) {
            mAdapter.setEnableLoadMore(true);
            mAdapter.loadMoreComplete();
        }

        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    @Override
    public void notifyView() {
        // The header is rebuilt on every notify while the flag is set, so tag and person rows
        // track the current data.
        if (mShowSearchHeader)
            initRecycleHeaderView();

        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    @Override
    public int getLayout() {
        return R.layout.teacher_search_result_fragment;
    }

    public void setRefreshingEnable(boolean enable) {
        if (mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setEnabled(enable);
    }

    public void setRefreshing(boolean refreshing) {
        if (mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * Hiding the list also hides the empty text; showing it leaves the empty text unchanged.
     */
    public void showRecyclewView(boolean visible) {
        if (mRecycleView != null)
            mRecycleView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible)
            mEmptyLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        // Balances the registration made in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
