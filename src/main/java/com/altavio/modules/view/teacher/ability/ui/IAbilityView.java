/*
 * Declares the callbacks a view implements so its caller can deliver ability lists and knowledge
 * tags, close the activity and show or hide the empty-ability state.
 */
package com.altavio.modules.view.teacher.ability.ui;

import com.altavio.base.IBaseView;
import com.altavio.modules.pojo.ability.Ability;
import com.altavio.modules.pojo.ability.Knowledge;

import java.util.List;

public interface IAbilityView extends IBaseView {
    void refreshComplete(List<Ability> abilities);
    void activityFinish();
    void initKnowledgeTags(List<Knowledge> knowledges);
    void showEmptyAbility();
    void hideEmptyAbility();
}
