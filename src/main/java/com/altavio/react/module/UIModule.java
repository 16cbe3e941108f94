/*
 * Bridges JavaScript calls into native navigation and app events: JS reaches it through the module
 * name returned by getName. Most methods do one of two things. They post an EventMessage keyed
 * "hybrid.*" or "qr.read.enable" on the default EventBus for native subscribers, or they start an
 * activity from the current foreground activity. Role methods write UserCache before launching
 * MainActivity. showKlassDailyState may reload school data asynchronously before it can open a
 * class. sendCrossAppMessage echoes a map back to JS as a device event.
 */
package com.altavio.react.module;

import android.content.Intent;

import com.blankj.utilcode.utils.ProcessUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.altavio.MainActivity;
import com.altavio.MainApplication;
import com.altavio.common.EventMessage;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.pojo.org.SchoolData;
import com.altavio.modules.service.UserService;
import com.altavio.modules.view.common.discovery.activity.MyInterestingActivity;
import com.altavio.modules.view.common.lesson.activity.LessonOrderRecordActivity;
import com.altavio.modules.view.common.protocol.activity.ProtocolActivity;
import com.altavio.modules.view.parent.mine.activity.MineMyChildrenActivity;
import com.altavio.modules.view.teacher.attendance.activity.AttendanceActivity;
import com.altavio.modules.view.teacher.attendance.activity.ClassAttendanceActivity;
import com.altavio.modules.view.teacher.user.activity.TeacherDetailActivity;
import com.altavio.react.ReactCommonActivity;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.UmengUtils;
import com.altavio.views.ILoadingController;
import com.altavio.views.LoadingController;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class UIModule extends ReactContextBaseJavaModule {

    public UIModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JS code finds this module under this exact string in NativeModules, so renaming it
        // breaks every JS caller.
        return "UIModule";
    }


    @ReactMethod
    public void start(String rootName) {
        // Only the event key and rootName travel on the bus; subscribers of "hybrid.start" decide
        // what happens.
        EventBus.getDefault().post(new EventMessage<>("hybrid.start", rootName));
    }

    @ReactMethod
    public void destroy(String rootName){
        EventBus.getDefault().post(new EventMessage<String>("hybrid.destroy", rootName));
    }

    @ReactMethod
    public void hideTab(){
        EventBus.getDefault().post(new EventMessage<>("hybrid.hideTab"));
    }

    @ReactMethod
    public void showTab(){
        EventBus.getDefault().post(new EventMessage<>("hybrid.showTab"));
    }

    @ReactMethod
    public void push(String stub,String router){
        EventBus.getDefault().post(new EventMessage<String>("hybrid.push", stub));
    }

    @ReactMethod
    public void pop(String stub){
        EventBus.getDefault().post(new EventMessage<String>("hybrid.pop", stub));
    }

    @ReactMethod
    public void closeReactApp(int stub){
        // The int is boxed into the payload, so subscribers of "hybrid.close" receive an Integer,
        // not a String like the other hybrid events.
        EventBus.getDefault().post(new EventMessage<>("hybrid.close", stub));
    }

    @ReactMethod
    public void closeReactAppAndExit(int stub){
        // The close event is posted before the process is torn down, so subscribers delivered on
        // the posting thread run first.
        EventBus.getDefault().post(new EventMessage<>("hybrid.close", stub));

        // Any exception from the two cleanup calls is swallowed, and the finally block still calls
        // System.exit(0), so the process ends whether or not cleanup succeeded.
        try {
            //杀死进程
            UmengUtils.onKillProcess(getCurrentActivity());
            ProcessUtils.killAllBackgroundProcesses(getCurrentActivity());
        } catch (Exception e) {

        } finally {
            //确定终止进行当前
            System.exit(0);
        }
    }

    @ReactMethod
    public void qrDecodeEnable(boolean enable) {
        // Subscribers of this key receive the flag as a boxed Boolean.
        EventBus.getDefault().post(new EventMessage<Boolean>("qr.read.enable",enable));
    }

    @ReactMethod
    public void switchAppRole(String role, int schoolId) {
        // The role change uses the current activity while it is still live, and that activity is
        // finished afterwards so it drops off the back stack.
        LetuUtils.switchAppRole(getCurrentActivity(),role,schoolId);
        getCurrentActivity().finish();
    }

    @ReactMethod
    public void switchSchool(int schoolId) {
        // The role is fixed to "PARENT" here; only the school id changes.
        getCurrentActivity().finish();
        LetuUtils.switchAppRole(getCurrentActivity(),"PARENT",schoolId);
    }

    @ReactMethod
    public void showRecordsOfTeacher(int teacherId) {
        // Passes the application instance, not the current activity, as the context.
        TeacherDetailActivity.openTeacherDetailActivity(MainApplication.getInstance(), teacherId);
    }

    @ReactMethod
    public void logEvent(String event, ReadableMap params){
        // A null map from JS is replaced by an empty native map, so reactUmeng never receives
        // null.
        if(params == null) params = new WritableNativeMap();
        UmengUtils.reactUmeng(getCurrentActivity(),event,params);
    }

    @ReactMethod
    public void openReactApp(String path,ReadableMap props){
        // The intent is built by ReactCommonActivity from path and props and launched from the
        // current activity.
        Intent intent = ReactCommonActivity.getReactActivityIntent(getCurrentActivity(),path,props);
        getCurrentActivity().startActivity(intent);
    }

    /**
     * A klassId of 0 opens the general attendance screen. Any other id opens that class: OrgCache
     * is tried first, and on a miss the school data is reloaded and the lookup is repeated once.
     */
    @ReactMethod
    public void showKlassDailyState(final int klassId){
        // intent stays null in the reload branch, so the startActivity at the end is skipped and
        // the callback launches the screen itself.
        Intent intent = null;
        if(klassId == 0){
            intent = new Intent(getCurrentActivity(),AttendanceActivity.class);
        }else{
            OrgClass klass =  OrgCache.THIS.getClassById(klassId);
            if (klass != null) {
                intent = ClassAttendanceActivity.getClassAttendanceActivityIntent(getCurrentActivity(),klass);
            }else{
                final ILoadingController loadingController = new LoadingController(getCurrentActivity());
                loadingController.showLoadingDialog();
                // If the class is still missing from OrgCache after the reload, nothing opens and
                // no message is shown.
                UserService.THIS.getInitSchoolData().subscribe(new DataCallback<SchoolData>() {
                    @Override
                    public void successful(SchoolData response, Response rawData) {
                        loadingController.dismissDialog();
                        OrgClass klass =  OrgCache.THIS.getClassById(klassId);
                        if (klass != null) {
                            Intent intent = ClassAttendanceActivity.getClassAttendanceActivityIntent(getCurrentActivity(),klass);
                            getCurrentActivity().startActivity(intent);
                        }
                    }

                    @Override
                    public void failed(String errorMesage, Call<SchoolData> rawCall) {
                        // On failure the loading dialog closes and the server's error text appears
                        // as a toast.
                        loadingController.dismissDialog();
                        loadingController.showRealToast(errorMesage);
                    }
                });
            }
        }

        if (intent != null) {
            getCurrentActivity().startActivity(intent);
        }
    }

    @ReactMethod
    public void showParentMain() {
        // The role is written to UserCache before MainActivity starts; showTeacherMain differs
        // only in the role string.
        UserCache.THIS.setCurrentRole("PARENT");
        Intent intent = new Intent(getCurrentActivity(),MainActivity.class);
        getCurrentActivity().startActivity(intent);
    }

    @ReactMethod
    public void showTeacherMain() {
        UserCache.THIS.setCurrentRole("TEACHER");
        Intent intent = new Intent(getCurrentActivity(),MainActivity.class);
        getCurrentActivity().startActivity(intent);
    }

    @ReactMethod
    public void interestingList() {
        getCurrentActivity().startActivity(MyInterestingActivity.getIntent(getCurrentActivity()));
    }

    @ReactMethod
    public void sendCrossAppMessage(ReadableMap bundle){
        // The bundle is converted to a HashMap and rebuilt as a native map before it is emitted to
        // every JS listener of "CrossAppMessage" on this context. A null bundle would throw here.
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("CrossAppMessage", Arguments.makeNativeMap(bundle.toHashMap()));
    }

    @ReactMethod
    public void openProtocolPage() {
        // Returns quietly when there is no foreground activity or it is finishing, because the
        // start call below needs a usable activity.
        if (getCurrentActivity() == null || getCurrentActivity().isFinishing()) {
            return;
        }

        Intent intent = ProtocolActivity.Companion.getIntent(getCurrentActivity(), true, false);
        getCurrentActivity().startActivity(intent);
    }

    @ReactMethod
    public void pushPayRecord() {
        if (getCurrentActivity() == null || getCurrentActivity().isFinishing()) {
            return;
        }

        Intent intent = new Intent(getCurrentActivity(), LessonOrderRecordActivity.class);
        getCurrentActivity().startActivity(intent);
    }

    @ReactMethod
    public void pushMyChildrenPage() {
        if (getCurrentActivity() == null || getCurrentActivity().isFinishing()) {
            return;
        }

        Intent intent = new Intent(getCurrentActivity(), MineMyChildrenActivity.class);
        getCurrentActivity().startActivity(intent);
    }
}
