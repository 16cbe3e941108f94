/*
 * Shows a two-column, checkable grid of the current user's children taken from UserRelationsCache,
 * and reports which ones are checked. getInstance stores preselected ids in the fragment
 * arguments. onCreateView sets up the base UI, then getUserChildren builds the sectioned list,
 * pre-checks ids and attaches the adapter. getSelectedUsers reads the adapter's checked set, so it
 * depends on getUserChildren having created that adapter. A child returned by several cache lists
 * is listed once, in the first section that holds it.
 */
package com.altavio.modules.view.parent.user.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;

import com.altavio.R;
import com.altavio.base.BaseSupportFragment;
import com.altavio.modules.cache.UserRelationsCache;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.parent.user.adapter.ChildrenChooseAdapter;
import com.altavio.modules.view.parent.user.adapter.ChildrenChooseSectionEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChildrenChooseFragment extends BaseSupportFragment {

    /**
     * Assigned only in getUserChildren; when the cache has no related children that method returns
     * before building it.
     */
    ChildrenChooseAdapter mChildrenChooseAdapter;
    @BindView(R.id.child_choose_recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Stores the preselected ids under the user_ids key; a null or empty list makes
     * getUserChildren fall back to the cache's children-with-guardian ids.
     */
    public static ChildrenChooseFragment getInstance(ArrayList<Integer> userIds) {
        ChildrenChooseFragment fragment = new ChildrenChooseFragment();
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("user_ids", userIds);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayout() {
        return R.layout.child_choose_fragment;
    }

    @Override
    public void onCreateView(View view, Bundle savedInstanceState) {
        initUIShow(mRecyclerView);

        getUserChildren();
    }

    public List<Integer> getSelectedUsers()
    {
        // The checked set is copied into an array, so the fixed-size list returned does not follow
        // later checks; its order is the set's iteration order.
        Integer[] ids = mChildrenChooseAdapter.getCheckedSet().toArray(new Integer[0]);
        return Arrays.asList(ids);
    }

    private void getUserChildren()
    {
        List<Integer> childIds = UserRelationsCache.THIS.getMyRelationsChildrenId();
        // With no related child ids, an empty-state hint is shown instead and no grid is built.
        if (childIds == null || childIds.isEmpty()) {
            showEmptyUIShow(getActivity().getString(R.string.hint_has_no_related_children));
            return;
        }

        List<ChildrenChooseSectionEntity> children = new ArrayList<>();
        // Ids already placed in the grid. Every loop skips these, so a child in both getMyChildren
        // and getMyCanAddRecordChildren appears only under the first header.
        Set<Integer> childrenIdWithGuardian = new HashSet<>();

        List<Integer> userIds = new ArrayList<>();
        // Ids passed through getInstance win; otherwise the children-with-guardian ids from the
        // cache are pre-checked.
        ArrayList<Integer> integerArrayList = getArguments().getIntegerArrayList("user_ids");
        if (integerArrayList != null && !integerArrayList.isEmpty()){
            userIds = integerArrayList;
        } else {
            userIds.addAll(UserRelationsCache.THIS.getMyChildrenWithGuardianIds());
        }

        List<User> myChildren = UserRelationsCache.THIS.getMyChildren();
        List<User> myGuardianChildren = UserRelationsCache.THIS.getMyGuardianChildren();
        if ((myChildren != null && myChildren.size() > 0) || (myGuardianChildren != null && myGuardianChildren.size() > 0)) {
            // Each header is added as two entries, the title and a blank, so it fills a whole row
            // of the two-column grid.
            children.add(new ChildrenChooseSectionEntity(true, getString(R.string.my_kids)));
            children.add(new ChildrenChooseSectionEntity(true, ""));

            if (myChildren != null) {
                for (User relation : myChildren) {
                    if (childrenIdWithGuardian.contains(relation.id)) {
                        continue;
                    }

                    children.add(new ChildrenChooseSectionEntity(relation));
                    childrenIdWithGuardian.add(relation.id);
                }
            }

            if (myGuardianChildren != null) {
                for (User relation : myGuardianChildren) {
                    if (childrenIdWithGuardian.contains(relation.id)) {
                        continue;
                    }
                    children.add(new ChildrenChooseSectionEntity(relation));
                    childrenIdWithGuardian.add(relation.id);
                }
            }

            // Pad the section so the two-column grid stays aligned
            if (children.size() % 2 != 0) {
                // For example, two header entries plus three children give 5 items; one blank User
                // makes 6, so the next header pair starts on a fresh row.
                children.add(new ChildrenChooseSectionEntity(new User()));
            }
        }

        List<User> myCanAddRecordChildren = UserRelationsCache.THIS.getMyCanAddRecordChildren();
        if (myCanAddRecordChildren != null && myCanAddRecordChildren.size() > 0) {
            // This section also skips ids already shown above, and it gets the same odd-size
            // padding afterwards.
            children.add(new ChildrenChooseSectionEntity(true, getString(R.string.followed_kids)));
            children.add(new ChildrenChooseSectionEntity(true, ""));
            for (User relation : myCanAddRecordChildren) {
                if (childrenIdWithGuardian.contains(relation.id)) {
                    continue;
                }
                children.add(new ChildrenChooseSectionEntity(relation));
                childrenIdWithGuardian.add(relation.id);
            }

            if (children.size() % 2 != 0) {
                children.add(new ChildrenChooseSectionEntity(new User()));
            }
        }

        mChildrenChooseAdapter = new ChildrenChooseAdapter(children);
        // Pre-checks the ids chosen above, either from the arguments or from the guardian
        // fallback.
        mChildrenChooseAdapter.setChecked(userIds);

        GridLayoutManager modulePeopleLayoutManager = new GridLayoutManager(getActivity(), 2);
        // Children are recycled into the pool when the RecyclerView is detached from the window.
        modulePeopleLayoutManager.setRecycleChildrenOnDetach(true);
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
        // Change animations are off, so toggling a check rebinds the cell without a cross-fade.
        // The cast assumes the RecyclerView still uses a SimpleItemAnimator, as the default
        // animator is.
        itemAnimator.setSupportsChangeAnimations(false);
        mRecyclerView.setLayoutManager(modulePeopleLayoutManager);
        mRecyclerView.setAdapter(mChildrenChooseAdapter);
    }
}
