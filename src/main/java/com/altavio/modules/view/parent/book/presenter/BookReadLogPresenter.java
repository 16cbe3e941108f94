/*
 * Builds the reading-record detail for one timeline entry: it fetches the record by id, flattens
 * it into a sectioned list, and hands that list to the view. Loading UI is shown first and
 * dismissed on every outcome. The request is bound to the hosting activity's lifecycle, the list
 * is built on an IO thread, and results are delivered on the main thread.
 */
package com.altavio.modules.view.parent.book.presenter;

import com.chad.library.adapter.base.entity.SectionEntity;
import com.altavio.MainApplication;
import com.altavio.R;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.UserRelationsCache;
import com.altavio.modules.network.DataCallbackWithError;
import com.altavio.modules.network.error.Error;
import com.altavio.modules.network.response.BookReadLogResponse;
import com.altavio.modules.network.rx.VoidFunction;
import com.altavio.modules.pojo.book.Book;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.pojo.org.UserRelation;
import com.altavio.modules.pojo.readlog.BookReadLog;
import com.altavio.modules.service.TimelineService;
import com.altavio.modules.view.parent.book.adapter.BookReadLogAdapter;
import com.altavio.modules.view.parent.book.ui.IBookTimelineDetailView;
import com.altavio.utils.LetuUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class BookReadLogPresenter {
    IBookTimelineDetailView mBookTimelineDetailView;

    public BookReadLogPresenter(IBookTimelineDetailView mBookTimelineDetailView) {
        this.mBookTimelineDetailView = mBookTimelineDetailView;
    }

    /**
     * Each read log becomes one header entry followed by one entry per book it lists. A null
     * response or one with no logs yields an empty list, which still goes to onReadLogRefresh.
     */
    public void loadBookReadLog(String timeline_id) {
        mBookTimelineDetailView.showUILoading();
        TimelineService.THIS.getBookReadLogById(timeline_id)
                .compose(mBookTimelineDetailView.getBaseActivity().<BookReadLogResponse>bindToLifecycle())
                .observeOn(Schedulers.io())
                .map(new Function<BookReadLogResponse, List<SectionEntity>>() {
                    @Override
                    public List<SectionEntity> apply(BookReadLogResponse bookReadLog) throws Exception {
                        List<SectionEntity> datas = new ArrayList<>();
                        if (bookReadLog == null || bookReadLog.getRead_logs().isEmpty()) {
                            return datas;
                        }
                        // Output order follows the logs, e.g. two logs with 3 and 0 books give
                        // header, book, book, book, header.
                        for(BookReadLog record:bookReadLog.getRead_logs()){
                            //头部
                            BookReadLogAdapter.BookReadLogHeaderData bookReadLogHeaderData = new BookReadLogAdapter.BookReadLogHeaderData();
                            User user = OrgCache.THIS.getUserCacheById(record.getCreated_user().id);
                            bookReadLogHeaderData.user = user;
                            //家长和老师的content不同
                            if (LetuUtils.isCurrentBuildRoleTeacher()) {
                                bookReadLogHeaderData.name = user.getName();
                            } else {
                                UserRelation userRelation = UserRelationsCache.THIS.getUserRelation(bookReadLog.getUser().id, record.getCreated_user().id);
                                // Parent builds add how the log's author relates to the record's
                                // user, giving text like "name(relation)".
                                bookReadLogHeaderData.name = String.format("%s(%s)", user.getName(), userRelation.relation_name);
                            }
                            int bookSize = record.getBooks().size();
                            // The header text comes from a format resource that takes the number
                            // of books in this log.
                            bookReadLogHeaderData.desc = MainApplication.getInstance().getString(R.string.hint_read_record_detail_desc, bookSize);
                            SectionEntity<BookReadLogAdapter.BookReadLogHeaderData> bookReadLogSectionEntity = new SectionEntity<BookReadLogAdapter.BookReadLogHeaderData>(bookReadLogHeaderData) {
                            };
                            // The adapter relies on isHeader to tell header rows from book rows.
                            bookReadLogSectionEntity.isHeader = true;
                            datas.add(bookReadLogSectionEntity);
                            // A log with no books still keeps its header, just with no book rows
                            // after it.
                            if (record.getBooks().isEmpty()) {
                                continue;
                            }

                            for (Book book : record.getBooks()) {
                                datas.add(new SectionEntity<Book>(book) {
                                });
                            }

                        }
                        return datas;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DataCallbackWithError<List<SectionEntity>, Error<VoidFunction.VoidData>>() {
                    @Override
                    public void successful(List<SectionEntity> list, Response response) {
                        mBookTimelineDetailView.dismissUIShow();
                        mBookTimelineDetailView.onReadLogRefresh(list);
                    }

                    @Override
                    public void failed(String s, Call<List<SectionEntity>> call) {
                        mBookTimelineDetailView.dismissUIShow();
                        mBookTimelineDetailView.showErrorUIShow(s);
                    }

                    @Override
                    public void error(int code, Error<Error<VoidFunction.VoidData>> error) {
                        mBookTimelineDetailView.dismissUIShow();
                        if(code == 404){
                            mBookTimelineDetailView.showEmptyUIShow(MainApplication.getInstance().getString(R.string.timeline_has_been_delete));
                        }
                    }
                });
    }
}
