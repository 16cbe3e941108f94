/*
 * Shows a child's school timetable in a web fragment and links the page to native code. On
 * creation the activity registers with the event bus, makes a window id, and asks the presenter to
 * refresh. The presenter answers through setBookable, which only then builds the header map, adds
 * the web fragment with this object exposed as NativeAPI, and asks for the menu when booking is
 * off. Event bus messages close the window when their action equals the window id, or forward pop
 * actions to the page. The page's showBookingList call opens the booking view when the device is
 * online.
 */
package com.altavio.modules.view.parent.campus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.blankj.utilcode.utils.NetworkUtils;
import com.melsadex.santu.R;
import com.altavio.common.EventMessage;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.common.webview.CommonWebFragment;
import com.altavio.modules.view.common.webview.JavascriptInterfaceManager;
import com.altavio.modules.view.common.webview.activity.CommonWebActivity;
import com.altavio.modules.view.parent.campus.presenter.CampusTablePresenter;
import com.altavio.modules.view.parent.campus.ui.ICampusTableView;
import com.altavio.utils.GsonHelper;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CampusTableActivity extends CommonWebActivity implements JavascriptInterfaceManager.OnAction, ICampusTableView {

    @BindView(R.id.content)
    FrameLayout mContent;

    private int mSchoolId;

    /**
     * Starts empty and is set from getUuid in createView; it is sent as the window-id header and
     * matched in eventActivityFinish.
     */
    private String mUid = "";

    private int mUserId;

    private boolean mIsOldRecord;

    private boolean mReservationEnable;

    private CampusTablePresenter mCampusTablePresenter;

    private JavascriptInterfaceManager mInterfaceManager;

    CommonWebFragment fragment;


    /**
     * Only the user id and school id are put in the intent.
     */
    public static void startActivity(Context context, int userId, int schoolId, Boolean isOld) {
        Intent intent = new Intent(context, CampusTableActivity.class);
        intent.putExtra("user_id", userId)
                .putExtra("school_id", schoolId);
        context.startActivity(intent);
    }

    /**
     * Built in setBookable, after mReservationEnable has its value from the presenter, so the
     * bookable header reports that value.
     */
    private HashMap<String, String> initHeader() {
        HashMap<String, String> map = new HashMap<>();
        map.put("child-id", String.valueOf(mUserId));
        map.put("school-id", String.valueOf(mSchoolId));
        map.put("auth-token", UserCache.THIS.getToken());
        map.put("window-id", mUid);
        map.put("bookable", String.valueOf(mReservationEnable));
        return map;
    }

    @Override
    public void createView(Bundle savedInstanceState, Toolbar toolbar) {
        // Unregistering first keeps the register call from failing if this object is already
        // subscribed to the event bus.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().register(this);
        mCampusTablePresenter = new CampusTablePresenter(this);

        mUserId = getIntent().getIntExtra("user_id", 0);
        User userCache = OrgCache.THIS.getUserCacheById(mUserId);
        if (userCache != null)
            toolbar.setTitle(userCache.getChildName() + " \u00b7 " + getString(getHeadTitle()));
        mSchoolId = getIntent().getIntExtra("school_id", 0);
        mUid = getUuid();
        toolbar.setNavigationIcon(com.altavio.R.mipmap.icon_close);
        // The fragment is not added here; it waits for the presenter's setBookable callback.
        mCampusTablePresenter.refresh(mSchoolId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventActivityFinish(EventMessage<String> activityFinish) {
        // The action must equal this window's own id, so the finish message closes only this
        // instance.
        if (mUid.equals(activityFinish.action)) {
            finish();
        }
    }

    /**
     * Called by page script through the NativeAPI name, on the WebView's background thread rather
     * than the main thread.
     */
    @JavascriptInterface
    public void showBookingList(String data) {
        if (NetworkUtils.isConnected(this)) {
            mInterfaceManager.pushReservationHybrid(data);
        } else {
            showToast(getString(com.altavio.R.string.hint_network_error));
        }
    }

    /**
     * Gson fills these fields by name from the event's JSON data.
     */
    private class PopHybrid {
        String actionID;
        Object actionData;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void popHybridView(EventMessage<String> event) {
        if (!"campus.schedule.hybrid.pop".equals(event.action)) return;
        PopHybrid popHybrid = GsonHelper.THIS.getGson().fromJson(event.data, PopHybrid.class);
        // A null result, as Gson gives for empty data, ends the handler.
        if (popHybrid == null) return;
        // The action id and action data are passed on to the page through the fragment.
        fragment.sendEvent(popHybrid.actionID, popHybrid.actionData);
    }

    @Override
    public void onActionEvent(String actionName) {

    }

    /**
     * Each call makes a new manager with this activity as its action listener and keeps it in
     * mInterfaceManager.
     */
    @Override
    public JavascriptInterfaceManager getInterfaceManager() {
        mInterfaceManager = new JavascriptInterfaceManager(this);
        mInterfaceManager.setOnAction(this);
        return mInterfaceManager;
    }

    @Override
    public void isShowMenu(boolean isOldRecord) {
        // Stores the flag and redraws the options menu through invalidateOptionsMenu.
        mIsOldRecord = isOldRecord;
        CampusTableActivity.this.invalidateOptionsMenu();
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void setBookable(boolean reservationEnable) {
        mReservationEnable = reservationEnable;
        mInterfaceManager = getJavascriptInterfaceManager();
        fragment = CommonWebFragment.getInstance("https://app.campus.example/h/timetable/", initHeader());
        fragment.addJavascriptInterface(this, "NativeAPI");
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.add(R.id.content, fragment);
        beginTransaction.commitNowAllowingStateLoss();
        // Only when booking is off is the presenter asked for the menu state.
        if (!mReservationEnable) mCampusTablePresenter.refreshMenu(mUserId, mSchoolId);
    }

    @Override
    public int getHeadTitle() {
        return com.altavio.R.string.title_schedule;
    }

    @Override
    public int getLayout() {
        return com.altavio.R.layout.campus_common_fragment_content_layout;
    }
}
