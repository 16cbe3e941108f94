package com.altavio.modules.view.common.notification.presenter;

import com.altavio.common.EventMessage;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.service.MessageService;
import com.altavio.modules.service.NotificationService;
import com.altavio.modules.view.parent.message.event.MessageUnreadCountEvent;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Clears the unread marks of a system message list, then tells the message list which row to
 * refresh through "clear_message_unread_count".
 */
public class MessageSysClearUnreadPresenter {

    /**
     * Clears by message summary type, e.g. "system".
     */
    public void putClearMessageUnreadBySummary(int itemPosition, String type, int schoolId) {
        clear(MessageService.INSTANCE.putClearMessageUnread(type, schoolId), itemPosition, type);
    }

    /**
     * Clears the notifications of the given target labels in a school.
     */
    public void putClearMessageUnreadByTarget(int itemPosition, String type, int schoolId, String target) {
        clear(NotificationService.THIS.clearUnreadNotifications(schoolId, target), itemPosition, type);
    }

    private void clear(Observable<ResponseBody> observable, final int itemPosition, final String type) {
        observable.subscribe(new DataCallback<ResponseBody>() {
            @Override
            public void successful(ResponseBody body, Response response) {
                MessageUnreadCountEvent event = new MessageUnreadCountEvent();
                event.setItemPosition(itemPosition);
                event.setMessageType(type);
                EventBus.getDefault().post(new EventMessage<>("clear_message_unread_count", event));
            }

            @Override
            public void failed(String message, Call<ResponseBody> call) {
            }
        });
    }
}
