/*
 * Abstract base activity that sets up every screen the same way and hands loading, empty, error
 * and toast UI to a LoadingController. onCreate inflates the layout from getLayout, registers with
 * EventBus, binds views and builds the controller, so every delegating method relies on onCreate
 * having run first. Each lifecycle callback pushes its ActivityEvent into a BehaviorSubject, which
 * the RxLifecycle methods turn into transformers that end streams at a chosen event. onResume also
 * opens KickActivity when the user cache reports a kick, and a "login.out" event finishes the
 * activity.
 */
package com.altavio.base;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import cn.magicwindow.Session;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melsadex.android.log.MELog;
import com.quadaren.emptylayout.EmptyLayout;
import com.altavio.common.EventMessage;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.service.SchoolService;
import com.altavio.modules.service.UserRelationService;
import com.altavio.modules.view.common.kick.KickActivity;
import com.altavio.utils.AppUtils;
import com.altavio.utils.GlideHelper;
import com.altavio.utils.StringUtils;
import com.altavio.views.IBackToContentTopView;
import com.altavio.views.ILoadingController;
import com.altavio.views.LoadingController;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity implements IBaseView, LifecycleProvider<ActivityEvent> {
    /**
     * Fed by each lifecycle callback; because it is a BehaviorSubject, a new subscriber first
     * receives the most recent event.
     */
    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();

    private ILoadingController mLoadingController;

    /**
     * When true, which is the default, onResume checks the kick flag; willKicked(false) turns that
     * check off.
     */
    private boolean mWillKicked = true;

    public ILoadingController getLoadingController() {
        return mLoadingController;
    }

    @Override
    public void initUIShow(ViewGroup currentView) {
        mLoadingController.initUIShow(currentView);
    }

    /**
     * Runs on the main thread for every EventMessage, and only the "login.out" action finishes the
     * activity; since each BaseActivity stays registered from onCreate to onDestroy, one such post
     * closes all open ones.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void logout(EventMessage event) {
        if ("login.out".equals(event.action)) {
            finish();
        }
    }

    /**
     * Computed once at construction and used only as the prefix of this class's log lines.
     */
    private String packageName = MELog.getObjectPackageName(this);

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MELog.i(">>> " + packageName + " onCreate <<<");
        // A layout id of 0 skips setContentView and leaves the subclass to set its own content.
        if (getLayout() != 0) {
            setContentView(getLayout());
        }
        AppUtils.setActivityOrientation(this);
        // EventBus refuses a second registration of the same subscriber, so any earlier
        // registration is dropped first.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().register(this);
        // Binding comes after setContentView so the annotated views exist; the controller is
        // created next, and any delegating method called before this point would find it null.
        ButterKnife.bind(this);
        mLoadingController = new LoadingController(this);
        lifecycleSubject.onNext(ActivityEvent.CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MELog.i(">>> " + packageName + " onResume <<<");
        // Session and Glide are resumed here and paused in onPause, which keeps the two calls
        // paired.
        Session.onResume(this);
        GlideHelper.resumeLoad(this);
        lifecycleSubject.onNext(ActivityEvent.RESUME);
        // Any non-empty kick value starts KickActivity on each resume while the flag is set; an
        // empty value does nothing.
        if (mWillKicked && StringUtils.isNotEmpty(UserCache.THIS.isKicked())) {
            startActivity(KickActivity.createIntent(this));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MELog.i(">>> " + packageName + " onPause <<<");
        Session.onPause(this);
        GlideHelper.pauseLoad(this);
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        MELog.i(">>> " + packageName + " onStart <<<");
        lifecycleSubject.onNext(ActivityEvent.START);
    }

    protected void onStop() {
        super.onStop();
        MELog.i(">>> " + packageName + " onStop <<<");
        lifecycleSubject.onNext(ActivityEvent.STOP);
    }

    protected void onDestroy() {
        MELog.i(">>> " + packageName + " onDestroy <<<");
        // The dialog is dismissed and DESTROY is emitted before unregistering and super.onDestroy,
        // so Rx streams bound to this activity end while its views still exist.
        mLoadingController.dismissDialog();
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void dismissDialog() {
        MELog.i(">>> " + packageName + " dismissDialog <<<");
        // Skipped once the activity is finishing, so a closing window gets no dialog or layout
        // change; every show and dismiss method below has the same guard, while the toast methods
        // have none.
        if (!isFinishing()) {
            mLoadingController.dismissDialog();
        }
    }

    @Override
    public void dismissUIShow() {
        MELog.i(">>> " + packageName + " dismissUIShow <<<");
        if (!isFinishing()) {
            mLoadingController.dismissUIShow();
        }
    }

    public MaterialDialog getDialog() {
        // The cast assumes the controller built in onCreate holds a MaterialDialog.
        return (MaterialDialog) mLoadingController.getDialog();
    }

    @Override
    public EmptyLayout getUIShow() {
        return (EmptyLayout) mLoadingController.getUIShow();
    }

    public void initDialog() {
        mLoadingController.initDialog();
    }

    @Override
    public void showEmptyUIShow(String msg) {
        MELog.i(">>> " + packageName + " showEmptyUIShow(msg) <<<");
        if (!isFinishing()) {
            mLoadingController.showEmptyUIShow(msg);
        }
    }

    public void showEmptyUIShow(String msg, String buttonMsg,View.OnClickListener click){
        MELog.i(">>> " + packageName + " showEmptyUIShow(msg, btnText, click) <<<");
        if (!isFinishing()) {
            mLoadingController.showEmptyUIShow(msg, buttonMsg, click);
        }
    }

    @Override
    public void showErrorUIShow(String msg) {
        MELog.i(">>> " + packageName + " showErrorUIShow(msg) <<<");
        if (!isFinishing()) {
            mLoadingController.showErrorUIShow(msg);
        }
    }

    public void showErrorUIShow(String msg, String buttonMsg,View.OnClickListener click){
        MELog.i(">>> " + packageName + " showErrorUIShow(msg, btnText, click) <<<");
        if (!isFinishing()) {
            mLoadingController.showErrorUIShow(msg, buttonMsg, click);
        }
    }

    @Override
    public void showLoadingDialog() {
        MELog.i(">>> " + packageName + " showLoadingDialog <<<");
        if (!isFinishing()) {
            mLoadingController.showLoadingDialog();
        }
    }

    @Override
    public void showLoadingDialog(String content) {
        MELog.i(">>> " + packageName + " showLoadingDialog(msg) <<<");
        if (!isFinishing()) {
            mLoadingController.showLoadingDialog(content);
        }
    }

    @Override
    public void showUILoading() {
        MELog.i(">>> " + packageName + " showUILoading <<<");
        if (!isFinishing()) {
            mLoadingController.showUILoading();
        }
    }

    @Override
    public void showUILoading(String msg) {
        MELog.i(">>> " + packageName + " showUILoading(msg) <<<");
        if (!isFinishing()) {
            mLoadingController.showUILoading(msg);
        }
    }

    @Override
    public void showToast(String msg) {
        MELog.i(">>> " + packageName + " showToast <<<");
        mLoadingController.showToast(msg);
    }

    public void showToastDelay(String msg, Runnable r){
        MELog.i(">>> " + packageName + " showToastDelay <<<");
        mLoadingController.showToastDelay(msg, r);
    }

    public  void showRealToast(String msg) {
        MELog.i(">>> " + packageName + " showRealToast <<<");
        mLoadingController.showRealToast(msg);
    }

    /**
     * 初始化缓存信息
     */
    public void initCacheData() {
        if (UserCache.THIS.currentRoleIsTeacher()) {
            //老师请求所有班级的老师
            SchoolService.THIS.getSchoolMemberSilent(this);
        } else {
            //家长用户请求所有孩子的信息
            UserRelationService.THIS.getUserRelationDataSilent();
        }
    }

    /**
     * 根据URI获取参数
     *
     * @param queryParamKey 参数名
     * @return 参数值
     */
    public String getQueryParamByUri(String queryParamKey) {
        // With no data URI the result is ""; for a URI ending in ?id=5 and key "id" it is "5", and
        // a key the URI lacks gives whatever Uri.getQueryParameter returns, which is null.
        Uri uri = getIntent().getData();
        if (uri != null) {
            return uri.getQueryParameter(queryParamKey);
        }
        return "";
    }

    @Override
    @Nonnull
    public Observable<ActivityEvent> lifecycle() {
        // hide() exposes the events without letting callers cast back to the subject and push
        // their own.
        return lifecycleSubject.hide();
    }

    @Override
    @Nonnull
    public <T> LifecycleTransformer<T> bindUntilEvent(@Nonnull ActivityEvent event) {
        // The returned transformer completes the bound stream as soon as the given event is
        // emitted.
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    @Nonnull
    public <T> LifecycleTransformer<T> bindToLifecycle() {
        // Always ends bound streams at DESTROY, whatever event the activity is in when binding.
        return bindUntilEvent(ActivityEvent.DESTROY);
    }

    /**
     * Layout resource inflated in onCreate; return 0 to skip inflation.
     */
    public abstract int getLayout();

    public void willKicked(boolean isKicked) {
        // Read in onResume, so a change takes effect at the next resume.
        mWillKicked = isKicked;
    }

    /**
     * A second click within this many milliseconds of the recorded click triggers the scroll;
     * exactly 300 still triggers, as the test is strictly greater-than.
     */
    private final long backToTopClickDelay = 300l;
    private long lastBackToTopClickTime = 0l;
    public void setBackToContentTop(int viewResId, final IBackToContentTopView view){
        // findViewById searches the content view, so call this only after onCreate has set the
        // layout.
        findViewById(viewResId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: clicks at 1000 and 1200 ms are 200 apart, so the second scrolls and
                // 1000 stays recorded; a third at 1250 scrolls too, while one at 1400 is 400 apart
                // and only records 1400.
                long currentTime = System.currentTimeMillis();
                // a second click within the delay scrolls back to the top
                if (currentTime - lastBackToTopClickTime > backToTopClickDelay) {
                    lastBackToTopClickTime = currentTime;
                } else {
                    view.onBackToContentTop();
                }
            }
        });
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }
}
