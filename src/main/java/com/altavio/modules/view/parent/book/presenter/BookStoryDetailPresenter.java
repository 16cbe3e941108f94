/*
 * Loads one behavior's reading logs and turns them into a sectioned list for the detail view: one
 * header per log, followed by the books that log read. loadBookLog shows a loading state and
 * requests the behavior. The NoteWrapper is mapped into SectionEntity items on an IO thread, then
 * the result moves to the main thread, where the list goes to the view or the error message is
 * shown. The presenter holds only the view it was built with.
 */
package com.altavio.modules.view.parent.book.presenter;

import android.annotation.SuppressLint;

import com.chad.library.adapter.base.entity.SectionEntity;
import com.altavio.MainApplication;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.UserRelationsCache;
import com.altavio.modules.network.DataCallback;
import com.altavio.modules.network.response.NoteWrapper;
import com.altavio.modules.pojo.book.Book;
import com.altavio.modules.pojo.book.BookLog;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.pojo.org.UserRelation;
import com.altavio.modules.service.StoryService;
import com.altavio.modules.view.parent.book.adapter.BookStoryDetailAdapter;
import com.altavio.modules.view.parent.book.ui.IBookStoryDetailView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class BookStoryDetailPresenter {
    IBookStoryDetailView mBookStoryDetailView;

    public BookStoryDetailPresenter(IBookStoryDetailView bookStoryDetailView) {
        this.mBookStoryDetailView = bookStoryDetailView;
    }

    public void loadBookLog(int behaviorId) {
        mBookStoryDetailView.showUILoading();
        // Because observeOn(io) comes before map, the mapping, including the cache lookups, runs
        // on an IO thread and not on whatever thread the request emits on.
        StoryService.THIS.getBehaviorById(behaviorId).observeOn(Schedulers.io())
                .map(new Function<NoteWrapper, List<SectionEntity>>() {
                    @SuppressLint("DefaultLocale")
                    @Override
                    public List<SectionEntity> apply(NoteWrapper data) throws Exception {
                        List<SectionEntity> list = new ArrayList<>();
                        // With no logs the result is an empty list, which still reaches
                        // onBookLogRefresh.
                        if (data.read_logs == null) {
                            return list;
                        }
                        for (BookLog bookLog : data.read_logs) {
                            User user = OrgCache.THIS.getUserCacheById(bookLog.created_by);
                            // The user comes from the log's creator, while the relation lookup
                            // takes both the log's user_id and its creator.
                            UserRelation userRelation = UserRelationsCache.THIS.getUserRelation(bookLog.user_id, bookLog.created_by);

                            BookStoryDetailAdapter.BookStoryHeaderData bookStoryHeaderData = new BookStoryDetailAdapter.BookStoryHeaderData();
                            bookStoryHeaderData.user = user;
                            // A user name A with relation name B gives the header name "A(B)".
                            bookStoryHeaderData.name = String.format("%s(%s)", user.getName(), userRelation.relation_name);
                            int size = bookLog.read_books.size();
                            // The description counts every read_books entry, whether or not its
                            // book is found below.
                            bookStoryHeaderData.desc = MainApplication.getInstance().getString(com.altavio.R.string.hint_read_record_detail_desc, size);

                            SectionEntity header = new SectionEntity(bookStoryHeaderData) {
                            };
                            // Only headers set isHeader; book rows leave it at its default so the
                            // adapter can tell the two apart.
                            header.isHeader = true;
                            list.add(header);

                            // Without a books lookup the header is kept but gets no rows, and the
                            // loop moves on to the next log.
                            if (data.books == null) {
                                continue;
                            }

                            for (BookLog.BookCount bookCount : bookLog.read_books) {
                                int bookId = bookCount.book_id;
                                Book book = data.books.get(bookId);
                                // Ids missing from books are skipped, so the count in a header can
                                // exceed its rows. For example, 3 read_books with one unknown id
                                // give a header saying 3 over 2 rows.
                                if (book == null) {
                                    continue;
                                }

                                SectionEntity model = new SectionEntity(book) {
                                };
                                list.add(model);
                            }
                        }
                        return list;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new DataCallback<List<SectionEntity>>() {
            @Override
            public void successful(List<SectionEntity> data, Response response) {
                // The loading state is cleared before the data is handed to the view.
                mBookStoryDetailView.dismissUIShow();
                mBookStoryDetailView.onBookLogRefresh(data);
            }

            @Override
            public void failed(String msg, Call<List<SectionEntity>> call) {
                mBookStoryDetailView.showErrorUIShow(msg);
            }
        });
    }
}
