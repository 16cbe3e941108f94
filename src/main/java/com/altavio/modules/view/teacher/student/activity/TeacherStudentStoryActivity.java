/*
 * Hosts the teacher's student story list for the current school and keeps the toolbar title and a
 * parent-only switch in step with EventBus messages. onCreateView registers for events, adds a
 * story fragment for the cached school id when one is set, and starts a check of whether the
 * school has any students. The menu's choose item opens student selection only once that check has
 * finished and found students. Choose messages posted back retitle the toolbar, and toggling the
 * switch posts its new state. onDestroy unregisters from EventBus and clears the shared
 * participant data.
 */
package com.altavio.modules.view.teacher.student.activity;

import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.common.EventMessage;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.common.index.ui.SwitchButtonActionProvider;
import com.altavio.modules.view.teacher.student.fragment.StudentStoryFragment;
import com.altavio.modules.view.teacher.user.activity.StudentStorySelectStudentActivity;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.StringUtils;
import com.altavio.utils.UmengUtils;
import com.altavio.utils.participants.ParticipantsDataControl;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeacherStudentStoryActivity extends BaseHeadActivity implements SwitchButtonActionProvider.OnSwitchButtonClickedListener {

    String mStudentTitle;

    /**
     * Starts checked and is pushed into the switch each time the options menu is created.
     */
    boolean mIsOnlyShowParent = true;
    SwitchButtonActionProvider mStudentStoryActionProvider;
    /**
     * The check sets isSearchComplete when it ends, and only then is isHasStudent meaningful. Menu
     * taps are ignored until it is set.
     */
    boolean isHasStudent = false;
    boolean isSearchComplete = false;

    private void setToolbarTitle() {
        getToolbar().setTitle(mStudentTitle);
    }

    /**
     * EventBus picks subscribers by event class, and generics are erased, so all three handlers
     * receive every EventMessage. The action string decides which one acts. Putting the constant
     * first in equals also tolerates a null action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void toggleChooseStudents(EventMessage<User> message) {
        if ("story.choose.student".equals(message.action)) {
            mStudentTitle = message.data.getChildName();
            setToolbarTitle();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void toggleChooseClass(EventMessage<OrgClass> message) {
        if ("story.choose.class".equals(message.action)) {
            mStudentTitle = message.data.name;
            setToolbarTitle();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void toggleChooseAll(EventMessage message) {
        if ("story.choose.all".equals(message.action)) {
            // Choosing all resets the title to the default tab name.
            mStudentTitle = getString(R.string.teacher_index_tab_student_story);
            setToolbarTitle();
        }
    }
    @Override
    public int getHeadTitle() {
        return R.string.teacher_index_tab_student_story;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolBar) {

        // EventBus throws if an object registers twice, so any earlier registration is dropped
        // first.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().register(this);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        String schoolIdStr = UserCache.THIS.getCurrentSchool();
        // With no school id cached, no fragment is added. The id must be numeric, or
        // Integer.valueOf throws.
        if(StringUtils.isNotEmpty(schoolIdStr)) {
            StudentStoryFragment fragment = StudentStoryFragment.getInstance(new ArrayList<Integer>(), Integer.valueOf(schoolIdStr));
            ft.add(R.id.teacher_student_fl_content, fragment);
            // commitNow runs the transaction at once, so the fragment is attached before the
            // student check starts.
            ft.commitNowAllowingStateLoss();
        }
        isHasSchoolStudent();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        UmengUtils.release();
        ParticipantsDataControl.INSTANCE.clear();
        super.onDestroy();
    }

    @Override
    public int getLayout() {
        return R.layout.teacher_student_story_layout;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.student_story, menu);
        MenuItem menuItem = menu.findItem(R.id.action_switch_parent);
        // The cast relies on the menu resource declaring a SwitchButtonActionProvider for this
        // item.
        mStudentStoryActionProvider = (SwitchButtonActionProvider) MenuItemCompat.getActionProvider(menuItem);
        mStudentStoryActionProvider.setListener(this);
        mStudentStoryActionProvider.setIsChecked(mIsOnlyShowParent);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Taps that LetuUtils.isFastClick(1000) reports as too quick are dropped without handling.
        if (LetuUtils.isFastClick(1000)) {
            return false;
        }
        // Until the background student check finishes, taps are left unhandled.
        if (!isSearchComplete) {
            return false;
        }

        if (!isHasStudent) {
            showToast(getString(R.string.current_school_not_have_student));
        } else {
            // The choose item is matched by its title text, not its id.
            if ("show_choose_child".equals(item.getTitle())) {
                UmengUtils.umengPoint(this,"teaStuStoryChoose");
                ParticipantsDataControl.INSTANCE.bind(3);
                StudentStorySelectStudentActivity.start(this);
                overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_alpha_gradient);
            }
            return super.onOptionsItemSelected(item);
        }

        return false;
    }

    @Override
    public void onSwitchButtonClicked(boolean isChoosed) {
        mIsOnlyShowParent = isChoosed;
        umengPointShowParnet();
        // Listeners receive the raw boolean under the "story.student.toggle.only.parent" action.
        EventBus.getDefault().post(new EventMessage<>("story.student.toggle.only.parent", isChoosed));
    }

    private void umengPointShowParnet(){
        if (mIsOnlyShowParent) {
            UmengUtils.umengPoint(this,"teaStuStoryShowParent");
        }else {
            UmengUtils.umengPoint(this,"teaStuStoryNotShowParent");
        }
    }

    public void isHasSchoolStudent() {
        // Clearing the flag first blocks menu taps while a new check runs.
        isSearchComplete = false;
        // Observable.just reads the id set on the calling thread when this line runs. Only the
        // result's delivery moves to the main thread, where the flags are set.
        Observable.just(OrgCache.THIS.getSchoolStudentUserIds())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Set<Integer>>() {
                    @Override
                    public void accept(Set<Integer> integers) throws Exception {
                        // A null or empty set both count as having no students.
                        isHasStudent = (integers != null && !integers.isEmpty());
                        isSearchComplete = true;
                    }
                });
    }
}
