package com.altavio.modules.service;

import com.altavio.modules.network.RetrofitHelper;
import com.altavio.modules.network.model.TranslateModel;
import com.altavio.modules.network.param.TranslateTextParam;
import com.altavio.modules.network.response.TranslateTextReaponse;
import com.altavio.modules.network.rx.RxApi;

import io.reactivex.Observable;

public enum TranslateService {
    THIS;

    private final TranslateModel mTranslateModel = RetrofitHelper.create("https://api.service.example", TranslateModel.class);

    /**
     * Translates text into the target language (a language code such as "en"); the server detects
     * the source language.
     */
    public Observable<TranslateTextReaponse> translateText(String text, String target) {
        TranslateTextParam param = new TranslateTextParam();
        param.text = text;
        param.target = target;
        return RxApi.createApi(mTranslateModel.translateText(param));
    }
}
