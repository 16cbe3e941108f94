/*
 * Callbacks the letter presenter uses to show letter pages, the empty state and per-item
 * translations.
 */
package com.altavio.modules.view.common.letter.ui;

import com.altavio.base.IBaseView;
import com.altavio.modules.pojo.letter.Letter;

public interface ILetterView extends IBaseView {
    void showEmpty();
    void hideEmpty();

    void stopLoad();

    void loadMoreComplete(Letter letter);

    void refreshComplete(Letter letter);

    /**
     * position is the one given to translateText.
     */
    void notifyTextTranslate(String content,int position);

    void notifyItemUpdate(int position);

    void notifyView();

}
