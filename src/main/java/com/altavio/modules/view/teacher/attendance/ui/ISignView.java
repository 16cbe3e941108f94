/*
 * Callbacks that SignPresenter uses to pause or resume QR decoding and to add the users returned
 * for a code.
 */
package com.altavio.modules.view.teacher.attendance.ui;

import com.altavio.base.IBaseView;
import com.altavio.modules.pojo.org.User;

import java.util.List;

public interface ISignView extends IBaseView {
    void enableQrDecode(boolean enable);

    void addUser(List<User> users);
}
