/*
 * Callback through which a HierarchyTagView reports a clicked tag and its tab index.
 */
package com.altavio.modules.view.common.tag.ui;

import com.altavio.modules.pojo.HierarchyTag;

public interface OnTagItemClickListener {
    void itemClick(HierarchyTagView addressSelector, HierarchyTag tag, int tabPosition);
}
