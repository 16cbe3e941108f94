/*
 * Declares one lookup that fetches a stored file's extra attributes by its bos id and emits the
 * full HTTP Response.
 */
package com.altavio.modules.network.model;

import com.altavio.modules.pojo.media.MediaExtra;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface MediaModel {

    @GET("/api/v1/files/{bos_id}/attrs/")
    Observable<Response<MediaExtra>> getMediaExtraByBosId(@Path("bos_id") String bosId);

}
