/*
 * A settings panel where a teacher picks one of three visibility choices: public, private, or a
 * whitelist of school roles or joined classes. init reads the school config to decide which
 * sections show and builds the whitelist entries; setData restores an earlier choice;
 * getChoosedPermissionKey and getChoosedWhiteListIds read the result back. The three checkboxes
 * act like radio buttons, because each checked-change handler unchecks the other two and those
 * setChecked calls re-enter the other handlers. Whitelist rows are built only on first expansion,
 * and each row reports back through checked(), which keeps the whitelist checkbox in step with
 * whether any row is ticked.
 */
package com.altavio.views;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.altavio.R;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.pojo.org.School;
import com.altavio.modules.pojo.org.SchoolRole;
import com.altavio.utils.LetuUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

public class TeacherPermissionChooseView extends LinearLayout implements TeacherPermissionItemView.OnCheckedListener {
    @BindView(R.id.cb_public)
    AppCompatCheckBox mPublicCheckbox;
    @BindView(R.id.cb_private)
    AppCompatCheckBox mPrivateCheckbox;

    @BindView(R.id.cb_whitelist)
    AppCompatCheckBox mWhiteListCheckbox;
    @BindView(R.id.iv_arrow)
    ImageView mArrow;
    @BindView(R.id.whitelist_list)
    LinearLayout mWhitelistList;
    @BindView(R.id.whitelist_container)
    LinearLayout mWhiteListContainer;
    @BindView(R.id.public_container)
    LinearLayout mPublicContainer;


    /**
     * isWhiteListVisible flips only when an expand or collapse animation ends, 200 ms after it
     * starts, so while one runs it still holds the old state.
     */
    boolean isWhiteListVisible = false;
    /**
     * Guards the one-time row build in onExpandClick.
     */
    boolean isWhiteListInitialed = false;
    /**
     * Whitelist entries in display order; the row views in mWhitelistList are created from this
     * list one to one.
     */
    List<Item> mPermissionItems = new ArrayList<>();
    /**
     * Ids to pre-tick, filled by setData; read only when initWhiteList builds the rows at the
     * first expansion, so later setData calls do not change existing rows.
     */
    List<Integer> mChoosedWhiteListIds = new ArrayList<>();

    /**
     * Kept to construct the row views in initWhiteList.
     */
    Context mContext;
    /**
     * Read once in init: record_public shows the public option, and role_filter_record or
     * class_filter_record shows the whitelist section.
     */
    School.SchoolConfig mSchoolConfig;
    boolean showPublic = false;
    boolean showRoleWhiteList = false;
    boolean showClassWhiteList = false;

