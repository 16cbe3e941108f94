/*
 * Receives the push SDK's callbacks and routes them by payload content. A custom message's JSON
 * extra is parsed on an io thread for its "type" field, which selects a JMessageHandler from
 * HANDLER_MAP; that handler is bound to the context and given the whole JSON string. When a
 * notification arrives, its extras are parsed into a JpushExtra, stored in the JpushDataControl
 * singleton, and dispatched by the app's build role; letter and record notifications also post
 * events. When a notification is opened, the app follows it directly if the school matches or the
 * role is parent; otherwise it asks on the current activity whether to switch school first.
 */
package com.altavio.receiver;

import android.app.Activity;
import android.content.Context;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melsadex.android.log.MELog;
import com.google.gson.Gson;
import com.altavio.R;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.event.record.NewRecordCreateEvent;
import com.altavio.modules.event.redpoint.LetterAddReceiveEvent;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.pojo.notification.JpushExtra;
import com.altavio.modules.service.SchoolService;
import com.altavio.receiver.jpush.handler.ClassCreateHandler;
import com.altavio.receiver.jpush.handler.ClassDeleteHandler;
import com.altavio.receiver.jpush.handler.ClassInvitationApproveHandler;
import com.altavio.receiver.jpush.handler.ClassMemberCreateHandler;
import com.altavio.receiver.jpush.handler.ClassMemberDeleteHandler;
import com.altavio.receiver.jpush.handler.ClassMemberUpdateHandler;
import com.altavio.receiver.jpush.handler.ClassUpdateHandler;
import com.altavio.receiver.jpush.handler.ConversationMemberCreateHandler;
import com.altavio.receiver.jpush.handler.ConversationMemberDeleteHandler;
import com.altavio.receiver.jpush.handler.ConversationMemberUpdateHandler;
import com.altavio.receiver.jpush.handler.JMessageHandler;
import com.altavio.receiver.jpush.handler.KickHandler;
import com.altavio.receiver.jpush.handler.LogUploadHandler;
import com.altavio.receiver.jpush.handler.MissCheckHandler;
import com.altavio.receiver.jpush.handler.ParentAppoveJoinClassHandler;
import com.altavio.receiver.jpush.handler.SchoolMemberCreateHandler;
import com.altavio.receiver.jpush.handler.SchoolMemberDeleteHandler;
import com.altavio.receiver.jpush.handler.SchoolMemberUpdateHandler;
import com.altavio.receiver.jpush.handler.UserRelationCreateHandler;
import com.altavio.receiver.jpush.handler.UserRelationDeleteHandler;
import com.altavio.receiver.jpush.handler.UserRelationUpdateHandler;
import com.altavio.utils.GsonHelper;
import com.altavio.utils.LetuUtils;
import com.altavio.utils.StringUtils;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Description : 极光相关服务接收器
 */

public class JPushMessageReceiver extends cn.jpush.android.service.JPushMessageReceiver {

    /**
     * Keys are the "type" values that custom messages may carry. A message whose type has no entry
     * here is dropped with an "error type" log, so a new message type also needs a line here. The
     * map is filled by an instance initializer of an anonymous HashMap subclass.
     */
    private final Map<String, JMessageHandler> HANDLER_MAP = new HashMap<String, JMessageHandler>() {
        {
            put("miss_check_classes", new MissCheckHandler());
            put("another-device-active", new KickHandler());
            put("approve_class_invitation", new ClassInvitationApproveHandler());
            put("guardian_accept_join_class", new ParentAppoveJoinClassHandler());

            //家长班级列表实时更新
            put("relation-create", new UserRelationCreateHandler());
            put("relation-update", new UserRelationUpdateHandler());
            put("relation-delete", new UserRelationDeleteHandler());

            //通讯录,实时更新数据
            put("class-create", new ClassCreateHandler());
            put("class-update", new ClassUpdateHandler());
            put("class-delete", new ClassDeleteHandler());

            put("class-member-create", new ClassMemberCreateHandler());
            put("class-member-update", new ClassMemberUpdateHandler());
            put("class-member-delete", new ClassMemberDeleteHandler());

            put("school-member-create", new SchoolMemberCreateHandler());
            put("school-member-update", new SchoolMemberUpdateHandler());
            put("school-member-delete", new SchoolMemberDeleteHandler());

            put("conversation-member-create", new ConversationMemberCreateHandler());
            put("conversation-member-update", new ConversationMemberUpdateHandler());
            put("conversation-member-delete", new ConversationMemberDeleteHandler());

            put("log-file-upload", new LogUploadHandler());

        }
    };

