/*
 * Sets up every process-wide service the app needs when Android starts it: crash reporting and
 * upgrades, the local ActiveAndroid database and its column upgrades, push, analytics, HTTP
 * headers, logging, toasts and the React Native host. attachBaseContext runs first and installs
 * MultiDex and Tinker, then onCreate stores the instance in a static field and calls the init
 * steps in a fixed order. Static getters hand out the instance, the disk cache, the shared
 * preferences and a lazily built video cache proxy; these return null until onCreate has run. The
 * class also watches activity lifecycles to pass the resumed activity to the push handler and to
 * keep the React context once it is ready.
 */
package com.altavio;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import androidx.multidex.MultiDex;
import android.view.Gravity;

import cn.jpush.android.api.JPushInterface;
import cn.magicwindow.MWConfiguration;
import cn.magicwindow.MagicWindowSDK;
import cn.magicwindow.Session;

import com.AlexanderZaytsev.RNI18n.RNI18nPackage;
import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.blankj.utilcode.utils.AppUtils;
import com.blankj.utilcode.utils.DeviceUtils;
import com.blankj.utilcode.utils.SPUtils;
import com.cmcewen.blurview.BlurViewPackage;
import com.danikula.videocache.HttpProxyCacheServer;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.shell.MainReactPackage;
import com.iflytek.cloud.SpeechUtility;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.network.RetrofitHelper;
import com.altavio.modules.pojo.Article;
import com.altavio.modules.pojo.TCache;
import com.altavio.modules.pojo.book.Book;
import com.altavio.modules.pojo.draft.Draft;
import com.altavio.modules.pojo.letter.ConversationDetail;
import com.altavio.modules.pojo.letter.ConversationMember;
import com.altavio.modules.pojo.media.MediaStorage;
import com.altavio.modules.pojo.newrecord.db.TNewRecordTemplate;
import com.altavio.modules.pojo.notification.BulletinTemplate;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.pojo.org.Role;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.pojo.org.UserRelation;
import com.altavio.modules.pojo.slientupload.SlientUploadSchedule;
import com.altavio.modules.pojo.slientupload.SlientUploadStatus;
import com.altavio.modules.pojo.unread.UnReadCount;
import com.altavio.modules.service.BearyChatService;
import com.altavio.react.LetuMainPackages;
import com.altavio.receiver.JpushDataControl;
import com.altavio.utils.ACache;
import com.altavio.utils.DBUtils;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.StringUtils;
import com.altavio.utils.Toasty;
import com.altavio.utils.UmengUtils;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.FormatStrategy;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.BuglyStrategy;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.thefinestartist.Base;
import com.umeng.analytics.MobclickAgent;

import fr.greweb.reactnativeviewshot.RNViewShotPackage;

