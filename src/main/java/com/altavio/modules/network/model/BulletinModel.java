/*
 * Retrofit endpoints to list bulletin templates and bulletins for an organisation, fetch one
 * bulletin by id, and create one from BulletinCreateBody.
 */
package com.altavio.modules.network.model;

import com.altavio.modules.cache.UserCache;
import com.altavio.modules.pojo.bulletin.Bulletin;
import com.altavio.modules.pojo.bulletin.BulletinResult;
import com.altavio.modules.pojo.bulletin.BulletinResultWrapper;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.pojo.notification.BulletinTemplate;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface BulletinModel {
    @GET("/bulletin/api/v1/bulletin/template/")
    Observable<Response<List<BulletinTemplate>>> getBulletinTemplates(@Query("org_id") int org_id);

    @POST("/bulletin/api/v1/bulletin/")
    Observable<Response<BulletinResult>> createBulletin(@Body BulletinCreateBody body);

    /**
     * The org_id query is filled from a parameter named schoolId, so the school id is used as the
     * organisation id here.
     */
    @GET("/v1/bulletin/")
    Observable<Response<Bulletin>> getBulletins(@Query("org_id") int schoolId, @Query
            ("page") int page, @Query("page_size") int pageSize);

    @GET("/v1/bulletin/{bulletin_id}/")
    Observable<Response<BulletinResultWrapper>> getBulletinById(@Path("bulletin_id") int bulletin_id);

    /**
     * Request body for createBulletin. org_id is read from UserCache when the object is
     * constructed, not when it is sent, so switching school afterwards does not change a body
     * already built.
     */
    class BulletinCreateBody {
        public String title;
        public String content;
        public List<Integer> student_ids;
        public List<Integer> teacher_ids;
        private int org_id = Integer.valueOf(UserCache.THIS.getCurrentSchool());
        /**
         * Every new body starts with type 2 and template_id null until the caller changes them.
         */
        public int type = 2;
        public List<Media> medias;
        public Integer template_id = null;
    }

}