    //从消息中解析类型
    private Observable<String> getTargetLabel(String json) {
        // subscribeOn(io) moves the JSON parsing off the calling thread. JSONObject.getString
        // throws when "type" is absent, and the exception reaches the subscriber's onError as a
        // normal stream error.
        return Observable.just(json).subscribeOn(Schedulers.io()).map(new Function<String, String>() {
            @Override
            public String apply(String json) throws Exception {
                // Example: the extra {"type":"class-update",...} maps to "class-update", which
                // selects ClassUpdateHandler below.
                JSONObject jsonObject = new JSONObject(json);
                return jsonObject.getString("type");
            }
        });
    }

    //自定义消息接收
    @Override
    public void onMessage(final Context context, CustomMessage customMessage) {
        final String extras = customMessage.extra;
        if (StringUtils.isEmpty(extras)) {
            return;
        }
        MELog.i("***app.jpush*** onMessage,\n" + extras);
        //自定义消息 合法性检测
        getTargetLabel(extras).map(new Function<String, JMessageHandler>() {
            @Override
            public JMessageHandler apply(String s) throws Exception {
                // An unknown type throws here, so the stream ends in onError and no handler runs.
                JMessageHandler handler = HANDLER_MAP.get(s);
                if (handler == null) {
                    throw new Exception("error type");
                }
                return handler;
            }
        }).observeOn(Schedulers.io()).subscribe(new Observer<JMessageHandler>() {

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(JMessageHandler jMessageHandler) {
                try {
                    // The context is bound before execute, so execute runs with the context of
                    // this broadcast.
                    jMessageHandler.bindContext(context);
                    if (StringUtils.isNotEmpty(extras)) {
                        // The handler receives the full original JSON string, not just the type,
                        // so it can read its own fields.
                        jMessageHandler.execute(extras);
                    }
                } catch (Exception e) {
                    // Exceptions thrown by a handler are passed to onError by hand, which just
                    // logs them.
                    onError(e);
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.e(e.getLocalizedMessage());
            }

            @Override
            public void onComplete() {
            }
        });
    }


    //收到通知
    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        // The superclass is called first so the SDK's own handling still takes place.
        super.onNotifyMessageArrived(context, message);
        String extra = message.notificationExtras;
        if (StringUtils.isEmpty(extra)) {
            return;
        }
        MELog.i("***app.jpush*** onNotifyMessageArrived,\n" + extra);
        Gson gson = GsonHelper.THIS.getGson();
        // Unlike custom messages, notification extras are parsed with the shared Gson instance
        // into a typed object.
        JpushExtra jpushExtra = gson.fromJson(extra, JpushExtra.class);
        // target_label, action and source_id must all be non-empty; if any is missing, only a
        // debug log results.
        if (jpushExtra != null
                && !StringUtils.isEmpty(jpushExtra.target_label)
                && !StringUtils.isEmpty(jpushExtra.action)
                && !StringUtils.isEmpty(jpushExtra.source_id)) {
            // The handle calls below take no arguments, so setting the extra here is the only way
            // this method passes it to them.
            JpushDataControl.INSTANCE.setJpushExtra(jpushExtra);
            // Parent builds and teacher builds each get their own handling for the same
            // notification.
            if (LetuUtils.isCurrentBuildRoleParent()){
                JpushDataControl.INSTANCE.handleParentPush();
            }else {
                JpushDataControl.INSTANCE.handleTeacherPush();
            }

            // source_id must be a decimal integer string here, because Integer.valueOf parses it;
            // for example, "42" posts a red-point event for letter 42.
            if ("letter".equals(jpushExtra.target_label) && "add_letter".equals(jpushExtra.action)) {
                // 直接创建一个红点消息
                new LetterAddReceiveEvent().post(Integer.valueOf(jpushExtra.source_id));
            }

            // New-record events carry the whole JpushExtra rather than just the id.
            if ("record".equals(jpushExtra.target_label) && "create_record".equals(jpushExtra.action)) {
                new NewRecordCreateEvent().post(jpushExtra);
            }
        } else {
            Logger.d("ACTION_NOTIFICATION_RECEIVED target_label or action is null");
        }

    }

