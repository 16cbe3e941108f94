/*
 * Retrofit endpoints for books. They cover lookup by ISBN, name search, reading-log and rating
 * posts, and bookshelf listing with bulk add and remove. show_my_rate is a nullable Integer, so a
 * null value drops that parameter from the URL.
 */
package com.altavio.modules.network.model;

import com.altavio.modules.network.PagingResponse;
import com.altavio.modules.network.param.BookRecordParamItem;
import com.altavio.modules.network.param.CreateBookCommentParam;
import com.altavio.modules.network.response.CreateBookCommentResponse;
import com.altavio.modules.pojo.book.Book;
import com.altavio.modules.pojo.book.BookShelf;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.HTTP;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface BookModel {
    @GET("/reading/api/v1/book/isbn/{isbn}/")
    Observable<Response<Book>> getBookDetailByIsbn(@Path("isbn") String isbn, @Query("show_my_rate") Integer show_my_rate);

    /**
     * Posts all log items in one request and keeps the reply body raw as a ResponseBody.
     */
    @POST("/reading/api/v1/read_log/record/")
    Observable<Response<ResponseBody>> createBookRecord(@Body List<BookRecordParamItem> param);

    /**
     * Rating goes to the book's own path, and the typed response returns the created comment data.
     */
    @POST("/reading/api/v1/book/{book_id}/rate/")
    Observable<Response<CreateBookCommentResponse>> createBookComment(@Path("book_id") int book_id, @Body CreateBookCommentParam param);

    @GET("/reading/api/v1/book/")
    Observable<Response<PagingResponse<Book>>> searchAllBook(@Query("page") int page, @Query("page_size") int page_size, @Query("name") String name,
                                                             @Query("show_my_rate") Integer show_my_rate);

    /**
     * Paged shelf listing; results arrive in PagingResponse with its count and links.
     */
    @GET("/reading/api/v1/bookshelf/")
    Observable<Response<PagingResponse<BookShelf>>> getBookShelves(@Query("page") int page, @Query("page_size") int page_size);

    /**
     * Same path as getBookShelves, but the reply is typed as a plain list with no paging wrapper.
     */
    @GET("/reading/api/v1/bookshelf/")
    Observable<Response<List<BookShelf>>> getBookShelvesWithNoPage(@Query("no_page") int no_page);

    @POST("/reading/api/v1/bookshelf/book/")
    Observable<Response<List<BookShelf>>> bulkAddBookshelf(@Body BulkAddBookshelfRequestBody param);

    @HTTP(method = "DELETE", path = "/reading/api/v1/bookshelf/book/", hasBody = true)
    Observable<Response<ResponseBody>> removeBookshelf(@Body BulkRemoveBookshelfRequestBody param);

    /**
     * Body for bulkAddBookshelf; it has the same single field as the removal body but stays a
     * separate type for each call.
     */
    class BulkAddBookshelfRequestBody {
        public List<Integer> book_ids;
    }

    class BulkRemoveBookshelfRequestBody {
        public List<Integer> book_ids;
    }
}
