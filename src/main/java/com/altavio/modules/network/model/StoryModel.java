/*
 * Retrofit service for story behaviors: paged listing with audience, category and role filters,
 * single fetch, create, update, delete, the recommended tag list and an unread counter. Several
 * operations exist twice on one URL: once as a Call the caller runs directly, and once as an
 * RxJava Observable of the full Response. A path or body change to one of a pair must be made to
 * its twin too. Ids in paths are Integer for reads but String for update and delete.
 */
package com.altavio.modules.network.model;

import com.altavio.modules.network.param.NoteSubmit;
import com.altavio.modules.network.response.NoteWrapper;
import com.altavio.modules.pojo.Note;
import com.altavio.modules.pojo.Story;
import com.altavio.modules.pojo.Tag;
import com.altavio.modules.pojo.unread.StoryUnReadCount;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface StoryModel {

    /**
     * Retrofit drops null query values, so passing null for school_id, class_id or any String
     * filter leaves that filter out rather than sending an empty value.
     */
    @GET("/v3/story/behavior/")
    Observable<Response<Story>> getStoryCombine(@Query("parent_only") int parent_only,
                                                @Query("users") String users, @Query("children_scope") String children_scope,
                                                @Query("max_position") String max_position, @Query("school_id") Integer school_id,
                                                @Query("class_id") Integer class_id, @Query("categories") String categories, @Query("created_by_role") String createdBy , @Query("limit") int limit);

    @POST("/story/api/v1/behavior/")
    Call<com.altavio.modules.pojo.Note> submitStory(@Body NoteSubmit submitStorys);

    @PUT("/story/api/v1/behavior/{storyId}/")
    Call<Note> updateStory(@Path("storyId") String storyId, @Body NoteSubmit noteSubmit);

    @GET("/v3/story/behavior/{behavior_id}/")
    Call<NoteWrapper> getStoryById(@Path("behavior_id") Integer id);

    @GET("/v3/story/behavior/{behavior_id}/")
    Observable<Response<NoteWrapper>> getBehaviorById(@Path("behavior_id") Integer id);


    @DELETE("/story/api/v1/behavior/{storyId}/")
    Call<Note> deleteStory(@Path("storyId") String storyId);

    /**
     * The query string is fixed inside the relative URL, so this call takes no parameters and
     * always asks for the same named list.
     */
    @GET("/tag/api/v1/named_tag_list/tags/?name=behavior_recommend")
    Observable<Response<List<Tag>>> getInitStoryTags();

    /**
     * Takes the same audience filters as the listing call but a single position instead of
     * max_position and no limit, and returns only a count object.
     */
    @GET("/story/api/v1/behavior/number/")
    Observable<Response<StoryUnReadCount>> getStoryUnReadCount(@Query("parent_only") int parent_only,
                                   @Query("user_id") Integer user_id, @Query("children_scope") String children_scope,
                                   @Query("position") String position, @Query("categories") String categories, @Query("created_by_role") String createdBy );

    @POST("/story/api/v1/behavior/")
    Observable<Response<Note>> createNote(@Body NoteSubmit noteSubmit);

    @PUT("/story/api/v1/behavior/{storyId}/")
    Observable<Response<Note>> updateNote(@Path("storyId") String storyId, @Body NoteSubmit noteSubmit);
}