    //用户点击后，跳转页面
    @Override
    public void onNotifyMessageOpened(final Context context, NotificationMessage notificationMessage) {
        // The superclass is called before any app-specific routing.
        super.onNotifyMessageOpened(context, notificationMessage);
        String extra = notificationMessage.notificationExtras;
        if (StringUtils.isEmpty(extra)) {
            return;
        }
        MELog.i("***app.jpush*** onNotifyMessageOpened,\n" + extra);
        Gson gson = GsonHelper.THIS.getGson();
        final JpushExtra jpushExtra = gson.fromJson(extra, JpushExtra.class);
        // Opening a notification needs only target_label, which is less than arrival needs.
        if (jpushExtra.target_label == null) {
            Logger.d("ACTION_NOTIFICATION_OPENED nActionExtra is null");
            return;
        }
        //如果当前域名不同且不是家长，弹框询问是否切换
        if (UserCache.THIS.getCurrentSchoolId() == jpushExtra.org_id || LetuUtils.isCurrentBuildRoleParent()) { //域名相同 或者家长
            JpushDataControl.INSTANCE.setJpushExtra(jpushExtra);
            JpushDataControl.INSTANCE.handlePushSkip();
        } else {
            // The dialog needs a live activity; with none, or one that is finishing, the tap does
            // nothing.
            final Activity activity = JpushDataControl.INSTANCE.getCurrentActivity();
            if (activity == null) {
                return;
            } else if (activity.isFinishing()) {
                return;
            }
            // cancelable(false) makes the user pick one of the two buttons.
            new MaterialDialog.Builder(activity)
                    .content(activity.getString(R.string.switch_school_to_check_the_news))
                    .cancelable(false)
                    .positiveText(activity.getString(R.string.dialog_switch))
                    .positiveColorRes(R.color.baseColor)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(final MaterialDialog dialog, DialogAction which) {
                            // The server's last school is patched first; the extra is stored and
                            // the role switched only after that call succeeds.
                            SchoolService.THIS.patchLastSchool(jpushExtra.org_id).subscribe(new DataCallback<ResponseBody>() {
                                @Override
                                public void successful(ResponseBody body, Response response) {
                                    JpushDataControl.INSTANCE.setJpushExtra(jpushExtra);
                                    // The extra is stored before the switch, and the same org_id
                                    // is passed to switchAppRole.
                                    LetuUtils.switchAppRole(activity, LetuUtils.getCurrentBuildRole(), jpushExtra.org_id);
                                    dialog.dismiss();
                                }

                                @Override
                                public void failed(String message, Call<ResponseBody> call) {
                                    // On failure the dialog closes and the current school is left
                                    // as it was.
                                    dialog.dismiss();
                                }
                            });
                        }
                    })
                    .negativeText(activity.getString(R.string.dialog_cancel))
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Cancelling discards the notification's target; nothing is stored in
                            // JpushDataControl.
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

}
