/*
 * Declares the callback through which a refreshed book log reaches the screen as a list of section
 * entities.
 */
package com.altavio.modules.view.parent.book.ui;

import com.chad.library.adapter.base.entity.SectionEntity;
import com.altavio.base.IBaseView;

import java.util.List;

public interface IBookStoryDetailView extends IBaseView {
    void onBookLogRefresh(List<SectionEntity> sectionEntities);
}
