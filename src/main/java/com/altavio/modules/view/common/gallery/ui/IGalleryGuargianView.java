/*
 * Callbacks receiving refreshed or appended pages of guarded media, plus the end of loading and an
 * empty state.
 */
package com.altavio.modules.view.common.gallery.ui;

import com.altavio.base.IBaseView;
import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.pojo.media.Media;

public interface IGalleryGuargianView extends IBaseView {

    void refreshComplete(PagingResponse<Media> gallery);

    void loadmoreComplete(PagingResponse<Media> gallery);
    
    void stopLoad();

    void showEmpty();
}
