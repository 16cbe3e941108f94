/*
 * Callbacks receiving a child's gallery on refresh or load-more, plus loading and empty states.
 */
package com.altavio.modules.view.common.gallery.ui;

import com.altavio.base.IBaseView;
import com.altavio.modules.pojo.Gallery;

public interface IGalleryView extends IBaseView {

    void refreshComplete(Gallery gallery);

    void loadmoreComplete(Gallery gallery);
    
    void stopLoad();

    void showEmpty();
}
