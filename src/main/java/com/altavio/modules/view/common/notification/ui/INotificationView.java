/*
 * Declares the callbacks a notification screen implements: completion of a refresh, a load-more or
 * a pending-item refresh with affected ids, plus empty, error, stop and auto-refresh requests.
 */
package com.altavio.modules.view.common.notification.ui;

import com.altavio.base.IBaseView;
import com.altavio.modules.pojo.notification.NotificationData;

import java.util.List;

public interface INotificationView extends IBaseView {

    void loadMoreComplete(NotificationData notificationData);

    void pendingOthersRefreshComplete(NotificationData notificationData, List<Integer> listId);

    void refreshComplete(NotificationData notificationData);

    void showEmpty();

    void showError(String text);

    void stop();

    void autoRefresh();
}
