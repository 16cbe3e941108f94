/*
 * Callback that a participant picker fires when one user, one class, or everyone is selected or
 * deselected.
 */
package com.altavio.modules.view.teacher.user.listener;

import com.altavio.modules.pojo.org.OrgClass;
import com.altavio.modules.pojo.org.User;

/**
 * Description : 选择用户回调接口
 */

public interface OnParticipantSelectedListener {
    void onUserSelect(boolean isSelected, User user);

    void onGroupSelect(boolean isSelected, OrgClass cls);

    void onAllSelect();
}
