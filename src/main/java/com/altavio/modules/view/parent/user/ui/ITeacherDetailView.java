/*
 * View contract that adds initView, which takes the loaded User, to the base view callbacks.
 */
package com.altavio.modules.view.parent.user.ui;

import com.altavio.base.IBaseView;
import com.altavio.modules.pojo.org.User;

public interface ITeacherDetailView extends IBaseView{
    void initView(User user);
}
