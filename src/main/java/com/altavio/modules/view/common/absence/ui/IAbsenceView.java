/*
 * Paged view of mixed list items that can also redraw one absence at a position and end load-more.
 */
package com.altavio.modules.view.common.absence.ui;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.altavio.base.IPagingView;
import com.altavio.modules.pojo.absence.response.Absence;

public interface IAbsenceView extends IPagingView<MultiItemEntity> {

    void notifyAbsence(int position, Absence absence);

    void loadMoreEnd();
}