import hugo.weaving.DebugLog;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MainApplication extends Application implements ReactApplication, Application.ActivityLifecycleCallbacks {

    /**
     * Set at the start of onCreate and never cleared, so every static accessor below depends on
     * onCreate having run first.
     */
    private static MainApplication mContext;

    private HttpProxyCacheServer proxy;

    /**
     * Both statics stay null until initCache and initSP run in onCreate; their getters are
     * synchronized on the class, like their init methods.
     */
    private static ACache mCache;
    private static SPUtils mSPUtil;

    public static synchronized ACache getCache() {
        return mCache;
    }

    private static synchronized void initCache(Context context) {
        mCache = ACache.get(context.getFilesDir());
    }

    private static synchronized void initSP() {
        // Reads mContext, so it must run after onCreate has assigned it; the preferences file is
        // named "santu".
        mSPUtil = new SPUtils(mContext, "santu");
    }

    public static synchronized SPUtils getSP() {
        return mSPUtil;
    }

    public static void showDebugDBAddressLogToast(Context context) {
    }

    public static MainApplication getInstance() {
        return mContext;
    }

    /**
     * Builds the proxy on the first call and returns the same instance afterwards; calling this
     * before onCreate fails because getInstance is still null.
     */
    public static HttpProxyCacheServer getProxy() {
        MainApplication app = MainApplication.getInstance();
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    private int appCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before initCache, initSP and any getInstance call below, all of which read
        // this field.
        mContext = this;

        initBugly();

        // The database is opened here, before any of the later steps that could read cached
        // models.
        initActiveAndroid();
        registerActivityLifecycleCallbacks(this);
        initMoChuang();

        initCache(getInstance());
        initSP();
        initJPush();
        initRetrofitToken();
        initStetho();
        initUmeng();
        initLogger();
        initLeakCanary();
        Base.initialize(this);
        // mReactNativeHost and the listener are instance fields, set before onCreate runs, so the
        // listener is never null when it is registered here.
        registerReactInstanceEventListener();
        SpeechUtility.createUtility(this, "appid=YOUR_IFLYTEK_APP_ID");
        initToasty();
        // Runs after initRetrofitToken, so the client header built there does not see the role
        // written here.
        initAppBuildRole();
    }

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // With developer support off, React Native loads the JavaScript bundle packed into the
            // APK instead of asking a dev server for it.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // Packages whose native modules and views are exposed to JavaScript; Arrays.asList
            // gives a fixed-size list.
            return Arrays.asList(
                    new MainReactPackage(),
                    new LetuMainPackages(),
                    new BlurViewPackage(),
                    new RNViewShotPackage(),
                    new RNI18nPackage()
            );
        }
    };

    /**
     * Null until the first React context finishes initializing; the listener below fills it in.
     */
    private ReactContext mReactContext;

    private ReactContext getReactContext() {
        return mReactContext;
    }

    private void registerReactInstanceEventListener() {
        mReactNativeHost.getReactInstanceManager().addReactInstanceEventListener(mReactInstanceEventListener);
    }

    private void unRegisterReactInstanceEventListener() {
        mReactNativeHost.getReactInstanceManager().removeReactInstanceEventListener(mReactInstanceEventListener);
    }

    public void reloadReactInstanceManager() {
        // Builds a new React context on a background thread; when it is ready the listener fires
        // again and replaces mReactContext.
        mReactNativeHost.getReactInstanceManager().recreateReactContextInBackground();
    }

    private void initAppBuildRole() {
        // 给apk包打上角色标记
        UserCache.THIS.setCurrentRole("PARENT");
    }

    private final ReactInstanceManager.ReactInstanceEventListener mReactInstanceEventListener = new ReactInstanceManager.ReactInstanceEventListener() {
        @Override
        public void onReactContextInitialized(ReactContext context) {
            // Called on each context initialization, including after reloadReactInstanceManager,
            // so this always holds the most recent context.
            mReactContext = context;
        }
    };

    private void initLogger() {
        // Log lines carry no thread header and no method lines.
        FormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)  // (Optional) Whether to show thread info or not. Default true
                .methodCount(0)         // (Optional) How many method line to show. Default 2
                .methodOffset(2)        // (Optional) Hides internal method calls up to offset. Default 5
                .build();

        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy));
    }

    private void initLeakCanary() {
    }

    private void initUmeng() {
        UmengUtils.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        // Turns off the automatic activity duration tracking.
        UmengUtils.openActivityDurationTrack(false);
    }

    private void initStetho() {
    }

    private void initBugly() {
        BuglyStrategy strategy = new BuglyStrategy();
        strategy.setAppChannel(LetuUtils.getChannelName(this));
        strategy.setAppVersion(AppUtils.getAppVersionName(this));
        strategy.setAppPackageName(this.getPackageName());
        strategy.setDeviceID(DeviceUtils.getAndroidID(this));
        // The report delay is given in milliseconds: 10 * 1000 = 10000 ms, or ten seconds.
        strategy.setAppReportDelay(10 * 1000);
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {

            @Override
            public synchronized Map<String, String> onCrashHandleStart(int crashType,
                                                                       String errorType,
                                                                       String errorMessage,
                                                                       String errorStack) {
                try {
                    if (LetuUtils.isTestMode(MainApplication.getInstance())) {
                        BearyChatService.THIS.sendCrashStack(errorMessage + ":" + errorType + "\r\n" + errorStack);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // LinkedHashMap keeps the keys in insertion order, so user-id comes before
                // user-name.
                LinkedHashMap<String, String> crashExtraMessage = new LinkedHashMap<String, String>();
                User userInfo = OrgCache.THIS.getMyProfile();
                if (userInfo != null) {
                    crashExtraMessage.put("user-id", String.valueOf(userInfo.id));
                    crashExtraMessage.put("user-name", userInfo.name);
                }
                return crashExtraMessage; //返回的内容将被上报，同时也可以在控制台中看到。
            }

        });
        // Tags reports with the signed-in user's id when a profile is already cached at startup;
        // with no profile, reports carry no user id.
        User userInfo = OrgCache.THIS.getMyProfile();
        if (userInfo != null) {
            CrashReport.setUserId(String.valueOf(userInfo.id));
            Bugly.setUserId(this, String.valueOf(userInfo.id));
        }

        // The third argument turns on Bugly debug mode only for test-mode builds.
        Bugly.init(getInstance(), "YOUR_BUGLY_APP_ID", LetuUtils.isTestMode(this), strategy);      // 用于升级

        Beta.init(this, LetuUtils.isTestMode(this));
        Beta.checkUpgrade(false, true);
    }

    private void initMoChuang() {
        // 创建配置实例并配置
        MWConfiguration config = new MWConfiguration(this);
        // Uses the same channel name as Bugly; debug mode is switched on here for every build.
        config
                .setChannel(LetuUtils.getChannelName(this))
                .setDebugModel(true)
                //设置 Fragment 会话采集
                .setPageTrackWithFragment(true)
                .setSharePlatform(0);
        MagicWindowSDK.initSDK(config);
        // Lets the SDK track sessions automatically for this application.
        Session.setAutoSession(this);
    }

    @DebugLog
    private void initActiveAndroid() {
        Configuration.Builder builder = new Configuration.Builder(this);
        // Only the classes listed here are mapped to tables, so a new model has to be added to
        // this list before ActiveAndroid can store it.
        builder.setModelClasses(
                User.class, UserRelation.class, Role.class,
                OrgClass.class, OrgClass.ClassUser.class,
                ConversationMember.class, ConversationDetail.class,
                MediaStorage.class, SlientUploadSchedule.class,
                Article.class, Book.class, SlientUploadStatus.class,
                UnReadCount.class, Draft.class, User.Contact.class,
                TCache.class, TNewRecordTemplate.class, BulletinTemplate.class);
        ActiveAndroid.initialize(builder.create());
        ActiveAndroid.setLoggingEnabled(true);
        // Must follow ActiveAndroid.initialize, because each check reads
        // ActiveAndroid.getDatabase().
        upgradeDatabase();
    }

    @DebugLog
    private void upgradeDatabase() {
        // Each step adds a column only when the table lacks it, so running all of them on every
        // launch leaves an up-to-date database unchanged. Databases built from the current models
        // already have these columns, and older ones get only the columns they are missing. SQLite
        // compares table names without regard to case, so USER and user, or CLASS and class, name
        // the same table.
        if (DBUtils.isTableColumnNotExists(ActiveAndroid.getDatabase(), "USER", "is_born")) {
            ActiveAndroid.execSQL(" ALTER TABLE USER ADD COLUMN is_born BOOLEAN ");
        }
        if (DBUtils.isTableColumnNotExists(ActiveAndroid.getDatabase(), "USER", "username_pinyin")) {
            ActiveAndroid.execSQL(" ALTER TABLE USER ADD COLUMN username_pinyin VERCHAR(1000) ");
        }
        if (DBUtils.isTableColumnNotExists(ActiveAndroid.getDatabase(), "USER", "last_school")) {
            ActiveAndroid.execSQL(" ALTER TABLE USER ADD COLUMN last_school INTEGER ");
        }
        if (DBUtils.isTableColumnNotExists(ActiveAndroid.getDatabase(), "USER", "english_name")) {
            ActiveAndroid.execSQL(" ALTER TABLE USER ADD COLUMN english_name VARCHAR(200) ");
        }
        if (DBUtils.isTableColumnNotExists(ActiveAndroid.getDatabase(), "CLASS", "name_pinyin")) {
            ActiveAndroid.execSQL(" ALTER TABLE CLASS ADD COLUMN name_pinyin VARCHAR(200) ");
        }
        if (DBUtils.isTableColumnNotExists(ActiveAndroid.getDatabase(), "media_storage", "thumbnail_path")) {
            ActiveAndroid.execSQL(" ALTER TABLE media_storage ADD COLUMN thumbnail_path VARCHAR(2000) ");
        }
        if (DBUtils.isTableColumnNotExists(ActiveAndroid.getDatabase(), "book", "score")) {
            ActiveAndroid.execSQL(" ALTER TABLE book ADD COLUMN score INTEGER ");
        }
        if (DBUtils.isTableColumnNotExists(ActiveAndroid.getDatabase(), "book", "my_rate")) {
            ActiveAndroid.execSQL(" ALTER TABLE book ADD COLUMN my_rate INTEGER ");
        }
        if (DBUtils.isTableColumnNotExists(ActiveAndroid.getDatabase(), "USER", "banner")) {
            ActiveAndroid.execSQL(" ALTER TABLE USER ADD COLUMN banner VARCHAR(200) ");
        }
        if (DBUtils.isTableColumnNotExists(ActiveAndroid.getDatabase(), "USER", "avatar_id")) {
            ActiveAndroid.execSQL(" ALTER TABLE USER ADD COLUMN avatar_id VARCHAR(200) ");
        }
        if (DBUtils.isTableColumnNotExists(ActiveAndroid.getDatabase(), "class", "type")) {
            ActiveAndroid.execSQL(" ALTER TABLE class ADD COLUMN type VARCHAR(200) ");
        }
        if (DBUtils.isTableColumnNotExists(ActiveAndroid.getDatabase(), "user_relation", "can_pickup_child")) {
            ActiveAndroid.execSQL(" ALTER TABLE USER_RELATION ADD COLUMN can_pickup_child BOOLEAN");
        }
    }

    private void initJPush() {
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        // Logs the push registration ID; it can be empty until the SDK has finished registering.
        Logger.i("=======" + JPushInterface.getRegistrationID(this));

    }

    private void initRetrofitToken() {
        // The token is read once at startup and added as a default header for later Retrofit
        // requests.
        RetrofitHelper.addHeader("AUTH-TOKEN", UserCache.THIS.getToken());
        // The value is "android,spacetime,<role in lower case>;<version name>", so with role
        // PARENT and version 2.1.0 it reads android,spacetime,parent;2.1.0.
        RetrofitHelper.addHeader("X-Etu-Client", StringUtils.join(new String[]{
                "android", "spacetime", LetuUtils.getCurrentBuildRole().toLowerCase()
        }, ",").concat(";").concat(AppUtils.getAppVersionName(this)));
        // getLanguage gives only the language code, such as "zh" or "en", with no region.
        RetrofitHelper.addHeader("Accept-Language", Locale.getDefault().getLanguage());
    }

    private void initToasty() {
        // Toasts are centered, with white text at size 18, and their icons keep their own colors.
        Toasty.Config.getInstance().gravity(Gravity.CENTER)
                .setTextColor(Color.parseColor("#ffffff"))
                .setTextSize(18)
                .tintIcon(false).apply();
    }

    private HttpProxyCacheServer newProxy() {
        return new HttpProxyCacheServer(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in the secondary dex files can be loaded by every init
        // step.
        MultiDex.install(base);
        // Tinker is installed here, in attachBaseContext, so that it runs before onCreate.
        Beta.installTinker();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Raised each time any activity starts.
        appCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // A WeakReference lets the push handler reach the resumed activity without keeping it in
        // memory after it is destroyed.
        JpushDataControl.INSTANCE.setCurrentActivity(new WeakReference<Activity>(activity));
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Lowered each time any activity is destroyed.
        appCount--;
    }
}