    public TeacherPermissionChooseView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public TeacherPermissionChooseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }


    public TeacherPermissionChooseView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        mSchoolConfig = LetuUtils.getSchoolConfig();
        showRoleWhiteList = mSchoolConfig.role_filter_record;
        showPublic = mSchoolConfig.record_public;
        showClassWhiteList = mSchoolConfig.class_filter_record;


        // Inflates into this view itself (attach true) and binds the annotated fields, which has
        // to happen before any of them is used below.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.teacher_permission_choose_view_layout, this, true);
        ButterKnife.bind(this, v);
        if (showRoleWhiteList || showClassWhiteList) {
            mWhiteListContainer.setVisibility(VISIBLE);
            // When both filters are on, roles win: only roles are listed and
            // getChoosedPermissionKey reports "role".
            if (showRoleWhiteList) {
                ArrayList<SchoolRole> roles = UserCache.THIS.getSchoolRoles();
                // A null or empty role list leaves no entries while the whitelist section still
                // shows.
                if (roles != null && roles.size() > 0) {
                    for (SchoolRole role : roles) {
                        Item item = new Item(role.id, role.name);
                        mPermissionItems.add(item);
                    }
                }
            } else {
                List<OrgClass> classes = OrgCache.THIS.getMyJoinedClasses();
                for (OrgClass clazz : classes) {
                    Item item = new Item(clazz.id, clazz.name);
                    mPermissionItems.add(item);
                }
            }
        } else {
            mWhiteListContainer.setVisibility(GONE);
        }
        mPublicContainer.setVisibility(showPublic ? VISIBLE : GONE);
    }

    /**
     * ids must be non-null when a whitelist section is shown. Ids are stored before the whitelist
     * box is checked because checking it expands the list, and that first expansion builds rows
     * from mChoosedWhiteListIds. With the radio behaviour a later true unchecks earlier boxes; for
     * example, true for both public and private leaves only private checked.
     */
    public void setData(boolean isPublicChecked, boolean isPrivateChecked, boolean isWhiteListChecked, List<Integer> ids) {
        if (showRoleWhiteList || showClassWhiteList) {
            mChoosedWhiteListIds.clear();
            mChoosedWhiteListIds.addAll(ids);
            mWhiteListCheckbox.setChecked(isWhiteListChecked);
        }
        if (showPublic) {
            mPublicCheckbox.setChecked(isPublicChecked);
        }
        mPrivateCheckbox.setChecked(isPrivateChecked);
    }

    /**
     * Precedence is public, then private, then whitelist. For example, only the whitelist box
     * checked with the role filter on gives "role", and with only the class filter on gives
     * "class". With no box checked the result is an empty string.
     */
    public String getChoosedPermissionKey() {
        return mPublicCheckbox.isChecked() ? "public" : mPrivateCheckbox.isChecked() ? "private" : mWhiteListCheckbox.isChecked() ? (showRoleWhiteList ? "role" : "class") : "";
    }

    /**
     * Reads the ticked rows rather than mChoosedWhiteListIds, so before the first expansion there
     * are no rows and the result is an empty array.
     */
    public Integer[] getChoosedWhiteListIds() {
        List<Integer> idList = new ArrayList<>();
        // item views are added in the same order as mPermissionItems
        for (int i = 0; i < mWhitelistList.getChildCount(); i++) {
            TeacherPermissionItemView itemView = (TeacherPermissionItemView) mWhitelistList.getChildAt(i);
            if (itemView.isChecked()) {
                idList.add(mPermissionItems.get(i).id);
            }
        }
        Integer[] array = new Integer[idList.size()];
        return idList.toArray(array);
    }

    /**
     * Checking one box unchecks the other two, and each setChecked(false) re-enters that box's
     * handler; for the whitelist box this also clears every row. Unchecking does nothing here, so
     * all three boxes can end up unchecked.
     */
    @OnCheckedChanged(R.id.cb_public)
    void onPublicChecked(boolean checked) {
        if (checked) {
            mPrivateCheckbox.setChecked(false);
            mWhiteListCheckbox.setChecked(false);
        }
    }

    @OnCheckedChanged(R.id.cb_private)
    void onPrivateChecked(boolean checked) {
        if (checked) {
            mPublicCheckbox.setChecked(false);
            mWhiteListCheckbox.setChecked(false);

        }
    }

    /**
     * Checking the whitelist box opens the list if it is not shown. Unchecking clears every row,
     * and each row's change calls back into checked(false).
     */
    @OnCheckedChanged(R.id.cb_whitelist)
    void onWhitelistChecked(boolean checked) {
        if (checked) {
            mPrivateCheckbox.setChecked(false);
            mPublicCheckbox.setChecked(false);
            if (!isWhiteListVisible) {
                onExpandClick();
            }
        } else {
            for (int i = 0; i < mWhitelistList.getChildCount(); i++) {
                TeacherPermissionItemView itemView = (TeacherPermissionItemView) mWhitelistList.getChildAt(i);
                itemView.setChecked(false);
            }
        }


    }


    /**
     * A label tap toggles its checkbox, which then runs the matching checked handler.
     */
    @OnClick(R.id.tv_public)
    void onPublicClick() {
        mPublicCheckbox.setChecked(!mPublicCheckbox.isChecked());
    }

    @OnClick(R.id.tv_private)
    void onPrivateClick() {
        mPrivateCheckbox.setChecked(!mPrivateCheckbox.isChecked());


    }

    @OnClick(R.id.tv_whitelist)
    void onWhiteListClick() {

        mWhiteListCheckbox.setChecked(!mWhiteListCheckbox.isChecked());
        if (!mWhiteListCheckbox.isChecked()) {
            for (int i = 0; i < mWhitelistList.getChildCount(); i++) {
                TeacherPermissionItemView itemView = (TeacherPermissionItemView) mWhitelistList.getChildAt(i);
                itemView.setChecked(false);
            }
        }
    }

    /**
     * Toggles the row list with a 200 ms flip of the arrow around its X axis. Opening shows the
     * list when the animation starts; closing hides it when the animation ends.
     */
    @OnClick(R.id.iv_arrow)
    void onExpandClick() {
        if (!isWhiteListInitialed) {
            // Set first: a pre-checked row checks the whitelist box, which comes back here.
            isWhiteListInitialed = true;
            initWhiteList();
        }

        if (isWhiteListVisible) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(mArrow, "rotationX", 180, 0).setDuration(200);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isWhiteListVisible = false;
                    mWhitelistList.setVisibility(GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        } else {
            ObjectAnimator animator = ObjectAnimator.ofFloat(mArrow, "rotationX", 0, 180).setDuration(200);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    mWhitelistList.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isWhiteListVisible = true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }
    }

    /**
     * Builds the rows from mPermissionItems. The listener is set before pre-ticking, so a
     * pre-ticked row calls checked(true), which checks the whitelist box and clears public and
     * private. With neither whitelist flag set, it hides the whitelist section instead.
     */
    private void initWhiteList() {
        if (showRoleWhiteList || showClassWhiteList) {
            mWhitelistList.removeAllViews();
            for (Item item : mPermissionItems) {
                TeacherPermissionItemView itemView = new TeacherPermissionItemView(mContext, item.name);
                itemView.setListener(this);
                if (mChoosedWhiteListIds.contains(item.id)) {
                    itemView.setChecked(true);
                }
                mWhitelistList.addView(itemView);
            }
        } else {
            mWhiteListContainer.setVisibility(GONE);
        }

    }

    /**
     * Ticking any row selects the whitelist option exclusively; unticking keeps the box until no
     * row is ticked. For example, with rows A and B ticked, unticking B leaves A and the box
     * stays; unticking A then leaves none and the box clears.
     */
    @Override
    public void checked(boolean checked) {
        if (checked) {
            mWhiteListCheckbox.setChecked(true);
            mPublicCheckbox.setChecked(false);
            mPrivateCheckbox.setChecked(false);
        } else {
            Integer[] roles = getChoosedWhiteListIds();
            if (roles == null || roles.length == 0)
                mWhiteListCheckbox.setChecked(false);
        }
    }

    /**
     * Holds a role's or class's id and display name; the id is what getChoosedWhiteListIds
     * reports.
     */
    class Item {
        public Item(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int id;
        public String name;
    }
}
