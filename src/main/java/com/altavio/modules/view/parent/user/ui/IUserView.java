/*
 * Callback contract that receives a list of a user's relations.
 */
package com.altavio.modules.view.parent.user.ui;

import com.altavio.modules.pojo.org.User;

import java.util.List;

public interface IUserView {
    void notifyUserRelations(List<User> userRelations);
}
