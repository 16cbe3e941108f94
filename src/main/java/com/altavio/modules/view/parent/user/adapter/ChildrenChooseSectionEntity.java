/*
 * Wraps either a section header text or a User, so ChildrenChooseAdapter can choose the row layout
 * from getItemType.
 */
package com.altavio.modules.view.parent.user.adapter;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.altavio.modules.pojo.org.User;

public class ChildrenChooseSectionEntity<T> implements MultiItemEntity {

    public boolean isHeader;

    public String header;

    public T data;

    public ChildrenChooseSectionEntity() {

    }

    public ChildrenChooseSectionEntity(boolean isHeader, String headText) {
        this.header = headText;
        this.isHeader = isHeader;
    }

    public ChildrenChooseSectionEntity(User user) {
        isHeader = false;
        data = (T) user;
    }

    @Override
    public int getItemType() {
        // A header flag takes priority. Otherwise only User data maps to the user type, and
        // anything else returns 0, which the adapter gives no layout.
        if (isHeader) {
            return ChildrenChooseAdapter.ITEM_TYPE_HEADER;
        } else if (data instanceof User) {
            return ChildrenChooseAdapter.ITEM_TYPE_USER;
        }
        return 0;
    }
}
