/*
 * Exposes two analysis endpoints of one AnalysisModel client as RxJava Observables, returning what
 * RxApi.createApi emits without further mapping.
 */
package com.altavio.modules.service;

import com.altavio.constant.C;
import com.altavio.modules.network.RetrofitHelper;
import com.altavio.modules.network.model.AnalysisModel;
import com.altavio.modules.network.rx.RxApi;
import com.altavio.modules.pojo.analysis.Analysis;
import com.altavio.modules.pojo.analysis.ReadBookReportData;

import io.reactivex.Observable;

import java.util.List;

public enum AnalysisService {
    THIS;

    AnalysisModel mAnalysisModel = RetrofitHelper.create("https://api.school-app.example", AnalysisModel.class);

    /**
     * 获取家长-数据分析页面
     *
     * @param childId 儿童ID
     * @param offset  页数
     * @return 数据分析
     */

    public Observable<Analysis> getParentAnalysisData(int childId, int offset) {

        // The caller supplies only the offset; the page length is always C.Page.PAGE_SIZE.
        return RxApi.createApi(mAnalysisModel.getParentAnalysisData(childId, offset, C.Page.PAGE_SIZE));
    }

    /**
     * 获取阅读报告列表
     *
     * @param childId 儿童ID
     * @return 阅读报告列表
     */
    public Observable<List<ReadBookReportData>> getReadBookReportList(int childId) {

        // Unlike getParentAnalysisData, no paging values come from the caller; two fixed literals
        // follow the child id.
        return RxApi.createApi(mAnalysisModel.getReadBookReportList(childId, 999, 1));
    }
}
