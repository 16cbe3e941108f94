/*
 * Connects an IAbilityView screen to the shared AbilityService instance to load ability,
 * recommendation, knowledge and character lists and to save the abilities bound to a behavior.
 * Each public method shows a loading state and subscribes with a DataCallback. In its success or
 * failure branch it dismisses that state and forwards the result or the error text to the view.
 * List loads use the in-page loading, empty and error states, while the bind and save calls use a
 * loading dialog and toasts. Ability results always reach the view through refreshComplete, and
 * the presenter keeps no list data in fields.
 */
package com.altavio.modules.view.teacher.ability.presenter;

import android.os.Handler;

import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.event.timeline.TimelineKnowledgeUpdateEvent;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.pojo.ability.Ability;
import com.altavio.modules.pojo.ability.AbilityBindNode;
import com.altavio.modules.pojo.ability.Knowledge;
import com.altavio.modules.service.AbilityService;
import com.altavio.modules.view.teacher.ability.ui.IAbilityView;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class AbilityPresenter {

    private IAbilityView mIAbilityView;
    private AbilityService mAbilityService;

    public AbilityPresenter(IAbilityView iAbilityView) {
        this.mIAbilityView = iAbilityView;
        this.mAbilityService = AbilityService.THIS;
    }

    public void getAbilityList() {
        mIAbilityView.showUILoading();
        mAbilityService.getAbilityList(UserCache.THIS.getCurrentSchoolId()).subscribe(new DataCallback<List<Ability>>() {
            @Override
            public void successful(final List<Ability> response, Response res) {
                mIAbilityView.dismissUIShow();
                // A null or empty response shows the empty state instead of passing an empty list
                // to refreshComplete.
                if (response != null && !response.isEmpty()) {
                    mIAbilityView.hideEmptyAbility();
                    mIAbilityView.refreshComplete(response);
                } else {
                    mIAbilityView.showEmptyAbility();
                }
            }

            @Override
            public void failed(String errorInfo, Call<List<Ability>> call) {
                mIAbilityView.showErrorUIShow(errorInfo);
            }
        });
    }

    public void postAbilityAndUpdateFeed(final String behaviorId, List<Ability> ability) {
        // Each selected Ability is converted in order with toAbilityPostData. An empty selection
        // still makes the request, with an empty list.
        final List abilitysPost = new ArrayList<>();
        for (Ability ab : ability) {
            abilitysPost.add(ab.toAbilityPostData());
        }
        mIAbilityView.showLoadingDialog();
        mAbilityService.postAbilityAndUpdateFeed(behaviorId, abilitysPost).subscribe(new DataCallback<List<AbilityBindNode>>() {
            @Override
            public void successful(List<AbilityBindNode> response, Response res) {

                TimelineKnowledgeUpdateEvent event = new TimelineKnowledgeUpdateEvent();
                event.setRecordId(behaviorId);
                // showKnowledge is false only when the posted list was empty.
                event.setShowKnowledge(!abilitysPost.isEmpty());
                EventBus.getDefault().post(event);

                mIAbilityView.dismissDialog();
                mIAbilityView.showToast(MainApplication.getInstance().getString(R.string.ability_edit_success));
                // new Handler() binds to the looper of the thread running this callback, so
                // success must arrive on a thread with a Looper, such as the main thread. The
                // screen finishes 200 ms after the toast is requested.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mIAbilityView.activityFinish();
                    }
                }, 200);
            }

            @Override
            public void failed(String errorInfo, Call<List<AbilityBindNode>> call) {
                // On failure the dialog closes and the screen stays open, showing the error text
                // as a toast.
                mIAbilityView.dismissDialog();
                mIAbilityView.showToast(errorInfo);
            }
        });
    }

    public void getAbilityBindListByBehaviordId(String behaviorId) {
        mIAbilityView.showLoadingDialog();
        mAbilityService.getAbilityBindList(behaviorId).subscribe(new DataCallback<List<Ability>>() {
            @Override
            public void successful(List<Ability> response, Response res) {
                mIAbilityView.dismissDialog();
                // Unlike the list loads, the response goes to refreshComplete unchecked, so a null
                // or empty list reaches the view as it is.
                mIAbilityView.refreshComplete(response);
            }

            @Override
            public void failed(String errorInfo, Call<List<Ability>> call) {
                mIAbilityView.dismissDialog();
                mIAbilityView.showToast(errorInfo);
            }
        });
    }

    public void getAbilityBindListByAbilityBindNode(List<AbilityBindNode> abilityBindNodes) {
        // An empty node list returns before any dialog or request, so the view gets no callback at
        // all. A null list throws here.
        if (abilityBindNodes.isEmpty()) {
            return;
        }
        mIAbilityView.showLoadingDialog();
        mAbilityService.getAbilityBindList(abilityBindNodes).subscribe(new DataCallback<List<Ability>>() {
            @Override
            public void successful(List<Ability> response, Response res) {
                mIAbilityView.dismissDialog();
                mIAbilityView.refreshComplete(response);
            }

            @Override
            public void failed(String errorInfo, Call<List<Ability>> call) {
                mIAbilityView.dismissDialog();
                mIAbilityView.showToast(errorInfo);
            }
        });
    }

    public void getRecommendList() {
        mIAbilityView.showUILoading();
        // Same flow as getAbilityList, but it calls the recommendation endpoint for the current
        // school.
        mAbilityService.getRecommendList(UserCache.THIS.getCurrentSchoolId()).subscribe(new DataCallback<List<Ability>>() {
            @Override
            public void successful(final List<Ability> response, Response res) {
                mIAbilityView.dismissUIShow();
                if (response != null && !response.isEmpty()) {
                    mIAbilityView.hideEmptyAbility();
                    mIAbilityView.refreshComplete(response);
                } else {
                    mIAbilityView.showEmptyAbility();
                }
            }

            @Override
            public void failed(String errorInfo, Call<List<Ability>> call) {
                mIAbilityView.showErrorUIShow(errorInfo);
            }
        });
    }

    public void getKnowledgeInitData() {
        // Filled inside flatMap with the root list. The callbacks read it afterwards to tell which
        // of the two requests failed.
        final List<Knowledge> knowledgeList = new ArrayList<>();
        mIAbilityView.showUILoading();
        mAbilityService.getKnowledgeRootList(UserCache.THIS.getCurrentSchoolId())
                .observeOn(Schedulers.io())
                .flatMap(new Function<List<Knowledge>, ObservableSource<List<Ability>>>() {
                    @Override
                    public ObservableSource<List<Ability>> apply(List<Knowledge> response) throws Exception {
                        knowledgeList.addAll(response);
                        // Only the first root's id is used for the initial ability list. If the
                        // root list is empty, get(0) throws, which leaves knowledgeList empty just
                        // as a failed root request does.
                        return mAbilityService.getKnowledgeList(UserCache.THIS.getCurrentSchoolId(), response.get(0).getId());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DataCallback<List<Ability>>() {
                    @Override
                    public void successful(List<Ability> response, Response res) {
                        mIAbilityView.dismissUIShow();
                        if (response != null && !response.isEmpty()) {
                            mIAbilityView.hideEmptyAbility();
                            // Tags are set up only when the first root has abilities; otherwise
                            // only the empty state is shown.
                            mIAbilityView.initKnowledgeTags(knowledgeList);
                            mIAbilityView.refreshComplete(response);
                        } else {
                            mIAbilityView.showEmptyAbility();
                        }
                    }

                    @Override
                    public void failed(String errorInfo, Call<List<Ability>> call) {
                        mIAbilityView.dismissUIShow();
                        // An empty knowledgeList means the root step failed or returned nothing,
                        // and this is shown as the empty state. A non-empty one means the ability
                        // request for the first root failed, which is shown as an error. For
                        // example, if roots [R1, R2] loaded and R1's request then failed, the
                        // error view appears.
                        if (knowledgeList.isEmpty()) {
                            mIAbilityView.showEmptyAbility();
                        } else {
                            mIAbilityView.showErrorUIShow(errorInfo);
                        }
                    }
                });
    }

    /**
     * Loads the abilities under one knowledge root by id. The result is passed on without an empty
     * check, so an empty list reaches refreshComplete.
     */
    public void getKnowledgeList(int id) {
        mIAbilityView.showUILoading();
        mAbilityService.getKnowledgeList(UserCache.THIS.getCurrentSchoolId(), id).subscribe(new DataCallback<List<Ability>>() {
            @Override
            public void successful(final List<Ability> response, Response res) {
                mIAbilityView.dismissUIShow();
                mIAbilityView.refreshComplete(response);
            }

            @Override
            public void failed(String errorInfo, Call<List<Ability>> call) {
                mIAbilityView.showErrorUIShow(errorInfo);
            }
        });
    }

    public void getCharacterList() {
        mIAbilityView.showUILoading();
        mAbilityService.getCharacterList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DataCallback<List<Ability>>() {
                    @Override
                    public void successful(final List<Ability> response, Response res) {
                        mIAbilityView.dismissUIShow();
                        if (response != null && !response.isEmpty()) {
                            mIAbilityView.hideEmptyAbility();
                            mIAbilityView.refreshComplete(response);
                        } else {
                            mIAbilityView.showEmptyAbility();
                        }
                    }

                    @Override
                    public void failed(String errorInfo, Call<List<Ability>> call) {
                        mIAbilityView.showErrorUIShow(errorInfo);
                    }
                });
    }
}
