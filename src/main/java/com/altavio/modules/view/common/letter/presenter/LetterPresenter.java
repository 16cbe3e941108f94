/*
 * Loads and translates the letters of one conversation for a letter view. Load-more requests only
 * the letter page, while refresh zips the conversation detail with the letters, attaches the
 * detail to the letter result and posts it on the default EventBus before updating the view.
 * Refresh errors with id 404 or 403 get a delayed toast followed by a "letter.create.error" event.
 * Translation runs on its own behind a loading dialog and reports back by list position.
 */
package com.altavio.modules.view.common.letter.presenter;

import com.altavio.MainApplication;
import com.altavio.common.EventMessage;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.network.DataCallbackWithError;
import com.altavio.modules.network.response.TranslateTextReaponse;
import com.altavio.modules.network.rx.VoidFunction;
import com.altavio.modules.pojo.letter.ConversationDetail;
import com.altavio.modules.pojo.letter.Letter;
import com.altavio.modules.service.LetterService;
import com.altavio.modules.service.TranslateService;
import com.altavio.modules.view.common.letter.ui.ILetterView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class LetterPresenter {


    private LetterService mLetterService = LetterService.THIS;
    private ILetterView mLetterView;
    private TranslateService mTranslateService;

    public LetterPresenter(ILetterView letterView) {
        this.mLetterView = letterView;
        // Translate service taken from its THIS constant when the presenter is built.
        this.mTranslateService = TranslateService.THIS;
    }

    /**
     * Fetches more letters of room roomId for jid; unlike refresh, it never switches to the empty
     * state.
     */
    public void loadMoreLetters(int roomId, String jid) {
        mLetterService.getLettersByConversationId(roomId,jid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DataCallback<Letter>() {
                    @Override
                    public void successful(Letter results, Response response) {
                        mLetterView.stopLoad();
                        mLetterView.loadMoreComplete(results);
                    }

                    @Override
                    public void failed(String errorMsg, Call<Letter> errorResponse) {
                        mLetterView.stopLoad();
                        mLetterView.showToast(errorMsg);

                    }

                });
    }

    public void refreshLetters(int roomId, String jid) {

        // zip waits for both requests and emits one combined Letter; if either fails, the refresh
        // fails and neither value reaches successful.
        Observable.zip(mLetterService.getConversationDetailById(roomId),
                mLetterService.getLettersByConversationId(roomId, jid),
                new BiFunction<ConversationDetail, Letter, Letter>() {
                    @Override
                    public Letter apply(ConversationDetail mConversationDetail, Letter letter) throws Exception {
                        // The detail rides on the Letter so a single callback type can deliver
                        // both results.
                        letter.mConversationDetail = mConversationDetail;
                        return letter;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DataCallbackWithError<Letter, VoidFunction.VoidData>() {
                    @Override
                    public void successful(Letter results, Response response) {
                        // Posted before the count check, so subscribers get the conversation
                        // detail even when the room has no letters.
                        EventMessage eventMessage = new EventMessage("letter.refresh.completely");
                        eventMessage.data = results.mConversationDetail;
                        EventBus.getDefault().post(eventMessage);
                        // count 0 shows the empty state; any other value is handed to
                        // refreshComplete.
                        if (results.count == 0) {
                            mLetterView.stopLoad();
                            mLetterView.showEmpty();
                        } else {
                            mLetterView.stopLoad();
                            mLetterView.refreshComplete(results);

                        }
                    }

                    @Override
                    public void failed(String errorMsg, Call<Letter> errorResponse) {
                        mLetterView.stopLoad();
                        mLetterView.showEmpty();
                        mLetterView.showToast(errorMsg);

                    }

                    @Override
                    public void error(int errorId, com.altavio.modules.network.error.Error<VoidFunction.VoidData> errorResponse) {
                        // The empty state is shown for every error id; only 404 and 403 add a
                        // toast, and other ids end without a message.
                        mLetterView.stopLoad();
                        mLetterView.showEmpty();
                        if (errorId == 404) {
                            // The Runnable goes with the delayed toast and posts
                            // "letter.create.error" for listeners elsewhere; the 403 branch does
                            // the same with the forbidden message.
                            mLetterView.showToastDelay(MainApplication.getInstance().getString(com.altavio.R.string.http_error_message_not_found), new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new EventMessage<>("letter.create.error"));
                                }
                            });

                        } else if (errorId == 403) {
                            mLetterView.showToastDelay(MainApplication.getInstance().getString(com.altavio.R.string.http_error_message_not_forbidden), new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new EventMessage<>("letter.create.error"));
                                }
                            });
                        }
                    }
                });
    }


    public void translateText(String content, int position) {
        mLetterView.showLoadingDialog();
        // The target language is the device locale's language code, for example "fr" on a French
        // locale.
        mTranslateService.translateText(content, Locale.getDefault().getLanguage())
                .subscribe(new DataCallback<TranslateTextReaponse>() {
                    @Override
                    public void successful(TranslateTextReaponse results, Response response) {
                        mLetterView.dismissDialog();
                        // position is not sent with the request; it is only echoed back so the
                        // view can update that item.
                        mLetterView.notifyTextTranslate(results.content,position);
                    }

                    @Override
                    public void failed(String errorMsg, Call<TranslateTextReaponse> errorResponse) {
                        mLetterView.dismissDialog();
                        mLetterView.showToast(errorMsg);
                    }
                });
    }
}
